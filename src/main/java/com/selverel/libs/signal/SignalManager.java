/*
 * Keeps an ordered list of listeners and calls each with the signaler, the signal id and the
 * parameters. There is no filtering per signal: every listener sees every signal and checks the id
 * itself.
 */
package com.selverel.libs.signal;

import java.util.ArrayList;

/**
 * Passes named signals (such as an activity's lifecycle calls) to every registered listener, in
 * the order they registered.
 */
public class SignalManager {

	public interface SignalListener {
		void onSignal(Object signaler, Comparable<?> signalID, Object[] params);
	}

	private final Object mSignaler;
	private final ArrayList<SignalListener> mListeners = new ArrayList<SignalListener>();

	public SignalManager(Object signaler) {
		mSignaler = signaler;
	}

	/** Subscribes the listener to every signal. */
	public void registerAll(SignalListener listener) {
		// A listener registered twice is called twice for each signal.
		mListeners.add(listener);
	}

	public void signal(Comparable<?> signalID, Object... params) {
		// A copy, so a listener may register another one while being called.
		for (SignalListener l : new ArrayList<SignalListener>(mListeners)) {
			l.onSignal(mSignaler, signalID, params);
		}
	}

	public static int toInt(Object param) {
		// Throws ClassCastException for a non-Number and NullPointerException for null.
		return ((Number) param).intValue();
	}
}
