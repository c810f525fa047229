/*
 * Robolectric tests of filename handling, bitmap decoding limits, clamping and Graph speed,
 * face-box stretching, and the deflate round trip. They use the app's assets and the folders
 * FilePaths returns. Each test creates the files it needs, so listing and numbering see only those
 * files.
 */
package com.selverel.makeup.base;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selverel.makeup.base.common.CompressionUtils;
import com.selverel.math.Graph;
import com.selverel.math.MFRect;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.FilePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/** The rules of the foundation classes that the callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationUtilsTest {

	/**
	 * The tests below expect this asset to decode as 96 pixels on each side.
	 */
	private static final String STAR = "asset://Layout/storestar.png";

	@Test
	public void savedPhotosAreListedAndNumbered() throws Exception {
		final File dir = new File(FilePaths.getDefaultSaveDirectory(), "user_photos");
		// mkdir must succeed, so the folder must not exist before this test.
		assertTrue(dir.mkdir());
		for (String n : new String[] { "model_1.png", "model_1.dat", "model_2.JPG", "model_4.dat" }) {
			assertTrue(new File(dir, n).createNewFile());
		}
		// The .dat files are filtered out, and model_2.JPG passes because its extension is
		// lowercased before matching.
		final File[] images = dir.listFiles(new FilePaths.ImageFilter());
		Arrays.sort(images);
		assertEquals("[model_1.png, model_2.JPG]", Arrays.toString(Arrays.stream(images).map(File::getName).toArray()));
		// Counting the .dat files, model_1, model_2 and model_4 are taken, so the first free
		// number is 3.
		assertEquals("model_3", FilePaths.getNextAvailableFilename(dir, "model"));
		// The dot in Models.v2 belongs to a folder name, so only .jpg is removed.
		assertEquals("asset://Models.v2/model3", FilePaths.removeExtension("asset://Models.v2/model3.jpg"));
		assertEquals("/data/a.b/model_1", FilePaths.removeExtension("/data/a.b/model_1"));
		assertEquals("model3.jpg", FilePaths.getBaseName("asset://Models/model3.jpg"));
	}

	@Test
	public void decodesStayWithinTheirPixelCount() throws Exception {
		assertEquals(96, BitmapUtils.decodeBoundsFromAsset(AppKeys.getAssetManager(), STAR).outWidth);
		// a positive count is a maximum number of pixels
		final Bitmap capped = BitmapUtils.decodeAssetWPC(STAR, Bitmap.Config.ARGB_8888, 600);
		// The star has 9216 pixels. The width bound of 12 rules out shrinking much further than
		// the 600-pixel limit needs.
		assertTrue(capped.getWidth() * capped.getHeight() <= 600 && capped.getWidth() >= 12);
		// -n decodes at 1/n of the size
		assertEquals(24, BitmapUtils.decodeWPC(STAR, null, -4).getHeight());
		final File file = new File(FilePaths.getCacheDir(), "star.png");
		try (InputStream in = AppKeys.getAssetManager().open("Layout/storestar.png");
				FileOutputStream out = new FileOutputStream(file)) {
			// Copies the asset into a real file so that the file-based decode can be tested.
			in.transferTo(out);
		}
		assertEquals(96, BitmapUtils.decodeBoundsFromFile(file.getPath()).outHeight);
		try {
			// A missing file is expected to throw a RuntimeException instead of returning empty
			// bounds.
			BitmapUtils.decodeBoundsFromFile(new File(file.getParent(), "none.png").getPath());
			fail("a missing file has no bounds");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void clampTakesBoundsInEitherOrderAndSpeedNeedsTimeApart() {
		// The bounds are given high first, and clamp still keeps 5 at 3 and raises 0 to 1.
		assertEquals(3, NumberUtils.clamp(5, 3, 1), 0);
		assertEquals(1, NumberUtils.clamp(0, 3, 1), 0);
		assertEquals(2, NumberUtils.clamp(2, 3, 1), 0);
		final Graph g = new Graph();
		g.add(100, -50);
		assertEquals(0, g.getAverageSpeedAllTime(), 0);
		// Taking the first argument as time: two samples at 100 give no speed, and once 110
		// arrives, (0 - -50) / (110 - 100) = 5.
		g.add(100, -20);
		assertEquals(0, g.getAverageSpeedAllTime(), 0);
		g.add(110, 0);
		assertEquals(5, g.getAverageSpeedAllTime(), 1e-9);
		assertEquals(0, g.getY(-1), 0);
		assertEquals(-20, g.getY(1), 0);
	}

	@Test
	public void faceBoxStretchesWithinTheBitmap() {
		// The six floats make the points (20,30), (60,10) and (40,50), whose bounds are left 20,
		// top 10, right 60 and bottom 50.
		final MFRect r = new MFRect(Vector2D.toVector2Ds(new float[] { 20, 30, 60, 10, 40, 50 }));
		// 0.5 of the 40 px width is 20 and 1 of the 40 px height is 40. Growth past 0 and past 80
		// is cut off, matching the 100x80 limits passed last.
		r.stretchBy(0.5f, 1f, 0.5f, 1f, 100, 80);
		// left 20 - 20, top 10 - 40 -> 0, right 60 + 20, bottom 50 + 40 -> 80
		final Rect out = new Rect();
		r.convertTo(out);
		assertEquals(new Rect(0, 0, 80, 80), out);
	}

	@Test
	public void compressionRoundTripsAndRejectsBrokenData() {
		final byte[] raw = new byte[40000];
		// Runs of 100 equal bytes compress well, so the packed size is expected to fall below a
		// tenth of the raw size.
		for (int i = 0; i < raw.length; i++) raw[i] = (byte) (i / 100);
		final byte[] packed = CompressionUtils.deflate(raw);
		assertTrue(packed.length < raw.length / 10);
		assertArrayEquals(raw, CompressionUtils.inflate(packed));
		try {
			// Half a stream can never finish, and inflate is expected to report that as
			// IllegalArgumentException.
			CompressionUtils.inflate(Arrays.copyOf(packed, packed.length / 2));
			fail("truncated data must not inflate");
		} catch (IllegalArgumentException expected) {
		}
	}
}
