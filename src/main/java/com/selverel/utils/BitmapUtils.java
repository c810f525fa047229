/*
 * Every decode makes two passes over a ReopenableStream. A bounds-only pass reads the size;
 * getSampleSize turns that size and the pixel count into a sample size; a second open decodes the
 * pixels. A final scale-down follows when a positive budget is still exceeded. The string
 * overloads only choose between the asset and file streams, and the remaining helpers derive
 * budgets from the device memory class or create bitmaps.
 */
package com.selverel.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding within a pixel budget ("WPC": with pixel count). A positive pixel count is the
 * most pixels the result may have; a negative one, -n, decodes at 1/n of the original size
 * (-1 is full size). Names starting with "asset://" are asset paths.
 */
public class BitmapUtils {

	public static final String ASSET_SCHEME = "asset://";

	/** A source that can be opened more than once: once for the bounds, once for the pixels. */
	public static abstract class ReopenableStream {
		/**
		 * Each call must return a fresh stream positioned at the start, since each pass reads its
		 * stream and closes it.
		 */
		public abstract InputStream open() throws IOException;
	}

	/** A file opened each time it is read. */
	public static class FileReopenableStream extends ReopenableStream {
		private final String mPath;

		public FileReopenableStream(String path) {
			mPath = path;
		}

		@Override
		public InputStream open() throws IOException {
			return new FileInputStream(mPath);
		}
	}

	private static class AssetReopenableStream extends ReopenableStream {
		private final AssetManager mAssets;
		private final String mName;

		AssetReopenableStream(AssetManager am, String name) {
			mAssets = am;
			// The name is stored without the scheme, so the prefixed and bare names open the same
			// asset.
			mName = stripAssetScheme(name);
		}

		@Override
		public InputStream open() throws IOException {
			return mAssets.open(mName);
		}
	}

	/** "asset://Models/a.jpg" gives the asset path "Models/a.jpg"; a name without the scheme stays. */
	public static String stripAssetScheme(String name) {
		return name.startsWith(ASSET_SCHEME) ? name.substring(ASSET_SCHEME.length()) : name;
	}

	/**
	 * Decodes the stream within the pixel count. A null config keeps the decoder's default.
	 * @return the bitmap, or null when the data is no image
	 */
	public static Bitmap decodeWPC(ReopenableStream s, Bitmap.Config cfg, int pixelCount) throws IOException {
		final BitmapFactory.Options opts = decodeBounds(s);
		// A width or height of 0 or less means the bounds pass found no image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		final int w = opts.outWidth, h = opts.outHeight;
		// The same options object carries the size into the second pass, so the bounds-only flag
		// must be cleared or no pixels are decoded.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = getSampleSize(w, h, pixelCount);
		if (cfg != null) opts.inPreferredConfig = cfg;
		Bitmap bmp;
		// The first stream is already closed, so the source is opened again.
		final InputStream in = s.open();
		try {
			bmp = BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		// The product is taken as a long so that large sizes cannot overflow an int.
		if (bmp != null && pixelCount > 0 && (long) bmp.getWidth() * bmp.getHeight() > pixelCount) {
			// the sample size is a power of two the decoder may round, so scale down the rest
			final double f = Math.sqrt(pixelCount / ((double) bmp.getWidth() * bmp.getHeight()));
			final Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * f)), Math.max(1, (int) (bmp.getHeight() * f)), true);
			// createScaledBitmap may return the same bitmap, so the original is recycled only when
			// a new one has replaced it.
			if (scaled != bmp) bmp.recycle();
			bmp = scaled;
		}
		return bmp;
	}

	/** Decodes an asset ("asset://name") or a file path. */
	public static Bitmap decodeWPC(String path, Bitmap.Config cfg, int pixelCount) throws IOException {
		// Only the prefix decides; any other string is read as a file path.
		if (path.startsWith(ASSET_SCHEME)) return decodeAssetWPC(path, cfg, pixelCount);
		return decodeFileWPC(path, cfg, pixelCount);
	}

	public static Bitmap decodeAssetWPC(AssetManager am, String name, Bitmap.Config cfg, int pixelCount) throws IOException {
		return decodeWPC(new AssetReopenableStream(am, name), cfg, pixelCount);
	}

	public static Bitmap decodeAssetWPC(String name, Bitmap.Config cfg, int pixelCount) throws IOException {
		return decodeAssetWPC(AppKeys.getAssetManager(), name, cfg, pixelCount);
	}

	public static Bitmap decodeFileWPC(String path, Bitmap.Config cfg, int pixelCount) throws IOException {
		return decodeWPC(new FileReopenableStream(path), cfg, pixelCount);
	}

	/** Reads the size of an asset image into outWidth/outHeight; throws when it is no image. */
	public static BitmapFactory.Options decodeBoundsFromAsset(AssetManager am, String name) {
		try {
			// Unlike decodeWPC, these methods throw unchecked exceptions instead of returning null
			// or throwing IOException.
			return checkBounds(decodeBounds(new AssetReopenableStream(am, name)), name);
		} catch (IOException e) {
			throw new RuntimeException("Could not read asset: " + name, e);
		}
	}

	public static BitmapFactory.Options decodeBoundsFromFile(String path) {
		try {
			return checkBounds(decodeBounds(new FileReopenableStream(path)), path);
		} catch (IOException e) {
			throw new RuntimeException("Could not read file: " + path, e);
		}
	}

	private static BitmapFactory.Options decodeBounds(ReopenableStream s) throws IOException {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the size is read; no pixel memory is allocated in this pass.
		opts.inJustDecodeBounds = true;
		final InputStream in = s.open();
		try {
			BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
		return opts;
	}

	private static BitmapFactory.Options checkBounds(BitmapFactory.Options opts, String name) {
		if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new RuntimeException("Not an image: " + name);
		return opts;
	}

	/** The decoder's sample size: the smallest power of two that fits a positive pixel count, or n for -n. */
	private static int getSampleSize(int w, int h, int pixelCount) {
		// A zero or negative count gives its magnitude, at least 1: both -1 and 0 give full size,
		// and -3 gives 3.
		if (pixelCount <= 0) return Math.max(1, -pixelCount);
		int sample = 1;
		while ((long) (w / sample) * (h / sample) > pixelCount) sample *= 2;
		return sample;
	}

	/** Bitmap.createBitmap with one retry after a collection; throws OutOfMemoryError, never returns null. */
	public static Bitmap createBitmap(int w, int h, Bitmap.Config cfg) {
		try {
			return Bitmap.createBitmap(w, h, cfg);
		} catch (OutOfMemoryError e) {
			System.gc();
			return Bitmap.createBitmap(w, h, cfg);
		}
	}

	/** The decode budget when a caller has none: a fifth of the memory class in ARGB_8888 pixels. */
	public static int getDefaultMaxPixelCount() {
		return getPixelCountFromPercentMemClass(0.2, Bitmap.Config.ARGB_8888);
	}

	/** The pixels of that config filling the fraction of the memory class, e.g. 0.2 of 48 MB at 4 bytes is 2516582. */
	public static int getPixelCountFromPercentMemClass(double fraction, Bitmap.Config cfg) {
		return (int) (fraction * DeviceInfo.getMemoryClass() * 1024 * 1024 / getBytesPerPixel(cfg));
	}

	/** A square of the side in pixels, at most a quarter of the memory class in ARGB_8888 pixels. */
	public static int getPixelCountFromSize(int sidePx, int memoryClassMB) {
		// A quarter of the memory in 4-byte pixels: 48 MB gives 48 * 1048576 / 16 = 3,145,728, so
		// a 2000 px side (4,000,000 pixels) is capped there.
		final long max = memoryClassMB * 1024L * 1024L / 4 / 4;
		// The side is squared as a long, so large sides cannot overflow before the cap is applied.
		return (int) Math.min((long) sidePx * sidePx, max);
	}

	private static int getBytesPerPixel(Bitmap.Config cfg) {
		if (cfg == Bitmap.Config.ALPHA_8) return 1;
		if (cfg == Bitmap.Config.RGB_565 || cfg == Bitmap.Config.ARGB_4444) return 2;
		if (cfg == Bitmap.Config.RGBA_F16) return 8;
		// Any other config, including null, counts as 4 bytes per pixel.
		return 4;
	}
}
