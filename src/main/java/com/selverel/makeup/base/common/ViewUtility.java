/*
 * Restyles a SeekBar with drawables built in code: a two-layer rounded track and an oval thumb,
 * all sized from the given height.
 */
package com.selverel.makeup.base.common;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.SeekBar;

public class ViewUtility {

	/**
	 * Gives the seek bar a rounded track (a third of its height) in bgColor, filled in
	 * progressColor, and a round thumb half its height across. Sizes of 0 leave it as it is.
	 */
	public static void applyThemeToSeekBar(SeekBar bar, int width, int height, int bgColor, int progressColor,
			int thumbColor) {
		if (width <= 0 || height <= 0) {
			return;
		}
		// For a height of 30 the track is 10 high with a corner radius of 5, and the thumb is 15
		// across. Math.max keeps very small heights at 1.
		int trackH = Math.max(1, height / 3);
		GradientDrawable bg = roundRect(bgColor, trackH);
		GradientDrawable fg = roundRect(progressColor, trackH);
		LayerDrawable progress = new LayerDrawable(new Drawable[] { bg,
				new ClipDrawable(fg, Gravity.LEFT, ClipDrawable.HORIZONTAL) });
		// These ids tell the bar which layer is the background and which one to clip by progress
		// level. The ClipDrawable reveals that layer from the left.
		progress.setId(0, android.R.id.background);
		progress.setId(1, android.R.id.progress);
		bar.setProgressDrawable(progress);

		int thumbD = Math.max(1, height / 2);
		GradientDrawable thumb = new GradientDrawable();
		thumb.setShape(GradientDrawable.OVAL);
		thumb.setColor(thumbColor);
		thumb.setSize(thumbD, thumbD);
		bar.setThumb(thumb);
	}

	private static GradientDrawable roundRect(int color, int height) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(height / 2f);
		// A width of -1 means no intrinsic width, so the track stretches to the bar's width.
		d.setSize(-1, height);
		return d;
	}
}
