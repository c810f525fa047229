/*
 * init builds the Flurry agent with the API key and the AppKeys context. Each instance subscribes
 * to its activity's signals and maps "onStart" and "onStop" to session start and end, so a session
 * covers the time the activity is started.
 */
package com.selverel.libs.flurry;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.utils.AppKeys;

/**
 * Starts the Flurry analytics agent. An instance made for an activity starts a Flurry session
 * when the activity starts and ends it when the activity stops.
 */
public class Flurry implements SignalManager.SignalListener {

	private final SignalActivity mActivity;

	public Flurry(SignalActivity activity) {
		mActivity = activity;
		// Registration happens here, so create the instance before onStart to catch the first
		// start; nothing unregisters it.
		activity.getSignals().registerAll(this);
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalID, Object[] params) {
		// Signal ids are compared as strings with equals, matching the names SignalActivity sends.
		if ("onStart".equals(signalID)) {
			FlurryAgent.onStartSession(mActivity);
		} else if ("onStop".equals(signalID)) {
			FlurryAgent.onEndSession(mActivity);
		}
	}

	/** Starts FlurryAgent with the app's key; needs the AppKeys context. */
	public static void init(String apiKey) {
		new FlurryAgent.Builder().build(AppKeys.getContext(), apiKey);
	}
}
