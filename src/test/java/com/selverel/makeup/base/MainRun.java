package com.selverel.makeup.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selverel.makeup.base.widgets.wheelmenu.WheelMenu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main screen as a device would: the host draws no frames, so these helpers draw the
 * window and let the main looper run until the app reaches the state asked for.
 */
final class MainRun {

	/** Starts the app through its launcher activity and waits out the splash and the product load. */
	static VirtualMakeoverActivity start() {
		return ready(Robolectric.buildActivity(VirtualMakeoverActivity.class).setup().get());
	}

	static VirtualMakeoverActivity ready(final VirtualMakeoverActivity a) {
		until(a, () -> a.mActivityReady && a.mDatabaseReady && !a.mLoadingView.isLoading()
				&& a.mLogoView.getParent() == null);
		return a;
	}

	/** Draws frames and runs the looper until done holds (20 s at most). */
	static void until(Activity a, BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			frame(a);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			SystemClock.sleep(0);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("the app did not get there", done.getAsBoolean());
	}

	/** One frame of the window, as the screen shows it. */
	static Bitmap frame(Activity a) {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	/** A tap on slot index of a quarter wheel split into n slots (the wheel's corner is its centre). */
	static void tapWheel(Activity act, int id, int index, int n) {
		tapWheel(act.findViewById(id), (index + 0.5) / n);
	}

	/** A tap at fraction f of the quarter wheel's arc, from its left end (0) to its top (1). */
	static void tapWheel(View wheel, double f) {
		double a = Math.PI + f * Math.PI / 2;
		double r = 0.85 * Math.min(wheel.getWidth(), wheel.getHeight());
		float x = (float) (wheel.getWidth() + Math.cos(a) * r);
		float y = (float) (wheel.getHeight() + Math.sin(a) * r);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many slots the category's product wheel holds (the finder or reset slot included). */
	static int wheelSize(VirtualMakeoverActivity a, int category) {
		int[] ids = { R.id.wheel_color_shadows, R.id.wheel_color_liners, R.id.wheel_color_mascara,
				R.id.wheel_color_brows, R.id.wheel_color_lipstick, R.id.wheel_color_lip_gloss,
				R.id.wheel_color_lip_liner, R.id.wheel_color_foundation, R.id.wheel_color_concealer,
				R.id.wheel_color_blush };
		try {
			Field f = WheelMenu.class.getDeclaredField("mOptions");
			f.setAccessible(true);
			return ((Object[]) f.get(a.findViewById(ids[category]))).length;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Main wheel, Lips, Lipstick: the lipstick products' wheel. */
	static void openLipsticks(VirtualMakeoverActivity a) {
		tapWheel(a, R.id.wheel_main_menu, 1, 3);
		tapWheel(a, R.id.wheel_lips_menu, 0, 3);
	}

	/** Taps product slot i (from 1) of the open lipstick wheel and waits for the drawing. */
	static void lipstick(final VirtualMakeoverActivity a, int i) {
		tapWheel(a, R.id.wheel_color_lipstick, i, 8);
		until(a, () -> !a.mLoadingView.isLoading());
	}

	static Bitmap processed(VirtualMakeoverActivity a) {
		Bitmap b = a.mImageProcessor.mImageData.getProcessedImage();
		return b.copy(b.getConfig(), false);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the row with this label in the latest list dialog. */
	static void choose(String label) {
		ListView list = dialog().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (label.equals(list.getItemAtPosition(i))) {
				shadowOf(dialog()).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(label + " is not offered");
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
