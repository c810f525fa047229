package com.selverel.libs.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	private static Handler sMainHandler;

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** A Handler on the main looper, for posting work to the UI thread. */
	public static synchronized Handler getMainHandler() {
		if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}
