/*
 * Drives EasyImageSharer with the test class itself as its delegate. The delegate hands out a
 * fresh 16x12 bitmap and counts each request in asked. save writes a JPEG asynchronously and keeps
 * its File in saved. share and email send one cached JPEG through a chooser, and with no active
 * network email and facebook show a no-internet dialog. The asked count shows when the sharer
 * reuses its picture instead of asking for a new one.
 */
package com.selverel.makeup.base.widgets;

import static com.selverel.makeup.base.MainStartTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** EasyImageSharer: save, share, email and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class LibsSharerTest implements EasyImageSharer.Delegate {

	private Activity activity;
	private EasyImageSharer sharer;
	/**
	 * Counts getShareBitmap calls, which is how the tests see whether a picture was reused.
	 */
	private int asked;

	@Override
	public Bitmap getShareBitmap(EasyImageSharer s) {
		asked++;
		return Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
	}

	@Override
	public ArrayList getShareBitmaps(EasyImageSharer s) {
		return null;
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// "Makeover" becomes the saved file name prefix, as in Makeover_123.jpg.
		sharer = new EasyImageSharer("Makeover", activity, this);
	}

	/** The intent inside the chooser the activity started last. */
	public static Intent shared(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next
		// activity started.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void saveWritesAPictureAndReusesItWhileItExists() throws Exception {
		sharer.save();
		// saved is set only when the write completes, so the test waits for it.
		await(() -> sharer.saved != null);
		File saved = sharer.saved;
		assertTrue(saved.getName(), saved.getName().matches("Makeover_\\d+\\.jpg"));
		assertTrue(saved.length() > 0);
		assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());

		// While the saved file exists, save neither asks for a new bitmap nor replaces saved.
		sharer.save();
		assertEquals(1, asked);
		assertSame(saved, sharer.saved);

		saved.delete();
		// Once the file is deleted, the next save asks again and writes a new file.
		sharer.save();
		await(() -> sharer.saved != null);
		assertEquals(2, asked);
		assertTrue(sharer.saved.exists());
	}

	@Test
	public void shareAndEmailSendTheCachedJpeg() {
		sharer.share();
		Intent send = shared(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file URI whose path is the cached JPEG.
		File jpeg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);

		sharer.email("My look", "Hi<br />there");
		Intent mail = shared(activity);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("My look", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML body arrives with <br /> turned into a newline.
		assertEquals("Hi\nthere", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(Uri.fromFile(jpeg), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// One bitmap served both share and email, and email attaches the very file that share
		// sent.
		assertEquals(1, asked);
	}

	@Test
	public void withoutConnectionEmailAndFacebookShowTheNoInternetDialog() {
		// With a connection, facebook still asks for the picture, but here it shows no dialog and
		// starts no activity.
		sharer.facebook("text");
		assertEquals(1, asked);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline, so email shows the no-internet dialog and sends
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		sharer.email("s", "b");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(activity.getString(com.selverel.makeup.base.R.string.dialogok_nointernet_title),
				shadowOf(d).getTitle().toString());
		d.dismiss();
		sharer.facebook("text");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Offline, neither email nor facebook asks for another bitmap, and no activity starts.
		assertEquals(1, asked);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
