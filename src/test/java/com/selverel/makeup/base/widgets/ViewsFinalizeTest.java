package com.selverel.makeup.base.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsFinalizeTest {

	@Test
	public void finalBitmapIsContentOrOverlayRectAndResetClearsBoth() {
		FinalizeView fv = new FinalizeView(RuntimeEnvironment.getApplication());
		fv.setContentSize(300, 200);
		assertNull(fv.getFinalBitmap());

		fv.setFinalizeImage(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		Bitmap out = fv.getFinalBitmap();
		assertEquals(300, out.getWidth());
		assertEquals(200, out.getHeight());

		// a 100x100 overlay fits the 300x200 content as a 200x200 rectangle
		fv.setOverlayImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		out = fv.getFinalBitmap();
		assertEquals(200, out.getWidth());
		assertEquals(200, out.getHeight());

		fv.reset();
		assertFalse(fv.isOverlaySet());
		assertNull(fv.getFinalBitmap());
	}
}
