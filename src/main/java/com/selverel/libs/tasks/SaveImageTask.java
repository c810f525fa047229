/*
 * start runs the task on a new thread that creates the parent folders, writes the bitmap as a
 * quality-95 JPEG and closes the stream. The file, or null, is then posted to the main looper, so
 * the listener always runs on the UI thread. The bitmap has to stay unrecycled until the write is
 * done.
 */
package com.selverel.libs.tasks;

import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.libs.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG file off the UI thread, then tells the listener on the UI thread
 * (with null when the file could not be written).
 */
public class SaveImageTask implements Runnable {

	private static final String TAG = "SaveImageTask";

	public interface OnSaveCompleteListener {
		void onSaveComplete(File saved);
	}

	private final Bitmap mBitmap;
	private final File mFile;
	private final OnSaveCompleteListener mListener;

	public SaveImageTask(Bitmap bitmap, File file, OnSaveCompleteListener listener) {
		mBitmap = bitmap;
		mFile = file;
		mListener = listener;
	}

	public void start() {
		new Thread(this, TAG).start();
	}

	@Override
	public void run() {
		File result = null;
		try {
			// The mkdirs result is ignored; if the folder is still missing, FileOutputStream
			// throws and the error is logged.
			mFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(mFile);
			try {
				// When compress returns false the result stays null, even though a partly written
				// file may be left behind.
				if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
					result = mFile;
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not write " + mFile, e);
		}
		final File saved = result;
		// Posted in every case, so the listener also hears about failures.
		ThreadUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				mListener.onSaveComplete(saved);
			}
		});
	}
}
