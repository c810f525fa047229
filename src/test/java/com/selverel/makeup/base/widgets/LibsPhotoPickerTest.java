/*
 * Launches PhotoPickerActivity with an intent naming either the model asset folder or a directory
 * of saved photos, then checks the paging views and the activity's result. In model mode the user
 * pages through asset images, and Select returns the current page's tag as SELECTED_FILE. In saved
 * mode each page can delete its photo together with other files of the same base name. The
 * activity finishes once no page is left.
 */
package com.selverel.makeup.base.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.selverel.makeup.base.R;
import com.selverel.makeup.base.activity.PhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo picker on the model assets and on a folder of saved photos. */
@RunWith(RobolectricTestRunner.class)
public class LibsPhotoPickerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static PhotoPickerActivity open(boolean models, String dir) {
		// IS_MODEL_PHOTOS chooses assets or disk, and INPUT_DIRECTORY names the folder in that
		// place; setup runs the activity to resumed.
		Intent i = new Intent().putExtra(PhotoPickerActivity.IS_MODEL_PHOTOS, models)
				.putExtra(PhotoPickerActivity.INPUT_DIRECTORY, dir);
		return Robolectric.buildActivity(PhotoPickerActivity.class, i).setup().get();
	}

	private File png(String name) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		// A real 8x6 PNG, so the picker has an image it can decode.
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void modelsPageWithBubblesThenSelectOrClose() {
		PhotoPickerActivity a = open(true, "Models");
		HorizontalSnapScrollView hssv = a.findViewById(R.id.mpa_hssv_scroll);
		ScrollBubbleView sbv = a.findViewById(R.id.mpa_sbv_page);
		// The Models assets give three pages, and the indicator gets one bubble per page.
		assertEquals(3, hssv.getNumberOfPages());
		assertEquals(3, sbv.mNumBubbles);
		hssv.snapScroll(HorizontalSnapScrollView.ESnapScrollDirection.NEXT);
		// Snapping NEXT moves to page 1, and the bubble index follows.
		assertEquals(1, sbv.getCurrentIndex());
		String tag = hssv.getCurrentPage().getTag().toString();
		assertTrue(tag, tag.matches("asset://Models/model\\d\\.jpg"));

		// Select finishes with RESULT_OK and returns the current page's tag.
		a.findViewById(R.id.mpa_btn_select).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(tag, shadowOf(a).getResultIntent().getStringExtra(PhotoPickerActivity.SELECTED_FILE));

		a = open(true, "Models");
		// Close finishes with RESULT_CANCELED and sets no result intent.
		a.findViewById(R.id.mpa_btn_close).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void savedPhotosDeleteByBaseNameAndCloseWhenEmpty() throws Exception {
		png("model_1.png");
		// An empty .dat sharing model_1's base name is not counted as a page, but it is deleted
		// with model_1.png.
		tmp.newFile("model_1.dat");
		png("model_2.png");
		File dir = tmp.getRoot();
		PhotoPickerActivity a = open(false, dir.getPath());
		HorizontalSnapScrollView hssv = a.findViewById(R.id.mpa_hssv_scroll);
		assertEquals(2, hssv.getNumberOfPages());

		FrameLayout page = (FrameLayout) hssv.getCurrentPage();
		// The page tag is a file path, so for .../model_1.png the base name is model_1.
		String base = new File(page.getTag().toString()).getName().replace(".png", "");
		// Child 1 of a page is its delete control.
		page.getChildAt(1).performClick();
		assertFalse(new File(dir, base + ".png").exists());
		assertFalse(new File(dir, base + ".dat").exists());
		// Only the other PNG is left in the folder.
		assertEquals(1, dir.list().length);
		assertEquals(1, hssv.getNumberOfPages());
		assertFalse(a.isFinishing());

		((FrameLayout) hssv.getCurrentPage()).getChildAt(1).performClick();
		assertEquals(0, hssv.getNumberOfPages());
		// Deleting the last page finishes the activity without a result intent.
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getResultIntent());

		// a folder without images closes at once
		tmp.newFile("model_3.dat");
		// Only a .dat remains, so there are no pages and the activity is already finishing after
		// setup.
		assertTrue(open(false, dir.getPath()).isFinishing());
	}
}
