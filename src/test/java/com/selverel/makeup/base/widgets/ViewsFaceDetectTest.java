/*
 * Tests the three paths of FaceDetectView.detect: no face while offline, several faces where a tap
 * on the chooser picks one before StubServer's points arrive, and a cancel while a server request
 * is pending. FacesShadow replaces FaceDetector's two native calls, so each test picks the faces
 * it gets by filling sFaces. The delegate counts its two callbacks in mCalls. Before each test the
 * view is measured and laid out at 400x400, so its photo child has a size and can take touches.
 */
package com.selverel.makeup.base.widgets;

import static com.selverel.makeup.base.MainStartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.makeup.base.R;
import com.selverel.makeup.base.data.FacePoints;
import com.selverel.makeup.stub.StubServer;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.utils.AppKeys;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewsFaceDetectTest.FacesShadow.class)
public class ViewsFaceDetectTest {

	/** The face finder answers the faces listed here: mid x, mid y, eye distance each. */
	@Implements(FaceDetector.class)
	public static class FacesShadow {
		/**
		 * Static and so shared by every FaceDetector in the run. setUp empties it so one test's
		 * faces never reach the next. Its length must be a multiple of three.
		 */
		static float[] sFaces = {};

		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			// For example, six values give two faces.
			return sFaces.length / 3;
		}

		@Implementation
		protected void fft_get_face(FaceDetector.Face face, int i) {
			// Face exposes these values only through getters, so the shadow writes the private
			// fields by reflection, taking face i from entries 3i to 3i+2.
			ReflectionHelpers.setField(face, "mMidPointX", sFaces[3 * i]);
			ReflectionHelpers.setField(face, "mMidPointY", sFaces[3 * i + 1]);
			ReflectionHelpers.setField(face, "mEyesDist", sFaces[3 * i + 2]);
			ReflectionHelpers.setField(face, "mConfidence", 1f);
		}
	}

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final int[] mCalls = new int[2]; // started, detected
	private FaceDetectView mView;
	private StubServer mServer;

	@Before
	public void setUp() {
		FacesShadow.sFaces = new float[0];
		mView = new FaceDetectView(mContext, null);
		mView.setDelegate(new FaceDetectView.Delegate() {
			@Override
			public void onFaceDetectionStarted(FaceDetectView caller) {
				mCalls[0]++;
			}

			@Override
			public void onFacePointsDetected(FaceDetectView caller) {
				mCalls[1]++;
			}
		});
		mView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mView.layout(0, 0, 400, 400);
	}

	@After
	public void tearDown() {
		// AppKeys is shared for the whole run, so the URL is cleared here; otherwise a later test
		// would post to a server that has already stopped.
		AppKeys.getShared().serverUrl = null;
		if (mServer != null) {
			mServer.stop();
		}
	}

	private void startServer() throws Exception {
		mServer = StubServer.start();
		AppKeys.getShared().serverUrl = mServer.url();
	}

	@Test
	public void noFaceOfflineGivesDefaultPointsAtOnce() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so detect cannot ask the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		FacePoints fp = new FacePoints();
		mView.detect(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), fp);
		// With no face and no network, both callbacks fire inside detect itself and the chooser
		// stays hidden.
		assertEquals(1, mCalls[0]);
		assertEquals(1, mCalls[1]);
		assertEquals(View.GONE, mView.getVisibility());

		// the guessed box is the middle third of the picture
		MFRect box = new MFRect();
		box.x = box.y = 100;
		box.width = box.height = 100;
		FacePoints expected = new FacePoints();
		expected.setDefaultEye(box, true);
		assertEquals(expected.getAllFacePoints()[0].x, fp.getAllFacePoints()[0].x, 0.01);
		assertEquals(expected.getAllFacePoints()[0].y, fp.getAllFacePoints()[0].y, 0.01);
	}

	@Test
	public void severalFacesChooserTapThenServerPointsShiftedByCrop() throws Exception {
		startServer();
		// boxes (60,60 80x100) and (260,210 80x100)
		FacesShadow.sFaces = new float[] { 100, 100, 40, 300, 250, 40 };
		FacePoints fp = new FacePoints();
		mView.detect(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), fp);
		// With more than one face, the chooser is shown and detection does not start until the
		// user picks a face.
		assertEquals(View.VISIBLE, mView.getVisibility());
		assertEquals(0, mCalls[0]);

		View photo = mView.findViewById(R.id.vm_bv_facedetect_photo);
		long t = SystemClock.uptimeMillis();
		// The point (300,260) lies inside the second box (x 260..340, y 210..310), so that face is
		// chosen.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 260, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 260, 0));
		assertEquals(View.GONE, mView.getVisibility());
		assertEquals(1, mCalls[0]);

		// The server's answer comes in on another thread, so the test polls until the callback has
		// run.
		await(() -> mCalls[1] > 0);
		assertEquals(1, mCalls[1]);
		// the box stretched by half on each side gives the crop (220,160)-(380,360); the stand-in
		// puts eye A's first point at 33 % and 42 % of the crop
		Vector2D p = fp.getAllFacePoints()[0];
		// The crop is 160x200, so the server rounds 0.33*160=52.8 to 53 and 0.42*200=84, and the
		// view adds the crop origin back: x 220+53=273, y 160+84=244.
		assertEquals(220 + Math.round(0.33f * 160), p.x, 0.01);
		assertEquals(160 + Math.round(0.42f * 200), p.y, 0.01);
	}

	@Test
	public void cancelDuringServerRequestReportsOnceAndDropsTheAnswer() throws Exception {
		startServer();
		FacePoints fp = new FacePoints();
		// No faces are listed but the server is reachable, so detect leaves a request pending. fp
		// already holds the guessed points, and they are copied for comparison afterwards.
		mView.detect(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888), fp);
		assertEquals(0, mCalls[1]);
		Vector2D guessed = new Vector2D();
		guessed.set(fp.getAllFacePoints()[0]);

		// While the request is pending, cancel returns true and reports the detection at once,
		// using the guessed points.
		assertTrue(mView.cancel());
		assertEquals(1, mCalls[1]);
		// The sleep and looper idle give any late server answer time to be posted and run; it must
		// change neither the count nor fp.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mCalls[1]);
		assertEquals(guessed.x, fp.getAllFacePoints()[0].x, 0.01);
		// Nothing is pending any more, so a second cancel returns false.
		assertFalse(mView.cancel());
	}
}
