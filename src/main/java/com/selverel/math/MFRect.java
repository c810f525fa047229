/*
 * A plain float rectangle with public fields. The accessors derive right, bottom and centre from
 * those fields, and the conversions copy into the platform's Rect and RectF.
 */
package com.selverel.math;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rectangle by its top-left corner and size.
 */
public class MFRect {

	public float x, y, width, height;

	public MFRect() {
	}

	/** The bounding box of the points. */
	public MFRect(Vector2D[] points) {
		// An empty array leaves every field at 0.
		if (points.length == 0) return;
		float left = points[0].x, top = points[0].y, right = left, bottom = top;
		for (Vector2D p : points) {
			left = Math.min(left, p.x);
			right = Math.max(right, p.x);
			top = Math.min(top, p.y);
			bottom = Math.max(bottom, p.y);
		}
		x = left;
		y = top;
		width = right - left;
		height = bottom - top;
	}

	public float right() {
		return x + width;
	}

	public float bottom() {
		return y + height;
	}

	public float centerx() {
		return x + width / 2;
	}

	public float centery() {
		return y + height / 2;
	}

	public boolean contains(Vector2D p) {
		// Half-open: points on the right or bottom edge count as outside.
		return p.x >= x && p.x < right() && p.y >= y && p.y < bottom();
	}

	/**
	 * Moves each side outwards by its fraction of the width (left, right) or height (top, bottom),
	 * then keeps the rectangle within [0, maxW] x [0, maxH].
	 */
	public void stretchBy(float left, float top, float right, float bottom, float maxW, float maxH) {
		// Example: x 20 and width 100 with left 0.1 give 10. Right 0.5 gives 170, which is cut to
		// 150 when maxW is 150, so the width becomes 140.
		final float l = Math.max(0, x - left * width);
		final float t = Math.max(0, y - top * height);
		final float r = Math.min(maxW, right() + right * width);
		final float b = Math.min(maxH, bottom() + bottom * height);
		x = l;
		y = t;
		// max(0, ...) keeps the size non-negative when the rectangle lies wholly outside the
		// limits.
		width = Math.max(0, r - l);
		height = Math.max(0, b - t);
	}

	/** Integer bounds that contain this rectangle. */
	public void convertTo(Rect dst) {
		// Example: x 1.5 and width 2 give left 1 and right 4.
		dst.set((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(right()), (int) Math.ceil(bottom()));
	}

	public void convertTo(RectF dst) {
		dst.set(x, y, right(), bottom());
	}
}
