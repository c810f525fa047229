/*
 * Holds an asset folder path with the scheme removed and lists that folder's entries through the
 * app's AssetManager.
 */
package com.selverel.makeup.base.common;

import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

/**
 * Location of an asset folder, with or without the "asset://" scheme.
 */
public class LUri {

	private final String mPath;

	public LUri(String location) {
		mPath = BitmapUtils.stripAssetScheme(location);
	}

	/** The names (not paths) of the entries in the folder. */
	public String[] list() throws IOException {
		return AppKeys.getAssetManager().list(mPath);
	}
}
