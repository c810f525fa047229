package com.selverel.makeup.base.widgets.wheelmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.selverel.makeup.base.MainStartTest;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.layout.WheelMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Draws the shadow wheel with real graphics and looks at its segments; the picture goes to target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WheelScreenshotTest {

	@Test
	public void shadowWheelDrawsProductSegments() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelMenuLayout wml = new WheelMenuLayout(activity, null);
		wml.setBackgroundColor(Color.WHITE);
		activity.setContentView(wml);
		wml.init(false, false);
		wml.setDelegate(new WheelMenuJobsTest().recorder());
		int[] colors = { 0xFFC02040, 0xFF2060C0, 0xFF30A050, 0xFFE0B020, 0xFF8030A0, 0xFF20B0B0, 0xFFE07020, 0xFF604020, 0xFFD060A0 };
		ArrayList<ProductsData> products = new ArrayList<ProductsData>();
		for (int c : colors) products.add(WheelMenuJobsTest.product(c, c, 50));
		wml.loadProducts(0, products, false);
		wml.goToMenu(WheelMenuLayout.EMenu.SHADOWS);
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap bmp = MainStartTest.screenshot(activity, "wheel-shadows.png");

		WheelMenu wheel = (WheelMenu) wml.findViewById(R.id.wheel_color_shadows);
		int[] at = new int[2];
		wheel.getLocationInWindow(at);
		double r = (wheel.innerRadius() + wheel.outerRadius()) / 2;
		// slots 1..7 hold the first seven products; the last two lie past the quarter until the wheel turns
		for (int i = 1; i < 8; i++) {
			double a = wheel.segmentStart(i) + wheel.mSegmentAngle / 2;
			int px = bmp.getPixel(at[0] + wheel.getWidth() + (int) (Math.cos(a) * r), at[1] + wheel.getHeight() + (int) (Math.sin(a) * r));
			assertEquals("segment " + i, colors[i - 1], px);
		}
		// the slot-0 finder button is grey, and the quarter ends at the wheel's radius
		double a0 = wheel.segmentStart(0) + wheel.mSegmentAngle / 4;
		assertEquals(0xFF777777, bmp.getPixel(at[0] + wheel.getWidth() + (int) (Math.cos(a0) * r), at[1] + wheel.getHeight() + (int) (Math.sin(a0) * r)));
		assertEquals(Color.WHITE, bmp.getPixel(at[0] + 2, at[1] + 2));
	}
}
