/*
 * Robolectric tests that build activities and views, register listeners on them, drive them, and
 * check what the listeners collected in the got list, in arrival order. The content test backs a
 * content Uri with a shadow content resolver, so GalleryUtils copies real bytes. The rate test
 * checks dialogs through ShadowAlertDialog.
 */
package com.selverel.libs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;

import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.AppRater;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.utils.GalleryUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Lifecycle signals, pan/zoom fitting and syncing, picked content, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class LibsHelpersTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test starts with an empty
	 * list.
	 */
	private final ArrayList<Object> got = new ArrayList<Object>();

	@Test
	public void lifecycleSignalsReachListeners() {
		// setup() runs create, start and resume first, so the listener registered afterwards sees
		// only the teardown calls.
		ActivityController<SignalActivity> c = Robolectric.buildActivity(SignalActivity.class).setup();
		c.get().getSignals().registerAll(new SignalManager.SignalListener() {
			@Override
			public void onSignal(Object signaler, Comparable<?> id, Object[] p) {
				got.add(id);
			}
		});
		c.pause().stop().destroy();
		// The signal ids are compared through their text forms, in the order the signals fired.
		assertEquals("[onPause, onStop, onDestroy]", got.toString());
	}

	@Test
	public void contentIsFittedAndMatricesStaySynced() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BitmapView v = new BitmapView(a), w = new BitmapView(a);
		// A 200x100 view showing a 100x100 bitmap.
		v.layout(0, 0, 200, 100);
		v.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		float[] p = { 100, 100 };
		Matrix m = new Matrix();
		v.getInnerTransformMatrix(m);
		m.mapPoints(p);
		// The default fit is expected to keep scale 1 and centre the picture with a 50 px left
		// offset, so the corner (100, 100) lands on (150, 100).
		assertArrayEquals(new float[] { 150, 100 }, p, 0.01f);
		v.autoFitMethod = 6;
		v.fitContents();
		v.getInnerTransformMatrix(m);
		// mapRadius(1) measures the scale of a unit length. The expected 2 equals the view width
		// over the bitmap width, 200 / 100.
		assertEquals(2f, m.mapRadius(1f), 0.01f);

		v.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(ScrollZoomView who, Matrix matrix) {
				got.add(matrix);
			}
		});
		SynchMatrixListener sync = new SynchMatrixListener();
		sync.add(v);
		sync.add(w);
		Matrix gl = new Matrix();
		gl.setScale(3f, 3f);
		// Setting the shared matrix is expected to notify v's listener and to push the same matrix
		// into w.
		sync.setMatrix(gl);
		assertEquals(gl, got.get(0));
		w.getInnerTransformMatrix(m);
		assertEquals(gl, m);
		gl.postTranslate(5, 5);
		// gl was changed after it was shared, and setting it on v alone must still reach w through
		// sync.
		v.setInnerMatrix(gl);
		w.getInnerTransformMatrix(m);
		assertEquals(gl, m);
	}

	@Test
	public void pickedContentIsDecodedWithinTheLimitAndCopiedToAFile() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri uri = Uri.parse("content://media/pick/1");
		// The shadow resolver serves a new stream of the PNG bytes each time this Uri is opened.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		// With a limit of 400, the 40x40 picture (1600 pixels) is expected to come back 20 wide,
		// since 20 x 20 = 400.
		assertEquals(20, PhoneCameraHelper.decodeFileForIP(uri.toString(), 400).getWidth());

		GalleryUtils.OnFileObtainedListener l = new GalleryUtils.OnFileObtainedListener() {
			@Override
			public void OnFileObtained(String fileName) {
				got.add(fileName);
			}
		};
		new GalleryUtils(a, l).start(1, Activity.RESULT_OK, new Intent().setData(uri), l);
		// The listener receives the path of the cached copy. Its length equals the PNG's byte
		// count, so the copy is complete.
		assertEquals(bytes.length, new File((String) got.get(0)).length());
		new GalleryUtils(a, l).start(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("https://x.test/a.jpg")), l);
		// An https Uri is not copied, and its URL string comes back unchanged.
		assertEquals("https://x.test/a.jpg", got.get(1));
	}

	@Test
	public void ratePromptComesAfterEnoughLaunchesUntilNever() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppRater r = new AppRater(a);
		// Four launches are not enough for the prompt, but the fifth one below is.
		for (int i = 0; i < 4; i++) r.appLaunched();
		r.askRateApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		r.appLaunched();
		r.askRateApp();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(com.selverel.utils.R.string.dialog_rate_title), shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work queued on the main looper, such as the click's handling, before the next
		// launch is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the latest dialog, so a null below means no new dialog was shown.
		ShadowAlertDialog.reset();
		r.appLaunched();
		r.askRateApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
