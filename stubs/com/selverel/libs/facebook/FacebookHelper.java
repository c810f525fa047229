/*
 * onActivityResult returns false for every request, including REQUEST_PHOTO_PICKER.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * STAND-IN for the Facebook sign-in and sharing service, which cannot be reached here.
 * getPicture opens the device's own image picker under REQUEST_PHOTO_PICKER, so the pick comes
 * back like a Facebook photo; uploadPhoto posts nowhere; onActivityResult handles nothing.
 */
public class FacebookHelper {

	private static final String TAG = "FacebookHelper";

	public static final int REQUEST_PHOTO_PICKER = 0xFB0;

	public static void getPicture(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PHOTO_PICKER);
	}

	public static void uploadPhoto(Activity activity, Bitmap bmp) {
		Log.i(TAG, "stand-in: photo not uploaded");
	}

	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
