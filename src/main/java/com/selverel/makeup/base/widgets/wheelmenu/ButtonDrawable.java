/*
 * Draws its segment in one of two colours, and switches to the "to" colour whenever the view's
 * state includes pressed or selected.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Color;

/** Fills its segment with the base colour, or with the "to" colour while pressed or selected. */
public class ButtonDrawable extends ArcDrawable {
	int mBaseColor = Color.TRANSPARENT;
	int mToColor = Color.TRANSPARENT;
	boolean mActive;

	public void setBaseColor(int color) {
		mBaseColor = color;
		invalidateSelf();
	}

	public void setToColor(int color) {
		mToColor = color;
		invalidateSelf();
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean active = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected)
				active = true;
		}
		// Returning true only on a change means the owner redraws only when the colour should
		// switch.
		if (active == mActive) return false;
		mActive = active;
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		fillArc(canvas, mActive ? mToColor : mBaseColor);
	}
}
