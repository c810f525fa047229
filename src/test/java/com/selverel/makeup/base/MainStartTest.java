/*
 * Shared helpers for the main-screen tests, plus one start test. until advances time by hand: each
 * round draws a frame, moves the paused main looper 50 ms and parks the thread 5 ms, for at most
 * 400 rounds; await instead sleeps 20 ms and idles the looper, for at most 1000 rounds. start
 * builds VirtualMakeoverActivity, and ready waits for the activity, the database and the loader,
 * and for the logo view to be detached. The dialog helpers always act on the latest dialog
 * ShadowDialog recorded, so each must be called after its dialog is shown.
 */
package com.selverel.makeup.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selverel.makeup.base.data.MakeupRenderTest;
import com.selverel.makeup.base.widgets.wheelmenu.WheelMenuJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The start: launches the app through the manifest's Application, lets the splash finish and
 * writes the main screen to target/main-screen.png. Its helpers run the screen as a device
 * would: the host draws no frames, so they draw the window and run the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainStartTest {

	@Test
	public void startShowsModel3AndFilledWheels() throws Exception {
		VirtualMakeoverActivity a = start();
		Bitmap screen = screenshot(a, "main-screen.png");

		Bitmap model = MakeupRenderTest.model(3);
		assertTrue(model.sameAs(a.mImageProcessor.mImageData.getOriginalImage()));
		assertTrue(a.mImageProcessor.mFacePoints.getOuterLip()[0].x > 0);
		// Categories 0 to 9 follow the id order in wheelSize; each wheel holds one slot more than
		// its products, hence n + 1.
		for (int c = 0; c < 10; c++) {
			int n = a.mProductItemDatabase.getProductsDataByCategory(c).size();
			assertTrue(n > 0);
			assertEquals(n + 1, wheelSize(a, c));
		}

		// the screen shows the photo, the menu bar's red photo icon and the wheel's white edges
		Bitmap photo = a.mImageProcessor.mImageData.getProcessedImage();
		assertEquals(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2), pixel(screen, a.mGLView, 0.5, 0.5));
		assertEquals(0xFFDC2828, pixel(screen, ((ViewGroup) a.findViewById(R.id.vm_btn_photo)).getChildAt(0), 0.5, 0.5));
		double edge = Math.PI * 7 / 6;
		// pixel's fractions are of width-1 and height-1, so (1, 1) is the wheel view's
		// bottom-right corner; at angle 7π/6, cos −0.866 and sin −0.5 give fractions of about
		// (0.39, 0.65), 0.7 of the size up and left of that corner.
		assertEquals(0xFFFFFFFF, pixel(screen, a.findViewById(R.id.wheel_main_menu), 1 + 0.7 * Math.cos(edge), 1 + 0.7 * Math.sin(edge)));
	}

	static int pixel(Bitmap screen, View v, double fx, double fy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Scaling by size minus one makes a fraction of 1 land on the last pixel; for example a
		// view 100 wide at fx 0.5 gives column 49 past its left edge in the window.
		return screen.getPixel(at[0] + (int) (fx * (v.getWidth() - 1)), at[1] + (int) (fy * (v.getHeight() - 1)));
	}

	/** Starts the app through its launcher activity. */
	static VirtualMakeoverActivity start() {
		return ready(Robolectric.buildActivity(VirtualMakeoverActivity.class).setup().get());
	}

	/** Waits out the splash and the product load. */
	static VirtualMakeoverActivity ready(final VirtualMakeoverActivity a) {
		// A logo view with no parent means the splash has been removed from the window.
		until(a, () -> a.mActivityReady && a.mDatabaseReady && !a.mLoadingView.isLoading()
				&& a.mLogoView.getParent() == null);
		return a;
	}

	static void idle(final VirtualMakeoverActivity a) {
		until(a, () -> !a.mLoadingView.isLoading());
	}

	/** Draws frames and runs the looper until done holds (20 s at most). */
	static void until(Activity a, BooleanSupplier done) {
		// The condition is checked before each round, so a state already reached costs no frame;
		// 400 rounds of 50 ms give the 20 s.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			frame(a);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			LockSupport.parkNanos(5_000_000); // real time for the worker threads; SystemClock.sleep only moves the paused clock
		}
		assertTrue("the app did not get there", done.getAsBoolean());
	}

	/** Runs the main looper while other threads work, until done holds (20 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Unlike until, this draws nothing and does not move the clock: idle only runs the tasks
		// that are already due.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the work did not finish", done.getAsBoolean());
	}

	/** One frame of the window, as the screen shows it. */
	static Bitmap frame(Activity a) {
		View root = a.getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from getting a zero size before the window has been
		// laid out.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	/** One frame, also written to target/name. */
	public static Bitmap screenshot(Activity a, String name) throws IOException {
		Bitmap screen = frame(a);
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return screen;
	}

	/** A tap on the middle of slot index of the wheel with that id. */
	static void tapWheel(Activity act, int id, int index) {
		WheelMenuJobsTest.tap(act.findViewById(id), index);
		// Idles the looper so work posted by the tap has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at fraction f of the wheel's arc, from its left end (0) to its top (1). */
	static void tapWheel(View wheel, double f) {
		// The angle π(1 + f/2) runs from π (left) at f 0 to 3π/2 (up) at f 1, about the wheel's
		// bottom-right corner at 0.85 of its smaller side; for example f 0.9 gives 1.45π.
		double a = Math.PI * (1 + f / 2), r = 0.85 * Math.min(wheel.getWidth(), wheel.getHeight());
		float x = (float) (wheel.getWidth() + Math.cos(a) * r), y = (float) (wheel.getHeight() + Math.sin(a) * r);
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point 50 ms apart, so the wheel sees a tap with no movement.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many slots the category's product wheel holds, the finder or reset slot included. */
	static int wheelSize(Activity a, int category) {
		// The array index is the category number, so category 4 is the lipstick wheel.
		int[] ids = { R.id.wheel_color_shadows, R.id.wheel_color_liners, R.id.wheel_color_mascara,
				R.id.wheel_color_brows, R.id.wheel_color_lipstick, R.id.wheel_color_lip_gloss,
				R.id.wheel_color_lip_liner, R.id.wheel_color_foundation, R.id.wheel_color_concealer,
				R.id.wheel_color_blush };
		return WheelMenuJobsTest.size(a.findViewById(ids[category]));
	}

	/** Main wheel, Lips, Lipstick. */
	static void openLipsticks(Activity a) {
		// Slot 1 of the main wheel opens the lips wheel, and its slot 0 opens the lipstick wheel.
		tapWheel(a, R.id.wheel_main_menu, 1);
		tapWheel(a, R.id.wheel_lips_menu, 0);
	}

	/** Taps lipstick i (from 1) and waits for the drawing. */
	static void lipstick(VirtualMakeoverActivity a, int i) {
		tapWheel(a, R.id.wheel_color_lipstick, i);
		idle(a);
	}

	static Bitmap processed(VirtualMakeoverActivity a) {
		Bitmap b = a.mImageProcessor.mImageData.getProcessedImage();
		// A copy, because the processed image is changed in place; a later comparison against this
		// copy then sees the change.
		return b.copy(b.getConfig(), false);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title() {
		// Null when no dialog has been shown, so conditions polled by until can test the title
		// before any dialog appears.
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getTitle());
	}

	static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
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
