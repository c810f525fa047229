package com.selverel.libs.flurry;

import com.flurry.android.FlurryAgent;
import com.selverel.utils.AppKeys;

/**
 * Starts the Flurry analytics agent.
 */
public class Flurry {

	/** Starts FlurryAgent with the app's key; needs the AppKeys context. */
	public static void init(String apiKey) {
		new FlurryAgent.Builder().build(AppKeys.getContext(), apiKey);
	}
}
