/*
 * Saves a bitmap into the public Pictures folder through SaveImageTask. The caller's listener is
 * wrapped so that a saved file is first registered with the media scanner and a toast is shown.
 */
package com.selverel.libs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.R;

import java.io.File;

public class BitmapUtils {

	/**
	 * Saves the bitmap as a new JPEG "prefix_time.jpg" in the public pictures folder, in the
	 * background; then adds it to the gallery, shows a "saved" toast and calls the listener.
	 */
	public static void saveToPictures(final Activity activity, Bitmap bmp, String filenamePrefix,
			final SaveImageTask.OnSaveCompleteListener listener) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Every character that is not a letter, digit, '_' or '-' becomes '_', and the millisecond
		// time keeps names apart; "my photo" becomes "my_photo_<time>.jpg".
		String name = filenamePrefix.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + System.currentTimeMillis() + ".jpg";
		new SaveImageTask(bmp, new File(dir, name), new SaveImageTask.OnSaveCompleteListener() {
			@Override
			public void onSaveComplete(File saved) {
				if (saved != null) {
					// The scan makes the new file appear in gallery apps.
					MediaScannerConnection.scanFile(activity, new String[] { saved.getPath() }, null, null);
					DialogUtils.makeToast(R.string.saved_to_disk);
				}
				// The caller's listener is called on failure too, with null.
				listener.onSaveComplete(saved);
			}
		}).start();
	}
}
