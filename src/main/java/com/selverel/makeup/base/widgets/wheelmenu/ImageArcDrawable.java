/*
 * Computes a destination rectangle for the bitmap from the segment geometry the parent class
 * holds, and draws it with the parent's alpha. The three public fields are read on every draw, so
 * a change shows on the next frame.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a bitmap at the middle of its segment: centred on that point when center is set, else with
 * its top-left corner there. fitWithinArc sizes it to the largest square the segment holds (else
 * the bitmap's own size); scaleImage then scales that size.
 */
public class ImageArcDrawable extends ArcDrawable {
	public boolean center = false;
	public boolean fitWithinArc = false;
	public float scaleImage = 1.f;

	final Bitmap mBitmap;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	final RectF mDest = new RectF();

	public ImageArcDrawable(Bitmap bmp) {
		mBitmap = bmp;
	}

	@Override
	public void draw(Canvas canvas) {
		// Converts polar to canvas coordinates. With a centre angle of π the point lies at (-r,
		// 0), to the left of the origin that WheelMenu translates to.
		double r = arcBound.getMidRadius();
		double a = arcBound.getCenterAngle();
		float w = mBitmap.getWidth(), h = mBitmap.getHeight();
		if (fitWithinArc) {
			// Example: a 200x100 bitmap with fit side 50 gives fit 0.25, so 50x25. scaleImage 2
			// then makes it 100x50, and center shifts it by 50 and 25.
			float fit = (float)arcBound.getFitSide() / Math.max(w, h);
			w *= fit;
			h *= fit;
		}
		w *= scaleImage;
		h *= scaleImage;
		float x = (float)(Math.cos(a) * r), y = (float)(Math.sin(a) * r);
		if (center) {
			x -= w / 2;
			y -= h / 2;
		}
		mDest.set(x, y, x + w, y + h);
		mPaint.setAlpha(mAlpha);
		canvas.drawBitmap(mBitmap, null, mDest, mPaint);
	}
}
