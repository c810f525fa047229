/*
 * Draws one placement cell: a fill rectangle with a frame drawn over it. The frame is thin and
 * grey normally, and thick and black while the owning view's state includes selected. The
 * drawable's alpha scales both the fill and the frame.
 */
package com.selverel.makeup.base.widgets.placement;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A placement cell: its fill colour (transparent for an empty cell) inside a thin grey frame,
 * or inside a thick black frame while the cell is selected.
 */
public class ColorCellDrawable extends Drawable {
	int mFillColor = Color.TRANSPARENT;
	boolean mSelected;
	int mAlpha = 255;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF mRect = new RectF();

	public void setFillColor(int color) {
		mFillColor = color;
		invalidateSelf();
	}

	public int getFillColor() {
		return mFillColor;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean selected = false;
		for (int s : state) {
			// Only the selected state matters here; pressed and other states leave the drawing
			// unchanged.
			if (s == android.R.attr.state_selected) selected = true;
		}
		// Returning false when nothing changed tells the owner that no redraw is needed.
		if (selected == mSelected) return false;
		mSelected = selected;
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		// A selected frame is an eighth of the height and at least 3 px: 48 px gives 6, and 16 px
		// gives 3.
		float stroke = mSelected ? Math.max(3, getBounds().height() / 8f) : 1;
		mRect.set(getBounds());
		// Insetting by half the stroke keeps the whole frame inside the bounds.
		mRect.inset(stroke / 2, stroke / 2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mFillColor);
		// The fill's own alpha is scaled by the drawable's alpha, so opaque fill at alpha 128
		// draws at 128, and a transparent fill stays invisible.
		mPaint.setAlpha(Color.alpha(mFillColor) * mAlpha / 255);
		canvas.drawRect(mRect, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(mSelected ? Color.BLACK : Color.GRAY);
		mPaint.setAlpha(mAlpha);
		canvas.drawRect(mRect, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// One paint draws both fill and frame, so the filter applies to both. It takes effect at
		// the next redraw.
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
