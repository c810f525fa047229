/*
 * Stores a launch count and a done flag in a private preferences file. appLaunched adds one per
 * call. askRateApp shows the dialog while the flag is unset and the count is at least 5. "Rate
 * now" and "never" set the flag, and "later" zeroes the count, so the next prompt comes five
 * launches later. All writes use apply, which saves to disk in the background.
 */
package com.selverel.libs.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.selverel.utils.AppKeys;
import com.selverel.utils.R;

/**
 * Asks the user to rate the app in its store. appLaunched counts launches; askRateApp shows the
 * prompt once LAUNCHES_UNTIL_PROMPT launches have passed since the start or the last "later".
 * "Rate now" opens the store and "never" stops the asking.
 */
public class AppRater {

	private static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final String PREFS = "apprater";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_DONE = "dont_show_again";

	/**
	 * Used only for the preferences; the dialog uses the Context passed to showRateApp, which must
	 * be able to show a window, such as an activity.
	 */
	private final Context mContext;

	public AppRater(Context context) {
		mContext = context;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void appLaunched() {
		SharedPreferences p = prefs();
		// The read and the write are separate steps, so calls from two threads at once can lose a
		// count.
		p.edit().putInt(KEY_LAUNCHES, p.getInt(KEY_LAUNCHES, 0) + 1).apply();
	}

	public void askRateApp() {
		SharedPreferences p = prefs();
		// The count keeps growing past 5, so every later call shows the dialog again until a
		// button changes the state; closing it without a button changes nothing.
		if (!p.getBoolean(KEY_DONE, false) && p.getInt(KEY_LAUNCHES, 0) >= LAUNCHES_UNTIL_PROMPT) {
			showRateApp(mContext);
		}
	}

	/** Shows the rate dialog whatever the counts. */
	public void showRateApp(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_rate_title)
				.setMessage(R.string.dialog_rate_message)
				.setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before the store opens, so the user is not asked again
						// whatever happens there.
						prefs().edit().putBoolean(KEY_DONE, true).apply();
						AppKeys.gotoAppStore(context, context.getPackageName());
					}
				})
				.setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs().edit().putInt(KEY_LAUNCHES, 0).apply();
					}
				})
				.setNegativeButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs().edit().putBoolean(KEY_DONE, true).apply();
					}
				})
				.show();
	}
}
