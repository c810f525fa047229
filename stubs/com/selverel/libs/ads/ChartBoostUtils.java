/*
 * tryOnBackPressed always returns false; the other methods have empty bodies.
 */
package com.selverel.libs.ads;

import android.app.Activity;

/**
 * Stand-in for the Chartboost interstitial service: no ad network is reached, no ad is ever
 * shown, so no ad takes a back press.
 */
public class ChartBoostUtils {
	public static void setupAd(Activity activity) {
	}

	public static void registerLocation(String location) {
	}

	public static void showAd(String location) {
	}

	public static boolean tryOnBackPressed() {
		return false;
	}
}
