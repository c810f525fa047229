/*
 * init ignores the activity and returns a new instance.
 */
package com.selverel.libs.nativelink;

import android.app.Activity;

/**
 * Stand-in for the native image library's loader: no native library exists here, so it loads
 * nothing. The image work runs in Java.
 */
public class JNIHelper {
	public static JNIHelper init(Activity activity) {
		return new JNIHelper();
	}
}
