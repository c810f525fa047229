/*
 * Builds two-state button drawables that show an on image while pressed or selected and an off
 * image otherwise. The images come as two ready drawables, as two asset files, or as one asset
 * file whose on image is made by drawing it through a color filter. Assets are decoded as
 * ARGB_8888 within a pixel count through decodeAsset, which throws rather than return null.
 */
package com.selverel.makeup.base.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

public class ButtonFactory {
	public static StateListDrawable getOnOffButtonDrawable(Drawable on, Drawable off) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so the wildcard off state must be added
		// last to act only as the fallback.
		drawable.addState(new int[] { android.R.attr.state_pressed }, on);
		drawable.addState(new int[] { android.R.attr.state_selected }, on);
		drawable.addState(StateSet.WILD_CARD, off);
		return drawable;
	}
	
	public static StateListDrawable getOnOffButtonDrawable(String filePathOff, ColorFilter cfOn, int pixelCount) {
		Bitmap bmpOff = decodeAsset(filePathOff, pixelCount);

		// The on bitmap matches the off bitmap's size and config, so the filtered drawing at the
		// origin covers it exactly.
		Bitmap bmpOn = BitmapUtils.createBitmap(bmpOff.getWidth(), bmpOff.getHeight(), bmpOff.getConfig());
		// draw the off bitmap through the color filter to get the on bitmap
		Canvas c = new Canvas(bmpOn);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColorFilter(cfOn);
		c.drawBitmap(bmpOff, 0, 0, p);

		BitmapDrawable onDrawable = new BitmapDrawable(AppKeys.getContext().getResources(), bmpOn);
		BitmapDrawable offDrawable = new BitmapDrawable(AppKeys.getContext().getResources(), bmpOff);
		return getOnOffButtonDrawable(onDrawable, offDrawable);
	}
	
	public static StateListDrawable getOnOffButtonDrawable(String assetFilePathOn, String assetFilePathOff, int pixelCount) {
		Bitmap bmp = decodeAsset(assetFilePathOn, pixelCount);
		BitmapDrawable onDrawable = new BitmapDrawable(AppKeys.getContext().getResources(), bmp);

		bmp = decodeAsset(assetFilePathOff, pixelCount);
		BitmapDrawable offDrawable = new BitmapDrawable(AppKeys.getContext().getResources(), bmp);

		return getOnOffButtonDrawable(onDrawable, offDrawable);
	}

	/** Decodes the asset within the pixel count; a failed decode throws. */
	private static Bitmap decodeAsset(String filePath, int pixelCount) {
		Bitmap bmp = null;
		try {
			bmp = BitmapUtils.decodeAssetWPC(AppKeys.getAssetManager(), filePath, Bitmap.Config.ARGB_8888, pixelCount);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bmp == null) {
			throw new RuntimeException("Failed to decode asset: " + filePath);
		}
		return bmp;
	}
}
