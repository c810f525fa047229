/*
 * Handles names and extensions as strings and provides the app's save and cache folders. These are
 * used together to list saved pictures and to number new ones. Names are compared after
 * removeExtension, so model_1.png and model_1.dat share one base name. getNextAvailableFilename
 * and deleteBaseNames both rely on this to treat a picture and the files beside it as one entry.
 */
package com.selverel.utils;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Locale;

/**
 * Path names and the app's folders. A base name here is a file name without its folder.
 */
public class FilePaths {

	/**
	 * Kept in lowercase; isImageFile lowercases the extension before comparing, so MODEL.JPG also
	 * matches.
	 */
	private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	/** Accepts image files only, not the .dat files saved beside them. */
	public static class ImageFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			return file.isFile() && isImageFile(file.getName());
		}
	}

	/** "asset://Models/model3.jpg" gives "model3.jpg". */
	public static String getBaseName(String path) {
		// With no slash, lastIndexOf gives -1, so the whole string is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Drops the extension of the last path component only, keeping folders and scheme. */
	public static String removeExtension(String path) {
		final int dot = path.lastIndexOf('.');
		// At least one character must come between the last slash and the dot. A dot in a folder
		// name, or in a name like .nomedia, is therefore kept: "/a.b/model_1" and "/x/.nomedia"
		// come back unchanged.
		return dot > path.lastIndexOf('/') + 1 ? path.substring(0, dot) : path;
	}

	public static boolean isImageFile(String filename) {
		final int dot = filename.lastIndexOf('.');
		// No dot means no extension. A trailing dot gives an empty extension, which also matches
		// nothing.
		if (dot < 0) return false;
		final String ext = filename.substring(dot + 1).toLowerCase(Locale.US);
		for (String e : IMAGE_EXTENSIONS) {
			if (e.equals(ext)) return true;
		}
		return false;
	}

	/** Deletes every file in the folder of filePath with its name before the extension; returns the count. */
	public static int deleteBaseNames(String filePath) {
		final File file = new File(filePath);
		final String base = removeExtension(file.getName());
		// getAbsoluteFile gives a bare file name a parent folder. listFiles returns null when the
		// folder can't be listed.
		final File[] files = file.getAbsoluteFile().getParentFile().listFiles();
		int deleted = 0;
		if (files == null) return 0;
		for (File f : files) {
			// Only files that delete() actually removed are counted. filePath itself also matches,
			// so it is deleted as well.
			if (removeExtension(f.getName()).equals(base) && f.delete()) deleted++;
		}
		return deleted;
	}

	/** The app's own folder for saved files; the same on every run, and it exists. */
	public static File getDefaultSaveDirectory() {
		final Context ctx = AppKeys.getContext();
		// Falls back to internal storage when getExternalFilesDir returns null, for example when
		// external storage is unavailable.
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null) dir = ctx.getFilesDir();
		dir.mkdirs();
		return dir;
	}

	/** The first name keyword_1, keyword_2, ... that no file in dir has, whatever its extension. */
	public static String getNextAvailableFilename(File dir, String keyword) {
		final HashSet<String> taken = new HashSet<String>();
		final String[] names = dir.list();
		if (names != null) {
			// Names are reduced to base names, so model_2.JPG and model_4.dat both reserve their
			// number. With model_1, model_2 and model_4 taken, the result is model_3.
			for (String n : names) taken.add(removeExtension(n));
		}
		int i = 1;
		while (taken.contains(keyword + "_" + i)) i++;
		return keyword + "_" + i;
	}

	/** A cache folder other apps can read files from (the external one when there is one); it exists. */
	public static File getCacheDir() {
		final Context ctx = AppKeys.getContext();
		File dir = ctx.getExternalCacheDir();
		// Same fallback as the save folder: internal cache when there is no external one.
		if (dir == null) dir = ctx.getCacheDir();
		dir.mkdirs();
		return dir;
	}
}
