/*
 * Shows an image in a BitmapView and turns it by 90 degrees on each rotate() call. The bitmap
 * comes from the ActivityPasser "image" entry, or, failing that, is decoded from the path of the
 * intent's data Uri.
 */
package com.selverel.makeup.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.widget.BitmapView;
import com.selverel.utils.ActivityPasser;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DialogUtils;

import java.io.IOException;

public class RotateActivity extends Activity {
	BitmapView bitmapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rotate);

		Intent i = getIntent();
		Uri fileUri = i.getData();
		Bitmap bmp = null;
		if (ActivityPasser.get("image") != null) {
			bmp = (Bitmap) ActivityPasser.get("image");
		}
		// The passer is cleared whether or not a bitmap was found in it.
		ActivityPasser.clear();
		bitmapView = (BitmapView) findViewById(R.id.bitmapview);
		if (bmp == null) {
			String filename = fileUri.getPath();
			BitmapUtils.FileReopenableStream rstream = new BitmapUtils.FileReopenableStream(filename);
			try {
				// Decoding is capped at half the default pixel count; a read failure shows a toast
				// and leaves bmp null.
				bmp = BitmapUtils.decodeWPC(rstream, null,
						BitmapUtils.getDefaultMaxPixelCount() / 2);
			} catch (IOException e) {
				bmp = null;
				DialogUtils.makeToast("Could not load bitmap");
			}
		}
		if (bmp == null) {
			// With no image to show, the activity closes instead of showing an empty view.
			finish();
		} else {
			bitmapView.setBitmap(bmp);
		}
	}

	public void rotate() {
		Bitmap bmp = bitmapView.getBitmap();
		// The view is emptied before rotating, then given the rotated bitmap returned by
		// PhoneCameraHelper.
		bitmapView.setBitmap(null);
		bmp = PhoneCameraHelper.rotate(bmp, 90);
		bitmapView.setBitmap(bmp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

}
