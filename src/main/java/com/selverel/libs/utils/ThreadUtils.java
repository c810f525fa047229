/*
 * Tells whether the current thread is the main thread and gives a Handler for posting work to it.
 */
package com.selverel.libs.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** A Handler on the main looper, for posting work to the UI thread. */
	public static Handler getMainHandler() {
		// A new Handler on each call; callers need not keep it.
		return new Handler(Looper.getMainLooper());
	}
}
