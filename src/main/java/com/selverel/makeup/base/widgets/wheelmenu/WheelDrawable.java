/*
 * A single static helper that pairs two segment drawables into a LayerDrawable, bottom first.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

/** Builds the stacked segment drawables a wheel option shows. */
public class WheelDrawable {

	/** The bottom drawable is drawn first, the top one over it. */
	public static LayerDrawable combineDrawables(ArcDrawable bottom, ArcDrawable top) {
		return new LayerDrawable(bottom, top);
	}
}
