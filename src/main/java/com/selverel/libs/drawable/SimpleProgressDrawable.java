/*
 * Paints the whole bounds in the background colour, then a left-aligned foreground rect whose
 * width is the drawable's level out of 10000, and redraws on every level change.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A progress bar drawable: a track in the background colour, filled from the left to the level. */
public class SimpleProgressDrawable extends Drawable {

	private final Paint mBgPaint = new Paint();
	private final Paint mFgPaint = new Paint();

	public void setBackgroundColor(int color) {
		mBgPaint.setColor(color);
		invalidateSelf();
	}

	public void setFgColor(int color) {
		mFgPaint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawRect(b, mBgPaint);
		// For example, a width of 200 px at level 2500 fills 200*2500/10000 = 50 px; float
		// division keeps fractional pixels.
		canvas.drawRect(b.left, b.top, b.left + b.width() * getLevel() / 10000f, b.bottom, mFgPaint);
	}

	@Override
	protected boolean onLevelChange(int level) {
		// Returning true tells the framework the look changed.
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		mBgPaint.setAlpha(alpha);
		mFgPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mBgPaint.setColorFilter(cf);
		mFgPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
