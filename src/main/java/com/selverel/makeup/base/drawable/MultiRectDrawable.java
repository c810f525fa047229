/*
 * Draws each rectangle as a white outline over a wider black one, so the boxes stay visible on
 * light and dark pictures alike.
 */
package com.selverel.makeup.base.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selverel.math.MFRect;

/**
 * Outlines of face boxes, given in the pixels of the picture they were found in. Laid over that
 * picture, the drawable's bounds are the picture's size; the line width follows the bounds.
 */
public class MultiRectDrawable extends Drawable {

	private final MFRect[] mRects;
	private final Paint mPaint;

	public MultiRectDrawable(MFRect[] rects) {
		mRects = rects;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The width is a 150th of the shorter side, with a minimum of 2: 600 x 900 bounds give 4,
		// and 200 x 200 gives 2.
		float stroke = Math.max(2f, Math.min(b.width(), b.height()) / 150f);
		for (MFRect r : mRects) {
			// The rects are only offset by the bounds' origin, never scaled.
			float l = b.left + r.x, t = b.top + r.y;
			// Black at twice the width, drawn under the white, leaves a black edge half a stroke
			// wide on each side of the white line.
			mPaint.setStrokeWidth(stroke * 2);
			mPaint.setColor(Color.BLACK);
			canvas.drawRect(l, t, l + r.width, t + r.height, mPaint);
			mPaint.setStrokeWidth(stroke);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(l, t, l + r.width, t + r.height, mPaint);
		}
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
		return PixelFormat.TRANSLUCENT;
	}
}
