/*
 * Shows toasts and AlertDialogs for the common cases. Toasts use the AppKeys application context,
 * so any thread can ask for one. Dialogs are built on the Activity passed in because they attach
 * to its window. Buttons given a null listener close the dialog and do nothing else.
 */
package com.selverel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selverel.libs.utils.ThreadUtils;

/**
 * Toasts and simple dialogs. Dialogs return at once; their buttons act later.
 */
public class DialogUtils {

	public static void makeToast(int stringResId) {
		// The string is resolved on the calling thread, before any posting happens.
		makeToast(AppKeys.getContext().getString(stringResId));
	}

	/** Shows a short toast; from another thread it is posted to the main thread. */
	public static void makeToast(final String text) {
		final Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppKeys.getContext(), text, Toast.LENGTH_SHORT).show();
			}
		};
		// When ThreadUtils.isUIThread() is false, the toast is posted through the main handler and
		// appears after this method has returned.
		if (ThreadUtils.isUIThread()) show.run();
		else ThreadUtils.getMainHandler().post(show);
	}

	/** A titled message with one OK button that closes it. */
	public static void showOk(Activity a, int titleResId, int messageResId) {
		new AlertDialog.Builder(a)
			.setTitle(titleResId)
			.setMessage(messageResId)
			.setPositiveButton(R.string.ok, null)
			.show();
	}

	/** A message whose positive button runs the listener; the negative one only closes it. */
	public static void showAlert(Activity a, String message, String positiveText, String negativeText, DialogInterface.OnClickListener onPositive) {
		new AlertDialog.Builder(a)
			.setMessage(message)
			.setPositiveButton(positiveText, onPositive)
			.setNegativeButton(negativeText, null)
			.show();
	}

	/** Asks whether to leave; yes finishes the activity. */
	public static void askExit(final Activity a) {
		new AlertDialog.Builder(a)
			.setMessage(R.string.dialog_exit_app_message)
			.setPositiveButton(R.string.dialog_exit_app_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// finish() runs only when the yes button is clicked, not when the dialog is
					// built.
					a.finish();
				}
			})
			.setNegativeButton(R.string.dialog_exit_app_no, null)
			.show();
	}
}
