/*
 * Passes one segment's bounds and state down to an array of child drawables, then draws them in
 * array order inside an offscreen layer.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;

/**
 * Segment drawables stacked in one layer, the first at the bottom. They share this drawable's
 * bounds and state; the own layer keeps an overlay's blending inside the segment.
 */
public class LayerDrawable extends ArcDrawable {
	final ArcDrawable[] mLayers;

	public LayerDrawable(ArcDrawable... layers) {
		mLayers = layers;
	}

	@Override
	public void onArcBoundsChange() {
		ArcBound b = arcBound;
		for (ArcDrawable d : mLayers) {
			d.setArcBound(b.angleStart, b.angleEnd, b.rStart, b.rEnd);
		}
	}

	@Override
	public boolean isStateful() {
		for (ArcDrawable d : mLayers) {
			if (d.isStateful()) return true;
		}
		return false;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean changed = false;
		for (ArcDrawable d : mLayers) {
			// Uses |= rather than || so every layer gets the state, even after an earlier one
			// reports a change.
			changed |= d.setState(state);
		}
		return changed;
	}

	@Override
	public void setAlpha(int alpha) {
		for (ArcDrawable d : mLayers) {
			d.setAlpha(alpha);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		float r = (float)arcBound.rEnd;
		// The layer covers the square around the whole disc of outer radius. Blending in a child
		// such as a multiply overlay therefore mixes only with the layers below it here, and
		// restoreToCount then composites the result onto the canvas.
		int count = canvas.saveLayer(-r, -r, r, r, null);
		for (ArcDrawable d : mLayers) {
			d.draw(canvas);
		}
		canvas.restoreToCount(count);
	}
}
