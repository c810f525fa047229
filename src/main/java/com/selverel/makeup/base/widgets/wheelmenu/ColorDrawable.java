/*
 * Fills its segment with the single colour last set, which starts transparent.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Color;

/** Fills its segment with one colour. */
public class ColorDrawable extends ArcDrawable {
	int mColor = Color.TRANSPARENT;

	public void setColor(int color) {
		mColor = color;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		fillArc(canvas, mColor);
	}
}
