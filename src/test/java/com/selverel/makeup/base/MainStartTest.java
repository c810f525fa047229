package com.selverel.makeup.base;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.makeup.base.data.ProductsData;
import com.selverel.utils.AppKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The start: launches the app through the manifest's Application, lets the splash finish and
 * writes the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainStartTest {

	@Test
	public void startShowsModel3AndFilledWheels() throws Exception {
		VirtualMakeoverActivity a = MainRun.start();
		Bitmap screen = MainRun.frame(a);
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// model 3 with its points, and the wheel's ten categories filled from the products
		InputStream in = AppKeys.getAssetManager().open("Models/model3.jpg");
		assertTrue(BitmapFactory.decodeStream(in).sameAs(a.mImageProcessor.mImageData.getOriginalImage()));
		assertTrue(a.mImageProcessor.mFacePoints.getOuterLip()[0].x > 0);
		for (int c = 0; c < 10; c++) {
			ArrayList<ProductsData> products = a.mProductItemDatabase.getProductsDataByCategory(c);
			assertTrue(products.size() > 0);
			assertEquals(products.size() + 1, MainRun.wheelSize(a, c));
		}

		// the screen shows the photo, the menu bar and the wheel
		assertEquals(View.VISIBLE, a.mWheelMenu.getVisibility());
		View icon = ((ViewGroup) a.findViewById(R.id.vm_btn_photo)).getChildAt(0);
		assertEquals(0xFFDC2828, pixelAt(screen, icon, 0.5f, 0.5f));
		int[] at = new int[2];
		a.mGLView.getLocationInWindow(at);
		Bitmap photo = a.mImageProcessor.mImageData.getProcessedImage();
		assertEquals(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2),
				screen.getPixel(at[0] + a.mGLView.getWidth() / 2, at[1] + a.mGLView.getHeight() / 2));
		// the white edge between the wheel's first two slots
		View wheel = a.findViewById(R.id.wheel_main_menu);
		double angle = Math.PI * 7 / 6;
		assertEquals(0xFFFFFFFF, pixelAt(screen, wheel, (float) (1 + 0.7 * Math.cos(angle)), (float) (1 + 0.7 * Math.sin(angle))));
	}

	static int pixelAt(Bitmap screen, View v, float fx, float fy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return screen.getPixel(at[0] + (int) (fx * (v.getWidth() - 1)), at[1] + (int) (fy * (v.getHeight() - 1)));
	}
}
