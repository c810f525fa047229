/*
 * Drives VirtualMakeoverActivity end to end through the helpers of MainStartTest: lip makeup, the
 * shade finder, undo and the before view, the photo sources, saving a user photo as a model, a
 * result that arrives before init, the finalize screen, product updates from a StubServer, the
 * rate and upgrade dialogs, and the back key. Each test starts a fresh activity with start() and
 * waits with idle or until between steps, because drawing, detection and saving finish later than
 * the click that asks for them. tearDown stops the server and clears the shared AppKeys serverUrl,
 * so no later test reaches it. photo is static so LibsRotateTest can reuse it.
 */
package com.selverel.makeup.base;

import static com.selverel.makeup.base.MainStartTest.*;
import static com.selverel.makeup.base.widgets.LibsSharerTest.shared;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.makeup.base.activity.PhotoPickerActivity;
import com.selverel.makeup.base.data.FacePoints;
import com.selverel.makeup.base.data.MakeupRenderTest;
import com.selverel.makeup.base.layout.WheelMenuLayout;
import com.selverel.makeup.stub.StubServer;
import com.selverel.math.Vector2D;
import com.selverel.utils.AppKeys;
import com.selverel.utils.FilePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's jobs, each through the activity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainJobsTest {

	/**
	 * Result data the model picker sends back; the model's number is read from the digits ending
	 * the name, as the model 12 check in photoDialogSources shows.
	 */
	static final Intent MODEL1 = new Intent().putExtra("selected_file", "asset://Models/model1.jpg");

	/**
	 * Set only by the update test; null in every other test, which tearDown checks before stopping
	 * it.
	 */
	StubServer mServer;

	@After
	public void tearDown() {
		if (mServer != null) mServer.stop();
		// AppKeys.getShared() returns one object for all tests, so the url set by the update test
		// must be cleared here.
		AppKeys.getShared().serverUrl = null;
	}

	/** Pixels of a and b that differ, inside and outside the box. */
	static int[] changes(Bitmap a, Bitmap b, Rect box) {
		// n[0] counts differing pixels inside box and n[1] those outside; a's size sets the loop,
		// so b must be at least as large.
		int[] n = new int[2];
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getPixel(x, y) != b.getPixel(x, y)) n[box.contains(x, y) ? 0 : 1]++;
		return n;
	}

	@Test
	public void lipstickLabelIntensityAndRemove() {
		VirtualMakeoverActivity a = start();
		Bitmap original = processed(a);
		// Starts inverted (left and top 9999, right and bottom 0), so the first union sets each
		// side and later ones only widen it; after all outer lip points it is their bounding box.
		Rect lips = new Rect(9999, 9999, 0, 0);
		for (Vector2D p : a.mImageProcessor.mFacePoints.getOuterLip()) lips.union((int) p.x, (int) p.y);
		// A negative inset grows the box by 8 pixels on every side, so pixels just beyond the
		// outer lip points still count as inside.
		lips.inset(-8, -8);

		openLipsticks(a);
		tapWheel(a, R.id.wheel_color_lipstick, 1);
		assertEquals("ALBA\nVelvet Lip in Ruby", a.mProductLabel.getText().toString());
		idle(a);
		Bitmap painted = processed(a);
		int[] n = changes(original, painted, lips);
		assertTrue(n[0] > 0);
		// Every changed pixel must fall inside the grown lip box: none may change elsewhere.
		assertEquals(0, n[1]);

		// 0.9 of the intensity wheel's arc, from its left end toward its top.
		tapWheel(a.findViewById(R.id.wheel_intensity), 0.9);
		idle(a);
		assertTrue(changes(painted, processed(a), lips)[0] > 0);

		((ViewGroup) a.findViewById(R.id.wheel_label_makeup)).getChildAt(1).performClick();
		// Child 1 of the label row removes the product, which the processed image returning to the
		// original proves.
		idle(a);
		assertTrue(processed(a).sameAs(original));
	}

	@Test
	public void shadeFinderFiltersAndResets() throws Exception {
		VirtualMakeoverActivity a = start();
		openLipsticks(a);
		// Category 4 is the lipstick wheel in wheelSize's id order; it holds four slots before any
		// filtering, and slot 0 shows the search bar.
		assertEquals(4, wheelSize(a, 4));
		tapWheel(a, R.id.wheel_color_lipstick, 0);
		assertTrue(a.mShadeFinder.isSearchBarShown());

		ViewGroup bar = (ViewGroup) a.mShadeFinder.getChildAt(0);
		// Child 0 of the bar is the text field and child 1 its search button; with no text the
		// search finds nothing, so Not Found shows and the bar stays open.
		bar.getChildAt(1).performClick();
		assertEquals("Not Found", title());
		assertTrue(a.mShadeFinder.isSearchBarShown());
		dialog().dismiss();

		((EditText) bar.getChildAt(0)).setText("ruby");
		bar.getChildAt(1).performClick();
		assertFalse(a.mShadeFinder.isSearchBarShown());
		// Searching for ruby hides the bar and leaves two slots; tapping slot 0 again resets the
		// wheel to four.
		assertEquals(2, wheelSize(a, 4));

		tapWheel(a, R.id.wheel_color_lipstick, 0);
		assertEquals(4, wheelSize(a, 4));
	}

	@Test
	public void undoRestoresAndBeforeShowsTheOriginal() {
		VirtualMakeoverActivity a = start();
		View undo = a.findViewById(R.id.vm_btn_undo);
		// With no history, undo only shows a toast.
		undo.performClick();
		assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());

		openLipsticks(a);
		lipstick(a, 1);
		Bitmap first = processed(a);
		lipstick(a, 2);
		assertFalse(processed(a).sameAs(first));
		undo.performClick();
		idle(a);
		assertTrue(processed(a).sameAs(first));

		Bitmap made = frame(a);
		// The before button toggles mBeforeView; hiding it again must give back the exact frame
		// drawn before.
		a.mBeforeButton.performClick();
		assertEquals(View.VISIBLE, a.mBeforeView.getVisibility());
		assertFalse(frame(a).sameAs(made));
		a.mBeforeButton.performClick();
		assertEquals(View.GONE, a.mBeforeView.getVisibility());
		assertTrue(frame(a).sameAs(made));
	}

	/**
	 * Waits for loading, opens the photo dialog and reads its rows as strings; the dialog stays
	 * open so choose can pick from it.
	 */
	static List<String> photoOptions(VirtualMakeoverActivity a) {
		idle(a);
		a.findViewById(R.id.vm_btn_photo).performClick();
		ListView list = dialog().getListView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) items.add((String) list.getItemAtPosition(i));
		return items;
	}

	/** A plain JPEG photo of the given width. */
	static Uri photo(int w, File file) throws Exception {
		// Only the width varies, with a fixed height of 240 and a single fill colour, so a test
		// can tell which file loaded by its width.
		Bitmap bmp = Bitmap.createBitmap(w, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFE0B090);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	/** Answers the last started pick; the photo loads, face detection runs, "save as model?" asks. */
	static void pickAndDetect(final VirtualMakeoverActivity a, Intent data, int w) {
		// The pick must already have been started, by choose, before this helper; its intent is
		// answered with RESULT_OK and data.
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
		// Detection is taken as done once the adjust view shows and the loader has stopped.
		until(a, () -> a.mAdjustView.getVisibility() == View.VISIBLE && !a.mLoadingView.isLoading());
		assertEquals(w, a.mImageProcessor.mImageData.getOriginalImage().getWidth());
		assertEquals("Save Photo", title());
	}

	static void loadedModel1(VirtualMakeoverActivity a) throws Exception {
		idle(a);
		Bitmap model = MakeupRenderTest.model(1);
		// Pixel equality with the asset model 1 proves the model path loaded exactly that image.
		assertTrue(model.sameAs(a.mImageProcessor.mImageData.getOriginalImage()));
	}

	@Test
	public void photoDialogSources() throws Exception {
		VirtualMakeoverActivity a = start();
		assertEquals(Arrays.asList("Model", "Gallery", "Camera", "Facebook", "Clear Photo", "Cancel"), photoOptions(a));

		choose("Model");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, MODEL1);
		loadedModel1(a);
		FacePoints points = new FacePoints();
		// The second argument selects model 1 in the coordinates file; only the first outer lip
		// point's x is compared, within 0.01.
		points.load("Models/ModelCoordinates.plist", 1);
		assertEquals(points.getOuterLip()[0].x, a.mImageProcessor.mFacePoints.getOuterLip()[0].x, 0.01);
		// the index is the whole number that ends a model's name
		try {
			// model12 must not be matched as model 1; the failure arrives as a RuntimeException
			// whose cause names the missing model 12.
			a.loadFacepointsFor(null, "asset://Models/model12.jpg", 1f);
			fail("model 12 was read as another model");
		} catch (RuntimeException e) {
			assertEquals("No model 12 in Models/ModelCoordinates.plist", e.getCause().getMessage());
		}

		photoOptions(a);
		choose("Gallery");
		pickAndDetect(a, new Intent().setData(photo(200, new File(a.getCacheDir(), "g.jpg"))), 200);

		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera";
		// Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent resolves under
		// Robolectric.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		photoOptions(a);
		choose("Camera");
		// peek leaves the intent queued for pickAndDetect; the photo is written to the
		// EXTRA_OUTPUT path the activity chose, and the result then carries null data.
		Uri out = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(220, new File(out.getPath()));
		pickAndDetect(a, null, 220);

		photoOptions(a);
		choose("Facebook");
		// A Facebook pick is started with FacebookHelper.REQUEST_PHOTO_PICKER as its request code.
		assertEquals(FacebookHelper.REQUEST_PHOTO_PICKER, shadowOf(a).peekNextStartedActivityForResult().requestCode);
		pickAndDetect(a, new Intent().setData(photo(180, new File(a.getCacheDir(), "f.jpg"))), 180);

		Bitmap original = processed(a);
		// Toggles the adjust view, which detection left open, before putting on lipstick.
		a.findViewById(R.id.vm_btn_adjust).performClick();
		openLipsticks(a);
		lipstick(a, 1);
		assertFalse(processed(a).sameAs(original));
		photoOptions(a);
		choose("Clear Photo");
		assertEquals("Clear Photo", title());
		// Confirming Clear Photo drops the lipstick: the processed image must equal the one taken
		// before any makeup.
		press(DialogInterface.BUTTON_POSITIVE);
		idle(a);
		assertTrue(processed(a).sameAs(original));
	}

	@Test
	public void userPhotoSavedAsModelThenPointsOnly() throws Exception {
		VirtualMakeoverActivity a = start();
		photoOptions(a);
		choose("Gallery");
		pickAndDetect(a, new Intent().setData(photo(200, new File(a.getCacheDir(), "g.jpg"))), 200);
		// Yes to Save Photo, then child 2 of the adjust view; after that the photo and its points
		// are stored under user_photos.
		press(DialogInterface.BUTTON_POSITIVE);
		((ViewGroup) a.mAdjustView).getChildAt(2).performClick();
		idle(a);

		File dir = new File(FilePaths.getDefaultSaveDirectory(), "user_photos");
		File png = new File(dir, "model_1.png"), dat = new File(dir, "model_1.dat");
		assertTrue(png.isFile() && dat.isFile());
		// Both times are set to 0 so the next adjust round shows which file it rewrites: only the
		// .dat gets a new time, the png keeps 0, and the folder still holds just these two files.
		png.setLastModified(0);
		dat.setLastModified(0);

		View adjust = a.findViewById(R.id.vm_btn_adjust);
		adjust.performClick();
		assertEquals(View.VISIBLE, a.mAdjustView.getVisibility());
		adjust.performClick();
		assertEquals(View.GONE, a.mAdjustView.getVisibility());
		assertEquals(0, png.lastModified());
		assertTrue(dat.lastModified() > 0);
		assertEquals(2, dir.list().length);
		// A saved user photo is offered first in the photo dialog.
		assertEquals("My Photo", photoOptions(a).get(0));
	}

	@Test
	public void resultBeforeInitIsReplayed() throws Exception {
		ActivityController<VirtualMakeoverActivity> first = Robolectric.buildActivity(VirtualMakeoverActivity.class).setup();
		// ready waits out the first activity's splash and product load before its photo dialog can
		// be used.
		photoOptions(ready(first.get()));
		choose("Model");
		IntentForResult pick = shadowOf(first.get()).getNextStartedActivityForResult();
		Bundle state = new Bundle();
		first.saveInstanceState(state);
		// The saved state records that a photo pick was open, so the recreated activity knows a
		// result is due.
		assertTrue(state.getBoolean(VirtualMakeoverActivity.INSTANCE_STATE_GETTING_PHOTO));

		// recreated while the picker was open, the activity gets the result before init()
		VirtualMakeoverActivity a = Robolectric.buildActivity(VirtualMakeoverActivity.class).setup(state).get();
		// The result arrives while mActivityReady is still false; it is kept and applied once the
		// activity is ready, which loadedModel1 then checks.
		a.onActivityResult(pick.requestCode, Activity.RESULT_OK, MODEL1);
		assertFalse(a.mActivityReady);
		loadedModel1(ready(a));
	}

	@Test
	public void finalizeSummarySaveEmailShareBack() {
		VirtualMakeoverActivity a = start();
		openLipsticks(a);
		lipstick(a, 1);
		a.findViewById(R.id.vm_btn_finalize).performClick();
		assertEquals(View.VISIBLE, a.mSummaryView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vm_container_finalize).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.vm_menu_main).getVisibility());
		// before and after side by side
		assertTrue(a.mSummaryView.getContentWidth() > 2 * a.mImageProcessor.mImageData.getProcessedImage().getWidth());

		a.findViewById(R.id.vm_btn_save).performClick();
		final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Waits until exactly one file has appeared in the public Pictures folder.
		until(a, () -> pictures.list() != null && pictures.list().length == 1);

		a.findViewById(R.id.vm_btn_email).performClick();
		Intent email = shared(a);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		Spanned body = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
		// The email body must carry exactly one link, whose text is the name of the lipstick put
		// on.
		URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://shop.example/p/13", links[0].getURL());
		assertEquals("Velvet Lip in Ruby", body.subSequence(body.getSpanStart(links[0]), body.getSpanEnd(links[0])).toString());

		a.findViewById(R.id.vm_btn_share).performClick();
		// Other... in the share dialog sends a JPEG intent with a stream attached.
		choose("Other...");
		Intent share = shared(a);
		assertEquals("image/jpeg", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		a.findViewById(R.id.vm_btn_back_2).performClick();
		assertEquals(View.GONE, a.mSummaryView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vm_menu_main).getVisibility());
	}

	@Test
	public void updateFromTheStandInServer() throws Exception {
		mServer = StubServer.start();
		AppKeys.getShared().serverUrl = mServer.url();
		// Gives external storage 100000 blocks, all free and available, for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		VirtualMakeoverActivity a = start();
		// The server offers new products; yes starts the update with a toast, and a Product Update
		// dialog follows once progress reaches 100 and the bar is hidden.
		until(a, () -> "New Products".equals(title()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.toast_update_message), ShadowToast.getTextOfLatestToast());
		until(a, () -> "Product Update".equals(title()));
		assertEquals("The products were updated.", message());
		assertEquals(100, a.mUpdateProgress.getProgress());
		assertEquals(View.GONE, a.mUpdateProgress.getVisibility());

		// Later records the postponement
		SharedPreferences prefs = a.getSharedPreferences("database", 0);
		// Removing last_update makes any stored value come from the Later press below.
		prefs.edit().remove("last_update").commit();
		// Asks again directly; the negative button, Later, writes a time into last_update.
		a.onAskUserForUpdate(a.mProductItemDatabase);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getLong("last_update", 0) > 0);
	}

	@Test
	public void menuRateAndUpgrade() {
		VirtualMakeoverActivity a = start();
		shadowOf(a).clickMenuItem(R.id.menu_rate);
		assertEquals("Rate this app", title());
		AlertDialog asked = dialog();

		// finalize asks too, once enough launches have passed
		View finalize = a.findViewById(R.id.vm_btn_finalize);
		finalize.performClick();
		// While the rate dialog is the latest, finalize shows no new dialog; after four more
		// recorded launches it shows its own.
		assertSame(asked, dialog());
		a.findViewById(R.id.vm_btn_back_2).performClick();
		for (int i = 0; i < 4; i++) a.mAppRater.appLaunched();
		finalize.performClick();
		assertNotSame(asked, dialog());
		assertEquals("Rate this app", title());

		String app = "com.bridato.makeup";
		// Without the full app installed, the upgrade dialog offers a download, and yes opens an
		// ACTION_VIEW intent whose data ends with the package name.
		a.mUpgradeFreeButton.performClick();
		assertTrue(message().contains("would you like to download"));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith(app));

		PackageInfo full = new PackageInfo();
		full.packageName = app;
		// Once the package and a launcher activity for it exist, the dialog offers to open the
		// app, and yes starts that launcher activity.
		shadowOf(a.getPackageManager()).installPackage(full);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = app;
		main.activityInfo.name = app + ".Main";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app), main);
		a.mUpgradeFreeButton.performClick();
		assertTrue(message().contains("Would you like to open"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(main.activityInfo.name, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each back press closes the topmost of: face detection, loading, search bar, summary, wheel, adjust view. */
	@Test
	public void backKeyOrder() {
		VirtualMakeoverActivity a = start();
		openLipsticks(a);
		tapWheel(a, R.id.wheel_color_lipstick, 0);
		View adjust = a.findViewById(R.id.vm_btn_adjust);
		adjust.performClick();
		// Starting detection by hand shows the loader; back cancels it, and the Save Photo dialog
		// still appears.
		a.mFaceDetectView.detect(processed(a), a.mImageProcessor.mFacePoints);
		assertTrue(a.mLoadingView.isLoading());
		a.onBackPressed();
		assertFalse(a.mLoadingView.isLoading());
		assertEquals("Save Photo", title());
		dialog().dismiss();

		// A filter in progress: back while loading leaves the loader and the search bar as they
		// are, until onFilterApplied ends the loading.
		a.onFilterSelected(a.mImageProcessor);
		a.onBackPressed();
		assertTrue(a.mLoadingView.isLoading());
		assertTrue(a.mShadeFinder.isSearchBarShown());
		a.onFilterApplied(a.mImageProcessor);
		idle(a);

		// Back closes the search bar first and leaves the adjust view open.
		a.onBackPressed();
		assertFalse(a.mShadeFinder.isSearchBarShown());
		assertEquals(View.VISIBLE, a.mAdjustView.getVisibility());

		a.findViewById(R.id.vm_btn_finalize).performClick();
		idle(a);
		// From finalize, back returns to the main menu with the lipstick wheel still current.
		a.onBackPressed();
		assertEquals(VirtualMakeoverActivity.EMenu.MAIN, a.mCurrentMenu);
		assertEquals(View.GONE, a.mSummaryView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vm_menu_main).getVisibility());
		assertEquals(WheelMenuLayout.EMenu.LIPSTICK, a.mWheelMenu.getCurrentMenu());

		adjust.performClick();
		// The wheels step back from lipstick to lips to main, then the adjust view closes; with
		// nothing left open, back asks to exit and yes finishes the activity.
		a.onBackPressed();
		assertEquals(WheelMenuLayout.EMenu.LIPS, a.mWheelMenu.getCurrentMenu());
		a.onBackPressed();
		assertEquals(WheelMenuLayout.EMenu.MAIN, a.mWheelMenu.getCurrentMenu());
		assertEquals(View.VISIBLE, a.mAdjustView.getVisibility());
		a.onBackPressed();
		assertEquals(View.GONE, a.mAdjustView.getVisibility());
		idle(a);
		a.onBackPressed();
		assertEquals(a.getString(com.selverel.utils.R.string.dialog_exit_app_message), message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}
}
