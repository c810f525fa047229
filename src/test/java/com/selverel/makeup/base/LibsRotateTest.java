/*
 * Opens RotateActivity under Robolectric in three ways: with a bitmap already placed in
 * ActivityPasser under "image", with only a file Uri as intent data, and with a Uri to a file that
 * does not exist. The helper open calls setup(), so the activity has been created, started and
 * resumed before any check runs. The cases show that the handed-over bitmap is used ahead of the
 * path and then taken out of ActivityPasser, and that a missing file ends in a toast and a
 * finishing activity.
 */
package com.selverel.makeup.base;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selverel.libs.widget.BitmapView;
import com.selverel.utils.ActivityPasser;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** RotateActivity: the handed-over bitmap, the data path, and neither. */
@RunWith(RobolectricTestRunner.class)
public class LibsRotateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static RotateActivity open(Uri data) {
		return Robolectric.buildActivity(RotateActivity.class, new Intent().setData(data)).setup().get();
	}

	@Test
	public void handedOverBitmapIsShownAndTurnsAQuarter() {
		Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ActivityPasser.put("image", bmp);
		// The data Uri names no real file, so finding bmp in the view proves the passed bitmap was
		// used ahead of the path.
		RotateActivity a = open(Uri.fromFile(new File("/nowhere.png")));
		BitmapView bv = a.findViewById(R.id.bitmapview);
		assertSame(bmp, bv.getBitmap());
		assertNull(ActivityPasser.get("image"));

		a.rotate();
		assertEquals(20, bv.getBitmap().getWidth());
		assertEquals(40, bv.getBitmap().getHeight());
		// A 40x20 bitmap turned a quarter becomes 20x40, and the view's content width follows the
		// new width of 20.
		assertEquals(20, bv.getContentWidth());
	}

	@Test
	public void dataPathIsLoadedElseTheScreenCloses() throws Exception {
		RotateActivity a = open(MainJobsTest.photo(30, tmp.newFile("p.jpg")));
		Bitmap shown = ((BitmapView) a.findViewById(R.id.bitmapview)).getBitmap();
		assertEquals(30, shown.getWidth());
		assertFalse(a.isFinishing());

		a = open(Uri.fromFile(new File(tmp.getRoot(), "missing.png")));
		// The looper is run so that any posted failure handling has happened before the finishing
		// flag and the toast are read.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertEquals("Could not load bitmap", ShadowToast.getTextOfLatestToast());
	}
}
