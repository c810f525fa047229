/*
 * Holds the loaded photo, a mutable ARGB_8888 copy of it and the scale it was loaded at.
 * setNewImage replaces all three together or none, and isImageSet stays false until a call first
 * succeeds.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;

import com.selverel.makeup.base.common.MemoryManager;

/**
 * The photo being made up: the original as loaded and the processed copy the effects are drawn
 * into.
 */
public class ImageData {

	Bitmap mOriginal;
	Bitmap mProcessed;
	float mLoadedVsOriginal = 1;

	public Bitmap getOriginalImage() {
		return mOriginal;
	}

	public Bitmap getProcessedImage() {
		return mProcessed;
	}

	public boolean isImageSet() {
		return mOriginal != null;
	}

	/**
	 * Takes a new photo, loaded at scale (loaded / original size). False, keeping nothing of bmp,
	 * when it is over the photo pixel budget or its processed copy does not fit in memory.
	 */
	public boolean setNewImage(Bitmap bmp, float scale) {
		// The product is taken in long so a very large size cannot overflow int before the budget
		// check.
		if ((long) bmp.getWidth() * bmp.getHeight() > MemoryManager.getPixelCountForPhoto())
			return false;
		Bitmap processed;
		try {
			processed = bmp.copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			processed = null;
		}
		if (processed == null)
			return false;
		mOriginal = bmp;
		mProcessed = processed;
		// Example: a 4000-pixel-wide original loaded 1000 wide is passed as 0.25.
		mLoadedVsOriginal = scale;
		return true;
	}

	/** The loaded / original size ratio: the norm that saves face points in original pixels. */
	public float getOriginalVsLoadedScale() {
		return mLoadedVsOriginal;
	}
}
