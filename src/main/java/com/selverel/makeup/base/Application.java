/*
 * Runs the app-wide set-up once per process: ACRA crash reporting, the AppKeys context, and the
 * LayoutSizes calculation.
 */
package com.selverel.makeup.base;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.utils.AppKeys;

/**
 * Base of the app's Application: crash reports, the AppKeys context and the layout sizes. It reads
 * no AppKeys key, since the app sets those after this onCreate.
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.TOAST, resToastText = R.string.has_crashed, forceCloseDialogAfterToast = true)
public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ACRA starts first so that a crash in any later step is reported with the toast.
		ACRA.init(this);
		AppKeys.init(this);
		// DeviceInfo reads the display and memory through the AppKeys context, so it is ready now.
		LayoutSizes.calculateSizes();
	}
}
