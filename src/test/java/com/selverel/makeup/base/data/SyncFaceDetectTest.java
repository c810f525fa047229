/*
 * Runs MFServerFaceDetect on a blank 200x300 bitmap and records what its delegate receives. When
 * AppKeys points at a StubServer, the delegate gets 40 ints inside the picture. With no server URL
 * set, it gets null. Each delivery is appended to mResults from the delegate, which must run on
 * the main looper, and each test waits until a result arrives.
 */
package com.selverel.makeup.base.data;

import static com.selverel.makeup.base.MainStartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import com.selverel.makeup.stub.StubServer;
import com.selverel.utils.AppKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** MFServerFaceDetect against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncFaceDetectTest {

	/**
	 * Filled only by the delegate in detect, one entry per delivery, so a repeated delivery would
	 * show as a second element.
	 */
	final List<int[]> mResults = new ArrayList<>();
	StubServer mServer;

	@After
	public void tearDown() {
		if (mServer != null) mServer.stop();
		// Clearing the shared URL keeps one test's server from leaking into the next; the null
		// result relies on no URL being set.
		AppKeys.getShared().serverUrl = null;
	}

	MFServerFaceDetect detect() {
		MFServerFaceDetect task = new MFServerFaceDetect();
		task.setDelegate((t, points) -> {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			mResults.add(points);
		});
		task.execute(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
		return task;
	}

	@Test
	public void serverGivesFortyPointsInThePicture() throws Exception {
		mServer = StubServer.start();
		AppKeys.getShared().serverUrl = mServer.url();
		MFServerFaceDetect task = detect();
		await(() -> !mResults.isEmpty());
		int[] points = mResults.get(0);
		assertEquals(40, points.length);
		// Even indices are checked against the width 200 and odd ones against the height 300, so
		// the ints read as 20 x,y pairs; index 3, for example, must lie in 1..299.
		for (int i = 0; i < 40; i++)
			assertTrue("int " + i, points[i] > 0 && points[i] < (i % 2 == 0 ? 200 : 300));
		// Delivered: a late cancel neither succeeds nor delivers again.
		assertFalse(task.cancel(false));
	}

	@Test
	public void noServerGivesNull() throws Exception {
		detect();
		await(() -> !mResults.isEmpty());
		assertNull(mResults.get(0));
	}
}
