/*
 * Draws a bitmap scaled to its bounds over a fill colour, and reports the bitmap's pixel size as
 * its intrinsic size.
 */
package com.selverel.makeup.base.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A bitmap on a background colour. The colour fills the whole clip of the canvas, not just the
 * bounds, so a zoomed-out view shows it around the picture as the GL view shows its clear colour.
 */
public class CropDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint;
	private int mBgColor;

	public CropDrawable(Bitmap bmp) {
		mBitmap = bmp;
		// Bitmap filtering smooths the picture when the bounds scale it.
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	public void setBackgroundColor(int color) {
		mBgColor = color;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// Until setBackgroundColor is called the colour is 0, which is fully transparent, so only
		// the bitmap shows.
		canvas.drawColor(mBgColor);
		// A null source rect takes the whole bitmap and stretches it to the bounds.
		canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
