/*
 * A lazily created singleton holds keys that the app fills in, while the static methods use a
 * context stored by init. Every static method that reads sContext needs init to have run first.
 * Store links take their form from appStore, trying the store app first and a web page second.
 */
package com.selverel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

/**
 * Process-wide app keys and the application context. The base Application sets the context;
 * the app's own Application fills in the keys.
 */
public class AppKeys {

	/** The store the app was published in; it decides which store links open. */
	public enum AppStore { GooglePlay, Samsung }

	private static AppKeys sShared;

	private static Context sContext;

	public String flurryId;

	public String[] admobBannerIds;

	public String chartboostId;

	public String chartboostSignature;

	/** Null until the app sets it; then treated as Google Play. */
	public AppStore appStore;

	/** Base URL of the product sync and face detect server, ending in '/'; null means no server. */
	public String serverUrl;

	public static synchronized AppKeys getShared() {
		// Created on first use under the class lock, so all callers share one instance.
		if (sShared == null) sShared = new AppKeys();
		return sShared;
	}

	/** Called by the base Application before anything reads the context. */
	public static void init(Context context) {
		// The application context is kept so that a static field does not hold on to an Activity.
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	public static AssetManager getAssetManager() {
		return sContext.getAssets();
	}

	/** Web page of this app in its store. */
	public static String getAppDetailsWebsite() {
		return getWebsite(sContext.getPackageName());
	}

	private static String getWebsite(String packageName) {
		// Only AppStore.Samsung chooses the other page; both null and GooglePlay give the Google
		// Play page.
		if (getShared().appStore == AppStore.Samsung) {
			return "http://apps.samsung.com/appquery/appDetail.as?appId=" + packageName;
		}
		return "https://play.google.com/store/apps/details?id=" + packageName;
	}

	/** Opens the store page of the package in the store app, or in the browser when there is none. */
	public static void gotoAppStore(Context ctx, String packageName) {
		final String uri = getShared().appStore == AppStore.Samsung
				? "samsungapps://ProductDetail/" + packageName
				: "market://details?id=" + packageName;
		// FLAG_ACTIVITY_NEW_TASK lets ctx be a non-Activity context, such as the application
		// context.
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			// Reached when no installed app handles the store scheme, so the web page is opened
			// instead.
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getWebsite(packageName))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed.
			sContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Starts the installed app of that package; does nothing when it has no launch activity. */
	public static void startPackage(String packageName) {
		final Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for a package that has no launch activity or is
		// not installed.
		if (intent == null) return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(intent);
	}
}
