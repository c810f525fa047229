package com.selverel.makeup.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.selverel.makeup.base.R;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.HashMap;

/**
 * The MemoryManager (libBase) class is designed to provide methods for manipulation of program memory in support of out of memory errors in our apps.
 */
public class MemoryManager {

	/** Log tag for MemoryManager */
	public static final String TAG = "MemoryManager";

	/** The various percentages of memory class dedicated to program elements */
	/** Note:  These are ratios for setting a size limit for a bitmap that will be ARGB 8888, that is: Alpha, Red, Green, Blue with 8 bits each */
	private static double photoPercentMem, photoThumbPercentMem, addonPercentMem;

	/** The scale for small icons */
	private static int scaleIconSmall;

	/** The scale for medium icons */
	private static int scaleIconMedium;

	/** The scale for large icons */
	private static int scaleIconLarge;

	/** The limit for fit-to-screen editor bitmaps */
	private static int fitScreenSize;

	/** The scale for hairstyle textures */
	private static int scaleHair;

	/** Whether or not we have detected a low memory situation */
	private static boolean isLowMemory;

	/** Number of guaranteed undos given our heap restrictions **/
	public static int undoStackSize;

	private static double mMemoryMultiplier;

	/**
	 * The static constructor, we determine memory values here depending on different defaults and runtime conditions
	 */
	static {
		// Runs once, on first use of the class. The tiers below are keyed on the memory class, and
		// only the smallest tier sets isLowMemory here.
		final int defMemory = DeviceInfo.getMemoryClass();
		final int maxMemory = DeviceInfo.getMaxMemory();

		int maxScreenSize = DeviceInfo.getLargestWidth();
		final int minScreenSize = DeviceInfo.getSmallestWidth();
		Log.d(TAG, "Default memory = " + defMemory);
		Log.d(TAG, "Max memory = " + maxMemory);
		Log.d(TAG, "Min screen size = " + minScreenSize);
		Log.d(TAG, "Max screen size = " + maxScreenSize);

		if (maxScreenSize < 320) {
			maxScreenSize = 320;
		}
		if (maxScreenSize < 240) {
			maxScreenSize = 240;
		}

		// only a percentage of memory is allowed for each context
		photoPercentMem = 0.2;
		photoThumbPercentMem = 0.025;
		addonPercentMem = 0.005;
		// this is the max number of pixels displayed for the biggest screen
		fitScreenSize = maxScreenSize;
		isLowMemory = false;
		if (defMemory <= 24) {
			scaleIconLarge = -2;
			scaleIconMedium = -2;
			scaleIconSmall = -1;
			scaleHair = -4;
			isLowMemory = true;
			undoStackSize = 3;
		}
		else if (defMemory <= 48) {
			scaleIconLarge = -1;
			scaleIconMedium = -1;
			scaleIconSmall = -1;
			scaleHair = -2;
			undoStackSize = 5;
		}
		else if (defMemory <= 64) {
			scaleIconLarge = -1;
			scaleIconMedium = -1;
			scaleIconSmall = -1;
			scaleHair = -2;
			undoStackSize = 10;
		}
		else {
			scaleIconLarge = -1;
			scaleIconMedium = -1;
			scaleIconSmall = -1;
			scaleHair = -1;
			undoStackSize = 20;
		}
		// for mid-range memory classes, trim further if the max memory is not much larger than the memory class
		if (defMemory > 24 && defMemory <= 64) {
			// E.g. memory class 48 with max 64: the extra 16 is below 24, so the percentages drop
			// by a quarter (photo 0.2 to 0.15) and fitScreenSize 1280 becomes 960, since *= on an
			// int truncates.
			final int extraMemory = maxMemory - defMemory;
			if (extraMemory < defMemory/2) {
				photoPercentMem *= 0.75;
				photoThumbPercentMem *= 0.75;
				addonPercentMem *= 0.75;
				scaleIconLarge = -2; // reduce interface icon size
				fitScreenSize *= 0.75; // reduce editor screen size
				// set low memory flag
				isLowMemory = true;
			}
		}
		// Stays 1 until loadMemoryMultiplier replaces it with the value derived from earlier runs.
		mMemoryMultiplier = 1;
	}

	protected static final String PREFS_NAME_MEMORY = "memory";
	protected static final String PREFS_MM_START 	= "mm_start";
	protected static final String PREFS_MM_END 		= "mm_end";
	protected static final String PREFS_MM_MAX 		= "mm_max";

	protected static SharedPreferences getPreference() {
		return AppKeys.getContext().getSharedPreferences(PREFS_NAME_MEMORY, Context.MODE_PRIVATE);
	}

	public static void recordMemoryMultiplier() {
		final SharedPreferences pref = getPreference();
		final SharedPreferences.Editor editor = pref.edit();
		// Doubles are stored as raw long bits because SharedPreferences has no double setter; this
		// keeps full precision, which putFloat would not.
		editor.putLong(PREFS_MM_END, Double.doubleToRawLongBits(mMemoryMultiplier));
		editor.commit();
	}

	public static void loadMemoryMultiplier() {
 		final SharedPreferences pref = getPreference();
 		// All three values default to 1.0 on the first run, which gives a new start of 1.0.
 		double max         = Double.longBitsToDouble(pref.getLong(PREFS_MM_MAX, Double.doubleToRawLongBits(1.0)));
		final double start = Double.longBitsToDouble(pref.getLong(PREFS_MM_START, Double.doubleToRawLongBits(1.0)));
		final double end   = Double.longBitsToDouble(pref.getLong(PREFS_MM_END, Double.doubleToRawLongBits(1.0)));

		final double maxStart;

		final double percent = 0.5;
		// multiplier was reduced during the last run: cap the max at the last start and bisect
		if (start>end) {
			// E.g. start 1.0 and end 0.81 after two reductions: max becomes 1.0 and the new start
			// 0.905.
			max = start;
			maxStart = (start+end)/2.0;
		}
		// otherwise, move up into the range between the last end and the max
		else {
			// E.g. end 0.9 and max 1.0 give 0.95, halfway back toward the max.
			maxStart = end+(max-end)*percent;
		}

		Log.d(TAG,"MemoryMultiplier: last start "+start+", last end "+end+", max "+max+", new start "+maxStart);

		// mm_end starts equal to the new start, so a run with no reduction leaves start == end and
		// the next load moves up; recordMemoryMultiplier lowers it when this run reduces.
		final SharedPreferences.Editor editor = pref.edit();
		editor.putLong(PREFS_MM_MAX, Double.doubleToRawLongBits(max));
		editor.putLong(PREFS_MM_START, Double.doubleToRawLongBits(maxStart));
		editor.putLong(PREFS_MM_END, Double.doubleToRawLongBits(maxStart));
		editor.commit();

		mMemoryMultiplier = maxStart;
	}

	/**
	 * Trigger the GC if in low memory situation
	 */
	public static void triggerGC() {
		// isLowMemory is set by the device tiers or by an out-of-memory report and is never
		// cleared, so once it is set every call collects.
		if (isLowMemory) {
			System.gc();
		}
	}

	public static double getMemoryMultiplier() {
		return mMemoryMultiplier;
	}

	public static void reduceForLowMemory() {
		// Each call takes 10% off, with a floor of 0.4: 1.0, 0.9, 0.81, and so on. The new value
		// is persisted at once as this run's end value.
		mMemoryMultiplier *= 0.9;
		if (mMemoryMultiplier<0.4) mMemoryMultiplier = 0.4;
		Log.d(TAG, "Memory Multiplier reduced: " + mMemoryMultiplier);
		recordMemoryMultiplier();
	}

	/**
	 * Error handler for out of memory errors
	 * @param silent  Set to true causes popup to not display
	 */
	public static void onOutOfMemoryDetected(boolean silent) {
		if (!silent) {
			DialogUtils.makeToast(R.string.toast_nomem_message);
		}
		Log.e(TAG, "Out of memory detected.");
		// Marks low memory for the rest of the process, so triggerGC collects from now on.
		isLowMemory = true;
		System.gc();
		// report to Flurry
		MemoryManager.flurryTrackingOfOutOfMemory(DeviceInfo.getMemoryClass(), DeviceInfo.getMaxMemory());
	}

	public static void flurryTrackingOfOutOfMemory(int clsm, int maxm) {
		final HashMap<String, String> map = new HashMap<String, String>();

		map.put("class", ""+clsm);
		// E.g. class 48 with max 64 sends class "48" and combo "48/64".
		map.put("combo", clsm+"/"+maxm);

		FlurryAgent.logEvent("device_out_of_memory", map);
	}

	public static int getPixelCountForPhoto() {
		// The multiplier is applied twice here, so 0.9 gives 0.2 × 0.81 = 0.162. The thumb and
		// addon budgets below scale linearly.
		final double percent = photoPercentMem * mMemoryMultiplier * mMemoryMultiplier;
		return BitmapUtils.getPixelCountFromPercentMemClass(percent, Bitmap.Config.ARGB_8888);
	}

	public static int getPixelCountForPhotoThumb() {
		final double percent = photoThumbPercentMem * mMemoryMultiplier;
		return BitmapUtils.getPixelCountFromPercentMemClass(percent, Bitmap.Config.ARGB_8888);
	}

	public static int getPixelCountForAddon() {
		final double percent = addonPercentMem * mMemoryMultiplier;
		return BitmapUtils.getPixelCountFromPercentMemClass(percent, Bitmap.Config.ARGB_8888);
	}

	public static int getPixelCountForFitScreen() {
		// Truncated to int, e.g. 960 × 0.9 = 864.
		final int size = (int) (fitScreenSize * mMemoryMultiplier);
		return BitmapUtils.getPixelCountFromSize(size, DeviceInfo.getMemoryClass());
	}

	public static int getPixelCountForHair() {
		// Returns the scale setting, not a pixel count. Below a multiplier of 0.5 it is doubled,
		// e.g. -2 becomes -4.
		int scale = scaleHair;
		if (mMemoryMultiplier < 0.5) {
			scale *= 2;
		}
		return scale;
	}

	public static int getPixelCountForLargeIcon() {
		int scale = scaleIconLarge;
		// Only -1 is doubled, to -2; a setting already at -2 is kept.
		if (mMemoryMultiplier < 0.5 && scale == -1) {
			scale *= 2;
		}
		return scale;
	}

	public static int getPixelCountForMediumIcon() {
		int scale = scaleIconMedium;
		if (mMemoryMultiplier < 0.5 && scale == -1) {
			scale *= 2;
		}
		return scale;
	}

	public static int getPixelCountForSmallIcon() {
		// The small-icon scale ignores the multiplier.
		return scaleIconSmall;
	}

	public static String getMemoryInfo() {
		return "Memory: "+DeviceInfo.getMemoryClass()+" / "+DeviceInfo.getMaxMemory()+". mm = "+mMemoryMultiplier;
	}

	/**
	 * Debugging function, generate a size report for the Bitmap
	 *
	 * @param bitmap  the Bitmap to report against
	 * @param name    the name you wish to print as under observation.
	 */
	public static void printBitmapInfo(Bitmap bitmap, String name) {
		final long bytesAllocated = bitmap.getRowBytes() * bitmap.getHeight();
		Log.d(TAG, "Bitmap (" + name + ") config: " + bitmap.getConfig() + " size: " + bitmap.getWidth() + " x " + bitmap.getHeight() + " = " + DeviceInfo.formatSize(bytesAllocated));
	}

	/**
	 * Debugging function, generate a size report for the String
	 *
	 * @param s      the String to report against
	 * @param name   the name you wish to print as under observation.
	 */
	public static void printStringInfo(String s, String name) {
		Log.d(TAG, "String (" + name + ") size: " + DeviceInfo.formatSize(s.length()));
	}

}
