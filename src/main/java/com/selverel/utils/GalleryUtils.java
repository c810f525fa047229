/*
 * startGalleryIntent opens a chooser for ACTION_GET_CONTENT with an image type, using a request
 * code from RequestCodes.nextCode. When the result comes back, an instance built on the same
 * activity calls start. start turns the returned Uri into a string and hands it to the listener.
 * The instance keeps only the activity, whose cache folder and content resolver it needs when a
 * content Uri has to be copied.
 */
package com.selverel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selverel.libs.RequestCodes;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture with the device's image picker and hands it over as a readable file path
 * (or as its http/ftp URL).
 */
public class GalleryUtils {

	private static final String TAG = "GalleryUtils";
	private static final int GALLERY_INDEX = 0x101;

	public interface OnFileObtainedListener {
		void OnFileObtained(String fileName);
	}

	private final Activity mActivity;

	public GalleryUtils(Activity activity, OnFileObtainedListener listener) {
		mActivity = activity;
	}

	public static int getRequestCode(Activity activity, OnFileObtainedListener listener) {
		return RequestCodes.nextCode(listener, GALLERY_INDEX);
	}

	public static void startGalleryIntent(Activity activity, OnFileObtainedListener listener) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(
				Intent.createChooser(intent, activity.getString(R.string.select_picture)),
				getRequestCode(activity, listener));
	}

	/**
	 * Turns the picked picture into a file path and calls the listener with it: a file URI gives
	 * its path, a content URI is copied into the cache folder, a remote URL is passed as it is.
	 * The listener gets null when nothing readable was picked.
	 */
	public void start(int requestCode, int resultCode, Intent data, OnFileObtainedListener listener) {
		// A cancelled pick can come back without a data Intent, and that ends as a null path.
		Uri uri = data == null ? null : data.getData();
		String scheme = uri == null ? null : uri.getScheme();
		String path;
		if (uri == null) {
			path = null;
		} else if (scheme == null || scheme.equals("file")) {
			path = uri.getPath();
		} else if (scheme.equals("content")) {
			// A content Uri has no file path, so its bytes are copied into a readable file.
			path = copyToCache(uri);
		} else {
			// Any other scheme, such as https, is passed on as the full URL string.
			path = uri.toString();
		}
		listener.OnFileObtained(path);
	}

	private String copyToCache(Uri uri) {
		// The name is always the same, so every content pick overwrites the last copy. A path
		// handed out earlier then points at the newest picture.
		File out = new File(mActivity.getCacheDir(), "gallery_pick");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = mActivity.getContentResolver().openInputStream(uri);
			// openInputStream can return null when the provider supplies no stream.
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			IOUtils.copy(in, os);
			return out.getPath();
		} catch (IOException e) {
			Log.e(TAG, "Could not read " + uri, e);
			return null;
		} finally {
			// closeQuietly accepts null and ignores close errors, so this runs on the early return
			// and after a failure alike.
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(os);
		}
	}
}
