/*
 * Forwards each lifecycle callback to its SignalManager so helper objects can react without
 * subclassing. Start and resume signals go out after super, while pause, stop and destroy go out
 * before super, so listeners see the activity fully started, and still intact while it is being
 * torn down.
 */
package com.selverel.libs.signal;

import android.app.Activity;
import android.content.Intent;

/**
 * An Activity that sends its lifecycle calls and activity results as signals, named after the
 * method ("onPause", "onActivityResult", ...). "onActivityResult" carries the request code,
 * the result code and the Intent.
 */
public class SignalActivity extends Activity {

	/**
	 * The activity is the signaler, so listeners receive it as the first argument.
	 */
	private final SignalManager mSignals = new SignalManager(this);

	public SignalManager getSignals() {
		return mSignals;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSignals.signal("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSignals.signal("onResume");
	}

	@Override
	protected void onPause() {
		mSignals.signal("onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		mSignals.signal("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mSignals.signal("onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two ints arrive boxed as Integers; listeners can read them with SignalManager.toInt.
		mSignals.signal("onActivityResult", requestCode, resultCode, data);
	}
}
