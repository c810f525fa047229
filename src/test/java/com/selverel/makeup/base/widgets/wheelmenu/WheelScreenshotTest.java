/*
 * Builds the layout with nine coloured products in category 0, shows SHADOWS, takes a screenshot
 * through MainStartTest.screenshot and samples pixels at segment middles. The qualifiers fix the
 * screen size and density, so the wheel geometry, and therefore the sampled points, are the same
 * on every run.
 */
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
		// A white background gives the corner check below a known colour.
		wml.setBackgroundColor(Color.WHITE);
		activity.setContentView(wml);
		wml.init(false, false);
		// Only the recorder is needed here; the calls list of that WheelMenuJobsTest instance is
		// never read.
		wml.setDelegate(new WheelMenuJobsTest().recorder());
		int[] colors = { 0xFFC02040, 0xFF2060C0, 0xFF30A050, 0xFFE0B020, 0xFF8030A0, 0xFF20B0B0, 0xFFE07020, 0xFF604020, 0xFFD060A0 };
		ArrayList<ProductsData> products = new ArrayList<ProductsData>();
		// Each colour serves as both the product id and its colour.
		for (int c : colors) products.add(WheelMenuJobsTest.product(c, c, 50));
		wml.loadProducts(0, products, false);
		wml.goToMenu(WheelMenuLayout.EMenu.SHADOWS);
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap bmp = MainStartTest.screenshot(activity, "wheel-shadows.png");

		WheelMenu wheel = (WheelMenu) wml.findViewById(R.id.wheel_color_shadows);
		int[] at = new int[2];
		// segmentPoint returns wheel-local pixels, so the wheel's window position is added to
		// index the screenshot.
		wheel.getLocationInWindow(at);
		// slots 1..7 hold the first seven products; the last two lie past the quarter until the wheel turns
		for (int i = 1; i < 8; i++) {
			double[] p = WheelMenuJobsTest.segmentPoint(wheel, i, 0.5);
			// Slot 0 is the finder, so slot i shows colors[i-1].
			assertEquals("segment " + i, colors[i - 1], bmp.getPixel(at[0] + (int) p[0], at[1] + (int) p[1]));
		}
		// the slot-0 finder button is grey, and the quarter ends at the wheel's radius
		double[] p0 = WheelMenuJobsTest.segmentPoint(wheel, 0, 0.25);
		assertEquals(0xFF777777, bmp.getPixel(at[0] + (int) p0[0], at[1] + (int) p0[1]));
		// Pixel (2,2) is the point farthest from the bottom-right centre, outside the wheel's
		// radius.
		assertEquals(Color.WHITE, bmp.getPixel(at[0] + 2, at[1] + 2));
	}
}
