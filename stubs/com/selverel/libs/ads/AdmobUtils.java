/*
 * setupBannerAd ignores both arguments.
 */
package com.selverel.libs.ads;

import android.app.Activity;

/**
 * Stand-in for the AdMob banner service: no ad network is reached and no banner is shown; the
 * banner container stays empty.
 */
public class AdmobUtils {
	public static void setupBannerAd(Activity activity, int containerViewId) {
	}
}
