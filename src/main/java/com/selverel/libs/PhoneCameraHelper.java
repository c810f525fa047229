/*
 * Runs a photo capture through the system camera app and reads the result back as a bitmap.
 * takePhoto deletes the fixed output file and starts the capture with a request code that
 * RequestCodes derives from the owner's class. The caller later passes the activity result to
 * getBitmap, which prefers the full-size file and falls back to the small picture in the result
 * Intent. decodeFileForIP opens a path, a file or content URI, or a URL, decodes it within a pixel
 * budget and turns it upright from its EXIF orientation.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Takes a photo with the phone's camera app. The photo goes to one fixed file, so any helper
 * instance can read the result, also one made after the activity was recreated.
 */
public class PhoneCameraHelper {

	private static final String TAG = "PhoneCameraHelper";
	/**
	 * Local index that RequestCodes combines with the owner's class name to form this helper's
	 * request code.
	 */
	private static final int CAMERA_INDEX = 0x100;

	private final Object mOwner;

	public PhoneCameraHelper(Object owner) {
		mOwner = owner;
	}

	/**
	 * Owners of the same class get the same code until RequestCodes starts a new table, so the
	 * activity can match this value against the code it gets in onActivityResult.
	 */
	public static int getRequestCode(Object owner) {
		return RequestCodes.nextCode(owner, CAMERA_INDEX);
	}

	private static File getOutputFile() {
		return new File(FilePaths.getDefaultSaveDirectory(), "camera_photo.jpg");
	}

	/** Returns false when no camera app could be started. */
	public boolean takePhoto(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			return false;
		}
		File out = getOutputFile();
		// Deleting first lets getBitmap treat an empty or missing file as "the camera wrote
		// nothing", so a photo left from an earlier capture is not taken for this one.
		out.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		try {
			// An activity that cannot be started, or a refused permission, throws a
			// RuntimeException here; it is logged and reported as false.
			activity.startActivityForResult(intent, getRequestCode(mOwner));
		} catch (RuntimeException e) {
			Log.e(TAG, "Could not start the camera", e);
			return false;
		}
		return true;
	}

	/**
	 * The captured photo, from the output file or else the small picture some camera apps put in
	 * the result; null when there is neither.
	 */
	public Bitmap getBitmap(Activity activity, int requestCode, int resultCode, Intent data) {
		File out = getOutputFile();
		try {
			// length() is 0 for a missing file, so a cancelled capture goes straight to the
			// thumbnail check.
			if (out.length() > 0) {
				return decodeFileForIP(out.getPath(), BitmapUtils.getDefaultMaxPixelCount());
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not read " + out, e);
		}
		// Only a Bitmap under the "data" extra is used; missing extras or any other value there
		// give null.
		Object thumb = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
		return thumb instanceof Bitmap ? (Bitmap) thumb : null;
	}

	/** The bitmap turned by the given degrees; the input is recycled when a new one is made. */
	public static Bitmap rotate(Bitmap bmp, int degrees) {
		// Null and whole turns such as 0, 360 or -720 return the same object, and nothing is
		// recycled.
		if (bmp == null || degrees % 360 == 0) {
			return bmp;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees);
		Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		// createBitmap can hand back the source itself, and recycling it then would destroy the
		// result.
		if (out != bmp) {
			bmp.recycle();
		}
		return out;
	}

	private static InputStream open(String fileName) throws IOException {
		// A path such as "/sdcard/a.jpg" has no scheme and is opened as a plain file; http, ftp
		// and any other scheme fall through to URL.openStream, which throws an IOException for a
		// scheme it cannot handle.
		Uri uri = Uri.parse(fileName);
		String scheme = uri.getScheme();
		if (scheme == null) {
			return new FileInputStream(fileName);
		} else if (scheme.equals("file")) {
			return new FileInputStream(uri.getPath());
		} else if (scheme.equals("content")) {
			InputStream in = AppKeys.getContext().getContentResolver().openInputStream(uri);
			if (in == null) {
				throw new IOException("No data at " + fileName);
			}
			return in;
		}
		return new URL(fileName).openStream();
	}

	/**
	 * Decodes a file path, a file:// or content:// URI, or an http(s)/ftp URL to at most
	 * maxPixelCount pixels, upright by the photo's EXIF orientation. Returns null when the data
	 * is no picture.
	 */
	public static Bitmap decodeFileForIP(final String fileName, int maxPixelCount) throws IOException {
		// decodeWPC gets a factory rather than a stream; each open() call starts a fresh stream on
		// fileName.
		Bitmap bmp = BitmapUtils.decodeWPC(new BitmapUtils.ReopenableStream() {
			@Override
			public InputStream open() throws IOException {
				return PhoneCameraHelper.open(fileName);
			}
		}, null, maxPixelCount);
		String path = fileName.startsWith("file://") ? Uri.parse(fileName).getPath() : fileName;
		if (bmp != null && new File(path).isFile()) {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			// Only the three plain rotations turn the picture; mirrored or undefined orientations
			// map to 0, which returns the bitmap unchanged. For example ORIENTATION_ROTATE_90
			// rotates by 90 and recycles the decoded bitmap.
			bmp = rotate(bmp, orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
		}
		return bmp;
	}
}
