/*
 * Static helpers that report screen size and density, memory limits, free external storage,
 * connectivity, API level and whether there is a front camera. The context-based methods fetch the
 * application context from AppKeys on each call and cache nothing. AppKeys must hold a usable
 * context before any of them run. The dp, pixel and centimetre conversions all start from the same
 * DisplayMetrics, so they agree with each other.
 */
package com.selverel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Screen, memory, storage and network facts, read through the AppKeys context. Screen values are
 * in pixels, memory in MB.
 */
public class DeviceInfo {

	private static DisplayMetrics metrics() {
		// Read again on every call; no copy is kept here.
		return AppKeys.getContext().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/** Pixels per centimetre. */
	public static double ppc() {
		// densityDpi is dots per inch, and an inch is 2.54 cm, so 160 dpi gives about 63 px per
		// cm.
		return metrics().densityDpi / 2.54;
	}

	public static int dpToPixels(int dp) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
		return (int) (dp * metrics().density + 0.5f);
	}

	public static double pixelsToCm(double px) {
		// Uses the dpi-based ppc, not density, so 126 px at 160 dpi comes to about 2 cm.
		return px / ppc();
	}

	/** The heap limit Android gives a normal app, in MB. */
	public static int getMemoryClass() {
		return ((ActivityManager) AppKeys.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	/** The heap limit of this VM, in MB. */
	public static int getMaxMemory() {
		// maxMemory is in bytes, and the integer division drops any partial MB.
		return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}

	public static int getLargestWidth() {
		// Independent of orientation: this is the longer side, and getSmallestWidth gives the
		// shorter one.
		return Math.max(getScreenWidth(), getScreenHeight());
	}

	public static int getSmallestWidth() {
		return Math.min(getScreenWidth(), getScreenHeight());
	}

	/** E.g. 1536 gives "1.5 KB". */
	public static String formatSize(long bytes) {
		// Below 1024 bytes the whole count is shown, with no decimal.
		if (bytes < 1024) return bytes + " B";
		final String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes / 1024.0;
		int unit = 0;
		// Divides by 1024 until the value is under 1024 or the unit is TB, so larger sizes stay in
		// TB. For example, 5,000,000 bytes is 4882.8 KB and then 4.8 MB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// Locale.US keeps a dot as the decimal mark whatever the device locale is.
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	@SuppressWarnings("deprecation")
	public static boolean isInternetConnected() {
		final ConnectivityManager cm = (ConnectivityManager) AppKeys.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no active network. A network that is still
		// connecting counts as not connected.
		return info != null && info.isConnected();
	}

	/** Free bytes on the external storage. */
	public static long getAvailableExternalMemorySize() {
		// StatFs is built on each call, so the figure is current when it is read.
		final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/** Whether a front camera exists: the camera view is used as a mirror. */
	public static boolean supportsCamera() {
		return AppKeys.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}
}
