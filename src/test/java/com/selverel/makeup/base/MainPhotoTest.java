package com.selverel.makeup.base;

import static com.selverel.makeup.base.MainRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.makeup.base.activity.PhotoPickerActivity;
import com.selverel.makeup.base.data.FacePoints;
import com.selverel.utils.AppKeys;
import com.selverel.utils.FilePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** New photos: the photo dialog's sources, a user photo saved as a model, a result before init. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPhotoTest {

	static final Intent MODEL1 = new Intent().putExtra("selected_file", "asset://Models/model1.jpg");

	static List<String> photoOptions(final VirtualMakeoverActivity a) {
		until(a, () -> !a.mLoadingView.isLoading());
		a.findViewById(R.id.vm_btn_photo).performClick();
		ListView list = dialog().getListView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) items.add((String) list.getItemAtPosition(i));
		return items;
	}

	/** A plain JPEG photo of the given size. */
	static Uri photo(Activity a, int w, int h, File file) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFE0B090);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file);
	}

	/** Answers the last started pick with data; the photo then loads and face detection runs. */
	static void pickAndDetect(final VirtualMakeoverActivity a, Intent data, int w) {
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
		until(a, () -> a.mAdjustView.getVisibility() == View.VISIBLE && !a.mLoadingView.isLoading());
		assertEquals(w, a.mImageProcessor.mImageData.getOriginalImage().getWidth());
		assertEquals("Save Photo", shadowOf(dialog()).getTitle());
	}

	static void loaded(final VirtualMakeoverActivity a, String model) throws Exception {
		until(a, () -> !a.mLoadingView.isLoading());
		Bitmap expected = BitmapFactory.decodeStream(AppKeys.getAssetManager().open(model));
		assertTrue(expected.sameAs(a.mImageProcessor.mImageData.getOriginalImage()));
	}

	@Test
	public void photoDialogSources() throws Exception {
		final VirtualMakeoverActivity a = start();
		assertEquals(Arrays.asList("Model", "Gallery", "Camera", "Facebook", "Clear Photo", "Cancel"),
				photoOptions(a));

		choose("Model");
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, MODEL1);
		loaded(a, "Models/model1.jpg");
		FacePoints points = new FacePoints();
		points.load("Models/ModelCoordinates.plist", 1);
		assertEquals(points.getOuterLip()[0].x, a.mImageProcessor.mFacePoints.getOuterLip()[0].x, 0.01);

		photoOptions(a);
		choose("Gallery");
		pickAndDetect(a, new Intent().setData(photo(a, 200, 240, new File(a.getCacheDir(), "g.jpg"))), 200);

		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "Camera";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		photoOptions(a);
		choose("Camera");
		Uri out = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(a, 220, 260, new File(out.getPath()));
		pickAndDetect(a, null, 220);

		photoOptions(a);
		choose("Facebook");
		assertEquals(FacebookHelper.REQUEST_PHOTO_PICKER, shadowOf(a).peekNextStartedActivityForResult().requestCode);
		pickAndDetect(a, new Intent().setData(photo(a, 180, 220, new File(a.getCacheDir(), "f.jpg"))), 180);

		Bitmap original = processed(a);
		a.findViewById(R.id.vm_btn_adjust).performClick();
		openLipsticks(a);
		lipstick(a, 1);
		assertFalse(processed(a).sameAs(original));
		photoOptions(a);
		choose("Clear Photo");
		assertEquals("Clear Photo", shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_POSITIVE);
		until(a, () -> !a.mLoadingView.isLoading());
		assertTrue(processed(a).sameAs(original));
	}

	@Test
	public void userPhotoSavedAsModelThenPointsOnly() throws Exception {
		final VirtualMakeoverActivity a = start();
		photoOptions(a);
		choose("Gallery");
		pickAndDetect(a, new Intent().setData(photo(a, 200, 240, new File(a.getCacheDir(), "g.jpg"))), 200);
		press(DialogInterface.BUTTON_POSITIVE);
		((ViewGroup) a.mAdjustView).getChildAt(2).performClick();
		until(a, () -> !a.mLoadingView.isLoading());

		File dir = new File(FilePaths.getDefaultSaveDirectory(), "user_photos");
		File png = new File(dir, "model_1.png"), dat = new File(dir, "model_1.dat");
		assertTrue(png.isFile() && dat.isFile());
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
		assertEquals("My Photo", photoOptions(a).get(0));
	}

	@Test
	public void resultBeforeInitIsReplayed() throws Exception {
		ActivityController<VirtualMakeoverActivity> first = Robolectric.buildActivity(VirtualMakeoverActivity.class).setup();
		ready(first.get());
		photoOptions(first.get());
		choose("Model");
		IntentForResult pick = shadowOf(first.get()).getNextStartedActivityForResult();
		Bundle state = new Bundle();
		first.saveInstanceState(state);
		assertTrue(state.getBoolean(VirtualMakeoverActivity.INSTANCE_STATE_GETTING_PHOTO));

		// the activity was recreated while the picker was open; the result comes before init()
		VirtualMakeoverActivity a = Robolectric.buildActivity(VirtualMakeoverActivity.class).setup(state).get();
		a.onActivityResult(pick.requestCode, Activity.RESULT_OK, MODEL1);
		assertFalse(a.mActivityReady);
		ready(a);
		loaded(a, "Models/model1.jpg");
	}
}
