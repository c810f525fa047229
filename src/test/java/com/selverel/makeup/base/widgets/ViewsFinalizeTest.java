/*
 * Checks how FinalizeView sizes its final bitmap. It is null until an image is set, takes the
 * content size for a finalize image and the overlay's fitted rectangle once an overlay is set, and
 * reset clears both. Native graphics mode makes the pixel reads real.
 */
package com.selverel.makeup.base.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsFinalizeTest {

	@Test
	public void finalBitmapIsContentOrOverlayRectAndResetClearsBoth() {
		FinalizeView fv = new FinalizeView(RuntimeEnvironment.getApplication());
		fv.setContentSize(300, 200);
		assertNull(fv.getFinalBitmap());

		// The output follows the 300x200 content size, not the 100x50 image.
		fv.setFinalizeImage(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		Bitmap out = fv.getFinalBitmap();
		assertEquals(300, out.getWidth());
		assertEquals(200, out.getHeight());

		// a 100x100 overlay fits the 300x200 content as a 200x200 rectangle
		fv.setOverlayImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		out = fv.getFinalBitmap();
		// 100x100 scaled by min(300/100, 200/100) = 2 gives 200x200.
		assertEquals(200, out.getWidth());
		assertEquals(200, out.getHeight());

		fv.reset();
		assertFalse(fv.isOverlaySet());
		assertNull(fv.getFinalBitmap());

		// an image larger than the content is scaled down until it just covers it
		Bitmap big = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
		// A solid fill lets the two opposite corners show that the scaled image covers the whole
		// content.
		big.eraseColor(Color.RED);
		fv.setFinalizeImage(big);
		out = fv.getFinalBitmap();
		assertEquals(Color.RED, out.getPixel(0, 0));
		assertEquals(Color.RED, out.getPixel(299, 199));
	}
}
