/*
 * Runs a virtual makeover screen. It loads a photo or a bundled model, gets face points for it,
 * lets the user adjust those points, applies makeup, hair and filters drawn by a GL view, supports
 * undo, and finally shows the result for saving, emailing or sharing. Startup happens in two
 * stages: onCreate builds the base layout and GL view, and init(), run after the splash logo's
 * first draw, inflates the rest of the layout and wires up the widgets, product database and
 * ImageProcessor. Photos chosen through NewPhoto arrive in onBitmapSelected; user photos then pass
 * through face detection and AdjustView before effects are drawn. A loading overlay blocks most
 * menu clicks while GL or database work is pending, and UndoManager and the GL view keep undo
 * stacks of the same size.
 */
package com.selverel.makeup.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.glView;
import com.selverel.haircolor.ColorData;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.ads.AdmobUtils;
import com.selverel.libs.ads.ChartBoostUtils;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.drawable.SimpleProgressDrawable;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.flurry.Flurry;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.thread.RunnableWaiter;
import com.selverel.libs.utils.AppRater;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.CameraView;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.libs.widget.logoview.IOLogoView;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.FontUtility;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.HairstylesData;
import com.selverel.makeup.base.data.ImageProcessor;
import com.selverel.makeup.base.data.MakeupData;
import com.selverel.makeup.base.data.ProductItemManager;
import com.selverel.makeup.base.data.ProductRecord;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.data.UndoManager;
import com.selverel.makeup.base.drawable.CropDrawable;
import com.selverel.makeup.base.layout.LoadingLayout;
import com.selverel.makeup.base.layout.NewPhoto;
import com.selverel.makeup.base.layout.ShadeFinderLayout;
import com.selverel.makeup.base.layout.SummaryView;
import com.selverel.makeup.base.layout.VirtualMakeoverGLView;
import com.selverel.makeup.base.layout.WheelMenuLayout;
import com.selverel.makeup.base.widgets.EasyImageSharer;
import com.selverel.makeup.base.widgets.FaceDetectView;
import com.selverel.makeup.base.widgets.FinalizeView;
import com.selverel.makeup.base.widgets.LabelledSeekBar;
import com.selverel.makeup.base.widgets.adjustview.AdjustView;
import com.selverel.makeup.base.widgets.blemish.BlemishView;
import com.selverel.math.MFRect;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;
import com.selverel.utils.Timer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.acra.ACRA;
import org.apache.commons.io.IOUtils;

/**
 * Acts as the delegate for the child components it creates, so most methods below are callbacks.
 * onHairstyleApplied and onEffectApplied assert that they run on the GL thread and post their UI
 * work back with runOnUiThread.
 */
public class VirtualMakeoverActivity extends SignalActivity implements
		AdjustView.Delegate, CameraView.Delegate, EasyImageSharer.Delegate,
		FaceDetectView.Delegate, glView.Delegate, ImageProcessor.Delegate,
		LoadingLayout.Delegate, NewPhoto.Delegate,
		ProductItemManager.Delegate, ShadeFinderLayout.Delegate,
		UndoManager.UndoFunctions, VirtualMakeoverGLView.Delegate,
		WheelMenuLayout.Delegate {
	/**
	 * Extra tool states. goToExtraMenuBar shows the camera for CAMERA and restores the wheel menu
	 * for HIDDEN; every other value only hides both. The before view's touch listener also checks
	 * for CRAYONS and CAMERA.
	 */
	enum EMenuExtra {
		HIDDEN, MAIN, BLEMISH, TEETH, SUNGLASSES, CRAYONS, CAMERA
	}

	/**
	 * FILTERS and COVERS both make FinalizeView visible. HIDDEN leaves it gone, because
	 * goToFinalizeMenu hides it before the switch.
	 */
	enum EMenuFinalize {
		HIDDEN, FILTERS, COVERS
	}

	/**
	 * Top-level menu state, stored in mCurrentMenu by goToMenuBar. Many buttons act only when it
	 * is MAIN, or only when it is SUMMARY.
	 */
	enum EMenu {
		MAIN, FINALIZE, SUMMARY
	}

	/**
	 * One instance is reused for every camera frame: onPreviewFrame fills these fields and posts
	 * it to the GL render thread.
	 */
	class PreviewRunnable extends RunnableWaiter {
		byte[] data;
		int width;
		int height;

		@Override
		public void run() {
			mGLView.updateCamera(data, width, height);
			// Dropping the array reference lets the frame buffer be collected while the runnable
			// stays cached for the next frame.
			data = null;// clean up after use
			super.run();
		}
	}

	/**
	 * Keeps an activity result that arrived before init() finished, so init() can replay it once
	 * the views exist.
	 */
	static class ActivityResultBackup {
		int requestCode;
		int resultCode;
		Intent data;
	}

	final String TAG = VirtualMakeoverActivity.class
			.getSimpleName();

	/**
	 * Written in onSaveInstanceState and read in onCreate. When true, the splash shows the loading
	 * graphic and init() replays any backed-up result.
	 */
	static final String INSTANCE_STATE_GETTING_PHOTO = "getting_photo";
	/**
	 * Read in onCreate alongside the getting-photo flag; either one being true selects the loading
	 * splash instead of the logo.
	 */
	static final String INSTANCE_STATE_SAVED_PROGRESS = "saved_progress";

	static final String PREFS_AD_PLACEMENT = "ad_placement";

	AdjustView mAdjustView;

	AppRater mAppRater;

	ImageButton mBeforeButton;
	BitmapView mBeforeView;

	CameraView mCameraView;
	/**
	 * Last value passed to goToExtraMenuBar. It is null until that method is first called, which
	 * the == checks in the before view's touch listener tolerate.
	 */
	EMenuExtra mCurrentExtraMenu;
	EMenuFinalize mCurrentFinalizeMenu;

	EMenu mCurrentMenu;
	FaceDetectView mFaceDetectView;

	FinalizeView mFinalizeView;
	Flurry mFlurry;
	ArrayList<String> mChartBoostLocations;

	VirtualMakeoverGLView mGLView;

	ImageProcessor mImageProcessor;
	JNIHelper mJNIHelper;

	LoadingLayout mLoadingView;

	IOLogoView mLogoView;

	NewPhoto mNewPhoto;

	ProductItemManager mProductItemDatabase;
	/**
	 * False from setupDatabase until onLoadFinished. The reset methods reload the wheel's product
	 * lists only while it is true.
	 */
	boolean mDatabaseReady;

	TextView mProductLabel;

	Animation mProductLabelFadeIn;

	Animation mProductLabelFadeOut;

	ShadeFinderLayout mShadeFinder;

	SummaryView mSummaryView;

	EasyImageSharer mEasySharer;

	LabelledSeekBar mTeethWhitenSlider;

	ProgressBar mUpdateProgress;

	WheelMenuLayout mWheelMenu;

	ImageButton mUpgradeFreeButton;
	UndoManager mUndoManager;

	/**
	 * Created lazily on the first preview frame and reused after that.
	 */
	PreviewRunnable previewRunnable;

	/**
	 * Carries the GL view's matrix to the registered views (the before view) each time onRender
	 * fires, so that zoom and pan stay aligned.
	 */
	SynchMatrixListener mSynchMatrixListener;

	boolean mLoadSavedProgress;

	boolean mIsGettingPhoto;

	// state
	boolean mActivityReady = false;

	/**
	 * Set when a user photo is sent to face detection. onAdjustmentComplete then fits the GL view
	 * once and clears the flag, so contents are not refit on every later adjustment.
	 */
	boolean mNeedToFitContents;
	/**
	 * Set when a hairstyle lands while the loading overlay is still showing. onLoadingFinished
	 * then performs the deferred zoomToFace.
	 */
	boolean mNeedToZoomToFace;
	ActivityResultBackup mActivityResultBackup;

	/**
	 * Set only by setupCamera. While it is false, setCameraVisibility and updateCamera return
	 * immediately and the CAMERA menu falls back to MAIN.
	 */
	boolean mSupportCamera;

	// max recreate before we back out
	int mFailCounter;

	public boolean allowMutlipleAttachments() {
		return true;
	}

	public boolean includeEmailExtras() {
		return true;
	}

	/**
	 * Returns false in this class. It decides whether the banner ad is set up, whether iris
	 * adjustment is enabled (together with showEyeColor) and how the wheel menu is initialised.
	 */
	public boolean isPremium() {
		return false;
	}

	public boolean showEyeColor() {
		return false;
	}

	public String getAppName() {
		return getString(R.string.app_name);
	}

	/**
	 * Builds an HTML email body: an intro line with the app name, then, if includeEmailExtras() is
	 * true, one line per applied product from the effects list.
	 */
	public String getEmailBody() {
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.share_email_body_part1));
		sb.append(" ");
		sb.append(getAppName());
		sb.append(". ");
		sb.append("<br />");
		sb.append("<br />");

		if (includeEmailExtras()) {
			sb.append(getString(R.string.share_email_body_part2));
			sb.append("<br />");
			sb.append("<br />");
			// Lists the products currently applied by the effects, so the email names what is on
			// the photo.
			ArrayList<ProductsData> productList = mImageProcessor.mEffects
					.getProductList();
			for (ProductsData product : productList) {
				String urlStr = product.vendorUrl;
				String productStr = product.name;
				// A product named Gloss with shade Rose becomes "Gloss in Rose"; a null or empty
				// shade leaves just "Gloss".
				if (product.shade != null && product.shade.length() > 0) {
					productStr += (" in " + product.shade);
				}

				// With a non-empty vendor URL the line is wrapped in an anchor; otherwise the
				// product text is written plainly. Either way it ends with a line break.
				if (urlStr != null && urlStr.length() != 0) {
					sb.append("<a href=\"");
					sb.append(urlStr);
					sb.append("\">");
					sb.append(productStr);
					sb.append("</a>");
					sb.append("<br />");
				} else {
					sb.append(productStr);
					sb.append("<br />");
				}
			}

		}

		return sb.toString();
	}

	/**
	 * Plain-text share message: the share text, the app name, two newlines, then the download line
	 * followed by the app's details website.
	 */
	public String getFacebookText() {
		return getString(R.string.share_facebook_text) + " " + getAppName()
				+ ".\n\n" + getString(R.string.share_facebook_download)
				+ " " + AppKeys.getAppDetailsWebsite();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared before anything else so that onActivityResult backs results up instead of
		// handling them while the views are not built yet.
		mActivityReady = false;
		// Must run first: it sets the content view the logo attaches to, and it creates mAppRater,
		// which is used on the next line.
		doBeforeLogoScreen();

		if (savedInstanceState == null) {
			// Counts a launch only on a fresh start, not when the activity is recreated from saved
			// state.
			mAppRater.appLaunched();

			mIsGettingPhoto = false;
			mLoadSavedProgress = false;
		} else {
			mIsGettingPhoto = savedInstanceState.getBoolean(
					INSTANCE_STATE_GETTING_PHOTO, false);
			mLoadSavedProgress = savedInstanceState.getBoolean(
					INSTANCE_STATE_SAVED_PROGRESS, false);
		}

		// Either restored flag means the activity is resuming work, so the splash uses the loading
		// graphic instead of the logo.
		if (mIsGettingPhoto || mLoadSavedProgress) {
			mLogoView = new IOLogoView(this, findViewById(android.R.id.content),
					"asset://libs/SplashScreen/loading.svg");
		} else {
			mLogoView = new IOLogoView(this, findViewById(android.R.id.content),
					"asset://libs/SplashScreen/logo.svg");
		}

		mLogoView.delegate = new IOLogoView.Delegate() {
			@Override
			public void onFirstDraw(IOLogoView ioLogo) {
				// bring the logo to the front after the first draw, then init
				mLogoView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLogoView.forceFront();
						mLogoView.bringToFront();
						init();
						mLogoView.doneIniting();
					}
				}, 50);
			}

			@Override
			public void onFadeOutStart(IOLogoView ioLogo) {
				// Fits the image to the GL view as the logo starts fading, so the photo appears
				// already framed.
				mGLView.fitContents();
			}

			@Override
			public void onFadeOutDone(IOLogoView ioLogo) {
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Every menu item opens the rate-app prompt; the selected item is not inspected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mAppRater.showRateApp(this);
		return true;
	}

	/**
	 * Second stage of startup. The order matters: later setup steps look up views inflated by
	 * setContentViewContinued, read mLoadingView or mGLView, or depend on objects built just
	 * before them. The timer logs how long each step takes.
	 */
	void init() {
		Timer timer = new Timer();
		// Must come first: the views in main_continued can be found with findViewById only after
		// this inflation.
		setContentViewContinued();
		Log.d(TAG, "Step 1 : " + timer.wentBy());
		timer.start();

		mGLView.setBackgroundGLColor(getResources().getColor(
				R.color.background_light_gray));
		Log.d(TAG, "Step 2 : " + timer.wentBy());
		timer.start();

		// Comes before setupDatabase, which shows the loading view while products load.
		setupLoadingView();
		Log.d(TAG, "Step 3 : " + timer.wentBy());
		timer.start();

		setupDatabase();
		Log.d(TAG, "Step 4 : " + timer.wentBy());
		timer.start();

		setupWheelMenu();
		Log.d(TAG, "Step 5.1 : " + timer.wentBy());
		timer.start();
		setupMenuBar();
		Log.d(TAG, "Step 5.2 : " + timer.wentBy());
		timer.start();
		Log.d(TAG, "Step 5.3 : " + timer.wentBy());
		timer.start();
		Log.d(TAG, "Step 5.4 : " + timer.wentBy());
		timer.start();
		Log.d(TAG, "Step 5.5 : " + timer.wentBy());
		timer.start();
		setupBeforeView();
		setupFinalizeView();
		setupSummaryView();
		setupAdjustView();
		setupFaceDetectView();
		setupShadeFinder();

		setupProductAppliedLabel();
		Log.d(TAG, "Step 6 : " + timer.wentBy());
		timer.start();

		setupBeforeButton();
		setupUpgradeFreeButton();
		Log.d(TAG, "Step 7 : " + timer.wentBy());
		timer.start();

		// The processor wraps mGLView. The undo manager and camera also talk to the GL view, and
		// mNewPhoto must exist before the replay or default-model step below.
		setupImageProcessor();
		setupNewPhoto();
		setupCamera();
		setupUndoManager();
		Log.d(TAG, "Step 8 : " + timer.wentBy());
		timer.start();

		mNeedToFitContents = false;
		mNeedToZoomToFace = false;
		mFailCounter = 0;
		// From here on onActivityResult handles results directly, which is why the replay below
		// goes through it instead of being backed up again.
		mActivityReady = true;

		// A photo pick that finished while the activity was being rebuilt is replayed only if it
		// succeeded. Failed or cancelled picks fall back to the default model.
		if (mIsGettingPhoto && mActivityResultBackup != null
				&& mActivityResultBackup.resultCode == RESULT_OK) {
			Log.d(TAG, "Redo onActivityResult");
			onActivityResult(mActivityResultBackup.requestCode,
					mActivityResultBackup.resultCode,
					mActivityResultBackup.data);
		} else {
			mNewPhoto.startDefaultModel();
		}

		// Clears the backup so a stale result cannot be replayed by a later init.
		mActivityResultBackup = null;
	}

	/**
	 * Both views must know the photo's pixel size so their zoom and crop work on the same content
	 * area.
	 */
	void adjustToNewPhotoSize(int photoW, int photoH) {
		mFinalizeView.setContentSize(photoW, photoH);
		mGLView.setContesntSize(photoW, photoH);
	}

	/**
	 * Yes calls resetPhoto, which removes all effects but keeps the photo. No just closes the
	 * dialog.
	 */
	void askClearPhoto() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_clearphoto_title)
				.setMessage(R.string.dialog_clearphoto_message)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								resetPhoto();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
							}
						}).show();
	}

	/**
	 * Records the user's choice in ImageProcessor; onAdjustmentComplete reads it to decide whether
	 * to save the photo and its face points. Cancelling counts as no.
	 */
	void askSaveNewModel() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_savephoto_title)
				.setMessage(R.string.dialog_savephoto_message)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								mImageProcessor.setSaveModel(true);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								mImageProcessor.setSaveModel(false);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// dialog cancelled (same behavior as
						// negative)
						mImageProcessor.setSaveModel(false);
					}
				}).show();

	}

	void askShareOption() {
		// For this one store value the chooser is skipped and the generic share starts at once.
		if (AppKeys.getShared().appStore == AppKeys.AppStore.Samsung) {
			// for samsung. don't show dialog, go straight to sharing
			mEasySharer.share();
		} else {
			// else show dialog
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String[] items = new String[] {
					NewPhoto.DialogChoices.FACEBOOK.getName(),
					NewPhoto.DialogChoices.OTHER.getName(),
					NewPhoto.DialogChoices.CANCEL.getName() };
			builder.setTitle(R.string.dialog_share_title).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							// Maps the tapped index back to its label. Choosing cancel matches
							// neither branch and only reaches the tracking call.
							final String whichStr = items[which];
							if (whichStr.equals(NewPhoto.DialogChoices.FACEBOOK
									.getName())) {
								mEasySharer
										.facebook(getFacebookText());
							} else if (whichStr.equals(NewPhoto.DialogChoices.OTHER
									.getName())) {
								mEasySharer.share();
							}

							FlurryTracking.shareOptionSelected(whichStr);
						}
					}).show();
		}
	}

	/**
	 * Returns true and shows a toast while the loading overlay is up; menu handlers use it to
	 * ignore clicks during GL or database work.
	 */
	boolean checkIsLoading() {
		if (mLoadingView.isLoading()) {
			DialogUtils.makeToast(R.string.toast_loading_message);
			return true;
		}
		return false;
	}

	/**
	 * Resets both undo stacks together so makeup and hair history stay in step.
	 */
	void clearUndoStack() {
		mUndoManager.reset();
		mGLView.resetUndoStack();
	}

	/**
	 * First stage of startup, run before the splash. It sets the base layout, creates the GL view
	 * and helpers, and sets up ads.
	 */
	void doBeforeLogoScreen() {
		setContentView(R.layout.main);

		// Sizes are computed before setupGLView, which reads the zoom limits from LayoutSizes.
		LayoutSizes.calculateSizes();
		MemoryManager.loadMemoryMultiplier();

		mSynchMatrixListener = new SynchMatrixListener();

		mJNIHelper = JNIHelper.init(this);

		mEasySharer = new EasyImageSharer(getAppName(), this, this);
		mEasySharer.setAllowMultipleAttachments(allowMutlipleAttachments());

		mAppRater = new AppRater(this);

		RequestCodes.registerWith(this);

		setupGLView();

		mFlurry = new Flurry(this);

		setupChartBoost();
		setupAdmob();

	}

	/**
	 * Always hides the before view, the wheel menu and the camera first, then turns on only what
	 * the chosen state needs.
	 */
	void goToExtraMenuBar(EMenuExtra menu) {
		hideBeforeView();

		mWheelMenu.setVisibility(View.GONE);
		setCameraVisibility(false);
		Log.d(TAG, "goToExtraMenuBar " + menu);
		switch (menu) {
		case CAMERA:
			// check if we can support this function if not back to main
			if (!mSupportCamera) {
				DialogUtils.makeToast(R.string.toast_nomirror_message);
				goToExtraMenuBar(EMenuExtra.MAIN);
				return;
			}
			setCameraVisibility(true);
			break;
		case HIDDEN:
			mWheelMenu.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		mCurrentExtraMenu = menu;
	}

	/**
	 * Hides FinalizeView, then shows it again for FILTERS or COVERS.
	 */
	void goToFinalizeMenu(EMenuFinalize menu) {
		mFinalizeView.setVisibility(View.GONE);
		Log.d(TAG, "gotoFilterMenu " + menu);
		switch (menu) {
		case FILTERS:
			mFinalizeView.setVisibility(View.VISIBLE);
			break;

		case COVERS:
			mFinalizeView.setVisibility(View.VISIBLE);
			break;
		}

		mCurrentFinalizeMenu = menu;
	}

	/**
	 * Switches the top-level menu. Everything is hidden and the summary's bitmaps and product list
	 * are dropped first, then only the chosen menu's views are shown. FINALIZE goes through the
	 * default branch, so it shows nothing.
	 */
	void goToMenuBar(EMenu menu) {
		LinearLayout mainMenu = (LinearLayout) findViewById(R.id.vm_menu_main);
		LinearLayout finalizeMenu = (LinearLayout) findViewById(R.id.vm_container_finalize);
		mainMenu.setVisibility(View.GONE);
		finalizeMenu.setVisibility(View.GONE);
		goToFinalizeMenu(EMenuFinalize.HIDDEN);
		mSummaryView.setVisibility(View.GONE);
		// Clearing the summary's images releases its references to the before and after bitmaps
		// whenever it is not shown.
		mSummaryView.setImage(null);
		mSummaryView.setImages(null, null);
		mSummaryView.setProductList(null);

		mWheelMenu.setVisibility(View.GONE);

		Log.d(TAG, "goToMenuBar " + menu);
		switch (menu) {
		case MAIN:
			mainMenu.setVisibility(View.VISIBLE);
			mWheelMenu.setVisibility(View.VISIBLE);
			mFinalizeView.reset();
			// Returning to MAIN resets FinalizeView and sets filter index 0, so filters picked on
			// the summary are dropped.
			mImageProcessor.mEffects.setFilterIndex(0);
			break;
		case SUMMARY:
			finalizeMenu.setVisibility(View.VISIBLE);
			Bitmap before = mImageProcessor.mImageData.getOriginalImage();
			final Bitmap after = mImageProcessor.mImageData.getProcessedImage();

			// SUMMARY needs the original and a rendered processed image; a missing one is thrown
			// as a RuntimeException instead of showing an empty comparison.
			if (before == null) {
				throw new RuntimeException("Original image is null.");
			} else if (after == null) {
				throw new RuntimeException(
						"Final image was not rendered properly. "
								+ "Did you call renderBitmapFor");
			}

			// When an overlay is set, only the final image is shown, without comparison; otherwise
			// before and after are shown side by side for comparison.
			if (mFinalizeView.isOverlaySet()) {
				mSummaryView.setImage(after);
				mSummaryView.showCompare(false);
			} else {
				mSummaryView.setImages(before, after);
				mSummaryView.showCompare(true);
			}
			mSummaryView
					.setProductList(mImageProcessor.mEffects.getProductList());
			mSummaryView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		mCurrentMenu = menu;
	}

	void hideAdjustView() {
		mAdjustView.finishAdjustment();
	}

	/**
	 * The selected state of the before button is the record that the before view is showing. The
	 * null check allows calls made before setupBeforeButton has run.
	 */
	void hideBeforeView() {
		if (mBeforeButton != null && mBeforeButton.isSelected()) {
			mBeforeView.setVisibility(View.GONE);
			mBeforeView.setDrawable(null);
			mBeforeButton.setSelected(false);
		}
	}

	/**
	 * The runnable first runs on the render thread. Not being on the UI thread there, it re-posts
	 * itself with runOnUiThread, and that second run hides the loading view. The hide therefore
	 * happens only after the render thread has reached it.
	 */
	void hideLoadingViewAfterGLOperations() {
		mGLView.postOnRenderThread(new Runnable() {
			@Override
			public void run() {
				if (ThreadUtils.isUIThread()) {
					mLoadingView.hide();
				} else {
					runOnUiThread(this);
				}
			}
		});
	}

	/**
	 * Attaches the bitmap size, memory figures and memory multiplier to a silent crash report
	 * about a failed photo load, then removes them so later reports do not carry them.
	 */
	void reportActivityFinishBadPhoto(int bmpW, int bmpH) {
		ACRA.getErrorReporter().putCustomData("file_size",
				"" + bmpW + " x " + bmpH);
		ACRA.getErrorReporter().putCustomData("memory",
				"" + DeviceInfo.getMemoryClass() + " / "
						+ DeviceInfo.getMaxMemory());
		ACRA.getErrorReporter().putCustomData("memory_multiplier",
				"" + MemoryManager.getMemoryMultiplier());

		ACRA.getErrorReporter().handleSilentException(
				new OutOfMemoryError("Failed to load photo"));
		ACRA.getErrorReporter().removeCustomData("memory_multiplier");
		ACRA.getErrorReporter().removeCustomData("memory");
		ACRA.getErrorReporter().removeCustomData("file_size");
	}

	void resetForMenuClick() {
		hideBeforeView();
		unselectAllMenuButtons();
	}

	/**
	 * Prepares for a different photo: back to MAIN, wheel reset and product lists reloaded, then
	 * the processor, GL view and undo stacks are reset. The bitmap itself is set afterwards by
	 * onBitmapSelected.
	 */
	void resetForNewPhoto() {
		goToMenuBar(EMenu.MAIN);

		mWheelMenu.reset();
		if (mDatabaseReady) {
			// Reloads categories 0 to 9 from the database, replacing any shade-finder filtered
			// lists with the full lists.
			for (int i = 0; i < 10; i++) {
				ArrayList<ProductsData> dataArray = mProductItemDatabase
						.getProductsDataByCategory(i);
				mWheelMenu.loadProducts(i, dataArray, false);
			}
		}

		hideBeforeView();

		mImageProcessor.resetForNewPhoto();
		mGLView.resetForNewPhoto();
		clearUndoStack();
		// Requests a collection before the next large bitmap is decoded.
		System.gc();
	}

	/**
	 * Clears all effects but keeps the current photo: it resets makeup values, face lift, eye
	 * color and hair, empties undo, redraws the bare photo and refits it.
	 */
	void resetPhoto() {
		goToMenuBar(EMenu.MAIN);

		mWheelMenu.reset();

		if (mDatabaseReady) {
			for (int i = 0; i < 10; i++) {
				ArrayList<ProductsData> dataArray = mProductItemDatabase
						.getProductsDataByCategory(i);
				mWheelMenu.loadProducts(i, dataArray, false);
			}
		}

		hideBeforeView();

		mImageProcessor.mEffects.resetValues();
		mImageProcessor.mFaceLift.reset();
		mImageProcessor.mEyeColor.reset();
		mGLView.removeHair();
		clearUndoStack();
		mImageProcessor.drawEffects();

		mGLView.fitContents();
	}

	/**
	 * Shows or hides the camera preview container and tells the GL view to draw the camera. The
	 * loading message shown here is hidden by onPreviewFrame once frames arrive.
	 */
	protected void setCameraVisibility(boolean visible) {
		if (!mSupportCamera)
			return;

		if (mCameraView == null || mGLView == null)
			return;
		FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_camera);
		if (visible) {
			mLoadingView.show(R.string.loading_camera);
			container.setVisibility(View.VISIBLE);
			mGLView.showCamera(true);
			updateCamera();
		} else {
			container.setVisibility(View.GONE);
			mGLView.showCamera(false);
		}
	}

	/**
	 * Inflates main_continued into the root layout set by doBeforeLogoScreen, adding the views
	 * that init() wires up.
	 */
	void setContentViewContinued() {
		RelativeLayout root = (RelativeLayout) findViewById(R.id.vm_layout_main);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.main_continued, root);
	}

	/**
	 * The banner is set up only when isPremium() is false.
	 */
	void setupAdmob() {
		if (!isPremium()) {
			// setup default admob
			AdmobUtils.setupBannerAd(this, R.id.admob_sandwich_banner);
		}
	}

	void setupAdjustView() {
		mAdjustView = (AdjustView) findViewById(R.id.vm_av_adjust);
		mAdjustView.setDelegate(this);

		mAdjustView.setMinZoom(LayoutSizes.minZoom);
		mAdjustView.setMaxZoom(LayoutSizes.maxZoom);

		// Iris adjustment is enabled only when both showEyeColor() and isPremium() return true;
		// both are false in this class.
		if (showEyeColor() && isPremium()) {
			mAdjustView.setAdjustIris(true);
		} else {
			mAdjustView.setAdjustIris(false);
		}
	}

	/**
	 * Compare button: tapping it toggles the before view, and its selected state tracks whether
	 * that view is shown.
	 */
	void setupBeforeButton() {
		mBeforeButton = (ImageButton) findViewById(R.id.vm_btn_before);

		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(
				"asset://Layout/buttonCompare.png");
		dr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
		dr.setHasState(true);
		// The gray SRC_ATOP filter tints the icon's pressed and selected states.
		dr.getPressPaint().setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(
						R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		dr.getSelectPaint().setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(
						R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		mBeforeButton.setImageDrawable(dr);

		mBeforeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// as soon as you press on it. hide before (is compare)
				if (v.isSelected()) {
					hideBeforeView();
					// or show before
				} else if (!mLoadingView.isLoading()) {
					showBeforeImage();
				}
			}
		});
	}
	
	/**
	 * Button that offers another app, through launchApp with a hard-coded package name.
	 */
	void setupUpgradeFreeButton() {
		
		mUpgradeFreeButton = (ImageButton) findViewById(R.id.vml_btn_free_upgrade);
		
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(
				"asset://Layout/storestar.png");
		dr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
		dr.setHasState(true);
		dr.getPressPaint().setColorFilter(
				new PorterDuffColorFilter(getResources().getColor(
						R.color.highlight_gray), PorterDuff.Mode.SRC_ATOP));
		
		mUpgradeFreeButton.setImageDrawable(dr);
		
		mUpgradeFreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchApp( "com.bridato.makeup", "Makeup");
			}
		});
	}
	
	/**
	 * Checks whether the package is installed. If not, asks whether to open its store page; if it
	 * is, asks whether to start it. Only the positive button acts, and each path is tracked.
	 */
	public void launchApp(final String app, String appName) {
		
		if (!AppKeys.isPackageInstalled(app)) {
			 FlurryTracking.userPressedTierUpButtonForKey(app, "hasApp", false);
			
			DialogUtils
					.showAlert(
							this, 
							"You are using " + getString(R.string.app_name) + ", would you like to download a more feature rich version called " + appName + "?",
					"Yes",
					"No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FlurryTracking.userWentToAppStore(app);
							AppKeys.gotoAppStore(AppKeys.getContext(), app);
						}
					});
		} else {
			FlurryTracking.userPressedTierUpButtonForKey(app, "hasApp", true);			
			
			DialogUtils
					.showAlert(
							this,
							"It looks like you have a more feature rich version of " + getString(R.string.app_name) + ". Would you like to open Makeup?",
					"Yes",
					"No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FlurryTracking.userStartedApp(app);
							AppKeys.startPackage(app);
						}
					});
		}
	}

	/**
	 * Full-size view of the original image, kept hidden until the compare button shows it, and
	 * synced to the GL view's zoom and pan.
	 */
	void setupBeforeView() {
		mBeforeView = (BitmapView) findViewById(R.id.vm_bv_before);
		
		mBeforeView.setMaxZoom(LayoutSizes.maxZoom);
		mBeforeView.setMinZoom(LayoutSizes.minZoom);
		
		mBeforeView.setVisibility(View.GONE);
		mBeforeView.autoFitMethod = 6;
		// hide the before view on touch while in menus that need the image
		mBeforeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are consumed, and the before view is hidden, in states where the user
				// has to see or touch the edited image: the crayons and camera tools, or the wheel
				// menu showing hair, hair color or looks. Otherwise false lets the view handle the
				// touch itself.
				boolean consume = false;

				if (mCurrentExtraMenu == EMenuExtra.CRAYONS) {
					consume = true;
				} else if (mCurrentExtraMenu == EMenuExtra.CAMERA) {
					consume = true;
				}
				WheelMenuLayout.EMenu curWheelMenu = mWheelMenu
						.getCurrentMenu();
				if (mWheelMenu.getVisibility() == View.VISIBLE
						&& (curWheelMenu == WheelMenuLayout.EMenu.HAIR
								|| curWheelMenu == WheelMenuLayout.EMenu.HAIR_COLOR || curWheelMenu == WheelMenuLayout.EMenu.LOOKS)) {
					consume = true;
				}

				if (consume) {
					hideBeforeView();
					return true;
				} else {
					return false;
				}
			}
		});
		// Panning or zooming the before view copies its matrix into the GL view, unless onRender
		// has turned canUpdateMatrix off.
		mBeforeView
				.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
					@Override
					public void onMatrixChanged(ScrollZoomView who, Matrix matrix) {
						if (mGLView.canUpdateMatrix) {
							mGLView.setInnerMatrix(matrix);
						}
					}
				});

		// Registers the before view to receive the GL view's matrix from onRender.
		mSynchMatrixListener.add(mBeforeView);
	}

	/**
	 * Creates the camera view only when the device supports a camera. It is added to its container
	 * hidden, and switching cameras is allowed only if the camera view can switch.
	 */
	void setupCamera() {

		if (!DeviceInfo.supportsCamera()) {
			mSupportCamera = false;
		} else {
			mSupportCamera = true;
			mCameraView = new CameraView(this);
			mCameraView.setDelegate(this, true);
			mCameraView.setEnableOnePixelTrick();

			FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_camera);
			container.addView(mCameraView);
			container.setVisibility(View.GONE);

			mGLView.setCameraAllowSwitch(mCameraView.canSwitch());

			// Registers the camera view with the activity's signals so it receives the lifecycle
			// events the activity forwards.
			getSignals().registerAll(mCameraView);
		}
	}

	/**
	 * Registers ad locations. Index 0, "Finalize Clicked", is shown by the finalize button.
	 */
	protected void setupChartBoost() {
		ChartBoostUtils.setupAd(this);
		// register app locations if you have more than one location
		mChartBoostLocations = new ArrayList<String>();
		mChartBoostLocations.add("Finalize Clicked");
				
		for (String location : mChartBoostLocations) {
			ChartBoostUtils.registerLocation(location);
		}
	}

	/**
	 * Starts loading products and configures the update progress bar with a range of 0 to 100. The
	 * loading overlay stays up until onLoadFinished.
	 */
	void setupDatabase() {
		mProductItemDatabase = new ProductItemManager();
		mProductItemDatabase.setDelegate(this);
		getSignals().registerAll(mProductItemDatabase);
		// Stays false until onLoadFinished, so resets before then do not query a database that has
		// not loaded.
		mDatabaseReady = false;
		mProductItemDatabase.loadData();

		mUpdateProgress = (ProgressBar) findViewById(R.id.vm_progress_update);
		SimpleProgressDrawable pdrawable = new SimpleProgressDrawable();
		pdrawable.setBackgroundColor(getResources().getColor(
				R.color.slider_bgfill));
		pdrawable.setFgColor(getResources().getColor(R.color.slider_progress));
		mUpdateProgress.setProgressDrawable(pdrawable);
		mUpdateProgress.setBackgroundDrawable(null);
		mUpdateProgress.setMax(100);
		mUpdateProgress.setProgress(0);
		mUpdateProgress.setMinimumHeight(0);

		mLoadingView.show(R.string.loading_prepare);
	}

	void setupFaceDetectView() {
		mFaceDetectView = (FaceDetectView) findViewById(R.id.vm_fdv_multifaces);
		mFaceDetectView.setDelegate(this);
	}

	void setupFinalizeView() {

		mFinalizeView = (FinalizeView) findViewById(R.id.vm_fv_finalize);
		mFinalizeView.setMinZoom(LayoutSizes.minZoom);
		mFinalizeView.setMaxZoom(LayoutSizes.maxZoom);
	}

	/**
	 * The GL view fills its container. It serves both as this activity's VirtualMakeoverGLView
	 * delegate and as its glView delegate, and it is registered for activity signals.
	 */
	void setupGLView() {
		mGLView = new VirtualMakeoverGLView(this);
		mGLView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mGLView.setMaxZoom(LayoutSizes.maxZoom);
		mGLView.setMinZoom(LayoutSizes.minZoom);

		FrameLayout container = (FrameLayout) findViewById(R.id.vm_container_glview);
		container.addView(mGLView);
		mGLView.setDelegate(this);
		mGLView.setglViewDelegate(this);
		getSignals().registerAll(mGLView);
	}

	/**
	 * The processor draws through mGLView, so it must be built after setupGLView.
	 */
	void setupImageProcessor() {
		mImageProcessor = new ImageProcessor(mGLView);
		mImageProcessor.setDelegate(this);
	}

	void setupLoadingView() {
		mLoadingView = (LoadingLayout) findViewById(R.id.vm_lv_loading);
		mLoadingView.setDelegate(this);
	}

	/**
	 * Sets both menu bars to the main menu height and wires every button. Main-menu buttons act in
	 * MAIN, finalize buttons act in SUMMARY.
	 */
	void setupMenuBar() {
		LinearLayout mainMenu = (LinearLayout) findViewById(R.id.vm_menu_main);
		mainMenu.getLayoutParams().height = LayoutSizes.mainMenuHeight;

		LinearLayout finalizeMenu = (LinearLayout) findViewById(R.id.vm_container_finalize);
		finalizeMenu.getLayoutParams().height = LayoutSizes.mainMenuHeight;

		// MAIN -> photo
		setupMenuButton(
				R.id.vm_btn_photo,
				"asset://Layout/buttonMain_01.png",
				R.string.menu_photo,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Loading blocks the photo button, but the menu reset and adjust-view
						// close still run outside MAIN; the new photo choice is offered only in
						// MAIN.
						if (!checkIsLoading()) {
							resetForMenuClick();
							hideAdjustView();
							if (mCurrentMenu == EMenu.MAIN) {
								mNewPhoto.askNewPhotoOption();
							}
						}
					}
				});

		// ADJUST
		setupMenuButton(R.id.vm_btn_adjust,
				"asset://Layout/buttonMain_02.png", R.string.menu_adjust,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!checkIsLoading() && mCurrentMenu == EMenu.MAIN) {
							// Selection is read before resetForMenuClick clears it, so a second
							// tap closes the adjust view instead of reopening it.
							boolean isSelected = v.isSelected();
							resetForMenuClick();
							hideAdjustView();
							if (!isSelected) {
								showAdjustView();
							}
						}

					}
				});

		// FINALIZE
		setupMenuButton(R.id.vm_btn_finalize,
				"asset://Layout/buttonMain_03.png", R.string.menu_finalize,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!checkIsLoading()) {
							resetForMenuClick();
							hideAdjustView();
							// Clears the sharer's previous saves and collects garbage before
							// goToMenuBar reads the processed image for the summary.
							mEasySharer.resetSaves();
							MemoryManager.triggerGC();
							if (mCurrentMenu == EMenu.MAIN) {
								boolean success = true;
								if (success) {
									goToMenuBar(EMenu.SUMMARY);
									mAppRater.askRateApp();
									// After the summary opens, the rate prompt is shown and the ad
									// at the first registered location.
									ChartBoostUtils.showAd(mChartBoostLocations.get(0));
								} else {
									Log.d(TAG,
											"failed to render summary image.");
								}
							}
						}
					}
				});

		// UNDO
		setupMenuButton(R.id.vm_btn_undo,
				"asset://Layout/buttonMain_04.png", R.string.menu_undo,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Undo is not gated by checkIsLoading. It shows the loading overlay,
						// undoes, and hides the overlay only after the GL work posted so far has
						// run.
						resetForMenuClick();
						hideAdjustView();
						if (mCurrentMenu == EMenu.MAIN) {
							if (!mUndoManager.canUndo()) {
								DialogUtils.makeToast(R.string.toast_noundo_message);
							} else {
								mLoadingView.show(R.string.loading_default);
								mUndoManager.undo();
								hideLoadingViewAfterGLOperations();
							}
						}
					}
				});

		// FINALIZE -> BACK
		setupMenuButton(R.id.vm_btn_back_2,
				"asset://Layout/buttonFinalize_01.png", R.string.menu_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetForMenuClick();
						MemoryManager.triggerGC();
						// Back from the summary returns to MAIN, which also resets the finalize
						// filters.
						if (mCurrentMenu == EMenu.SUMMARY) {
							goToMenuBar(EMenu.MAIN);
						}
					}
				});

		// Finalize -> save
		setupMenuButton(R.id.vm_btn_save,
				"asset://Layout/buttonFinalize_02.png", R.string.menu_save,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetForMenuClick();
						// Saving, emailing and sharing act only in SUMMARY, where the processed
						// image has been rendered.
						if (mCurrentMenu == EMenu.SUMMARY) {
							// save to gallery
							mEasySharer.save();
							FlurryTracking.shareOptionSelected("Gallery");
						}
					}
				});

		// FINALIZE -> email
		setupMenuButton(R.id.vm_btn_email,
				"asset://Layout/buttonFinalize_03.png", R.string.menu_email,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetForMenuClick();
						if (mCurrentMenu == EMenu.SUMMARY) {
							mEasySharer
									.email(getString(R.string.share_email_subject),
											getEmailBody());
							FlurryTracking.shareOptionSelected("Email");
						}
					}
				});

		// FINALIZE -> share
		setupMenuButton(R.id.vm_btn_share,
				"asset://Layout/buttonFinalize_04.png", R.string.menu_share,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetForMenuClick();
						if (mCurrentMenu == EMenu.SUMMARY) {
							askShareOption();
						}
					}
				});
	}

	/**
	 * Expects a FrameLayout whose first child is a LinearLayout holding an ImageView at index 0
	 * and a TextView at index 1; any other layout fails with a ClassCastException. The icon width
	 * is set to the tiny menu height.
	 */
	void setupTinyMenuButton(int buttonContainerId, String asset,
			int labelStringIndex, View.OnClickListener clickListener) {

		FrameLayout button = (FrameLayout) findViewById(buttonContainerId);
		button.setClickable(true);
		ButtonDrawable bgDr = new ButtonDrawable();
		bgDr.toColor = getResources().getColor(R.color.highlight_gray);
		button.setBackgroundDrawable(bgDr);
		button.setOnClickListener(clickListener);

		LinearLayout buttonContainer = (LinearLayout) button.getChildAt(0);

		ImageView icon = (ImageView) buttonContainer.getChildAt(0);
		icon.getLayoutParams().width = LayoutSizes.tinyMenuHeight;
		TextView label = (TextView) buttonContainer.getChildAt(1);

		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(asset);
		dr.maxPixelCount = MemoryManager.getPixelCountForSmallIcon();
		icon.setImageDrawable(dr);
		label.setText(labelStringIndex);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				LayoutSizes.textMainMenu);
		label.setTypeface(FontUtility.getHeroTypeFace());		
	}

	/**
	 * Expects a LinearLayout holding an ImageView at index 0 and a TextView at index 1. It sets a
	 * large-icon asset, a highlight background, the label and font, and returns the container.
	 */
	LinearLayout setupMenuButton(int buttonContainerId, String asset,
			int stringIndex, View.OnClickListener clickListener) {
		LinearLayout buttonContainer = (LinearLayout) findViewById(buttonContainerId);

		ImageView icon = (ImageView) buttonContainer.getChildAt(0);
		TextView label = (TextView) buttonContainer.getChildAt(1);

		ReloadableBitmapDrawable fgDr = new ReloadableBitmapDrawable(asset);
		fgDr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
		icon.setImageDrawable(fgDr);

		ButtonDrawable bgDr = new ButtonDrawable();
		bgDr.toColor = getResources().getColor(R.color.highlight_gray);
		buttonContainer.setBackgroundDrawable(bgDr);

		buttonContainer.setOnClickListener(clickListener);
		label.setText(stringIndex);

		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				LayoutSizes.textMainMenu);

		label.setTypeface(FontUtility.getHeroTypeFace());

		return buttonContainer;
	}

	void setupNewPhoto() {
		mNewPhoto = new NewPhoto(this);
		getSignals().registerAll(mNewPhoto);
	}

	/**
	 * Chains two animations: fade-in, then at its end the label is made visible and a fade-out
	 * starts after a 1000 ms offset, which finally hides and clears the label.
	 */
	void setupProductAppliedLabel() {
		mProductLabel = (TextView) findViewById(R.id.vm_tv_product_label);

		mProductLabelFadeIn = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		mProductLabelFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mProductLabel.setVisibility(View.VISIBLE);
				mProductLabel.startAnimation(mProductLabelFadeOut);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		mProductLabelFadeOut = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		mProductLabelFadeOut.setStartOffset(1000);
		mProductLabelFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mProductLabel.setVisibility(View.INVISIBLE);
				// Clearing the text keeps an old product name from showing again before the next
				// showProductLabel.
				mProductLabel.setText("");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	void setupShadeFinder() {
		mShadeFinder = (ShadeFinderLayout) findViewById(R.id.vm_sf_finder);
		mShadeFinder.setDelegate(this);
	}

	void setupSummaryView() {
		mSummaryView = (SummaryView) findViewById(R.id.vm_sv_summary);
		mSummaryView.setBackgroundColor(Color.WHITE);
		mSummaryView.setMinZoom(LayoutSizes.minZoom);
		mSummaryView.setMaxZoom(LayoutSizes.maxZoom);
	}

	/**
	 * Both stacks get the same depth from MemoryManager so an undo step in one lines up with the
	 * other.
	 */
	void setupUndoManager() {
		mUndoManager = new UndoManager(MemoryManager.undoStackSize, this);
		mGLView.setupUndoStack(MemoryManager.undoStackSize);
	}

	void setupWheelMenu() {
		mWheelMenu = (WheelMenuLayout) findViewById(R.id.vm_menu_wheel);
		mWheelMenu.init(showEyeColor(), isPremium());
		mWheelMenu.setDelegate(this);
		mWheelMenu.goToMenu(WheelMenuLayout.EMenu.MAIN);
	}

	/**
	 * Marks the adjust button selected and shows AdjustView over the original image and current
	 * face points, hiding the wheel menu. onAdjustmentComplete undoes these changes.
	 */
	void showAdjustView() {

		findViewById(R.id.vm_btn_adjust).setSelected(true);
		mAdjustView.show(mImageProcessor.mImageData.getOriginalImage(),
				mImageProcessor.mFacePoints);
		mWheelMenu.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when no original image is loaded, leaving the button unselected.
	 */
	void showBeforeImage() {
		Bitmap bmp = mImageProcessor.mImageData.getOriginalImage();
		if (bmp != null) {
			CropDrawable dr = new CropDrawable(bmp);
			dr.setBackgroundColor(getResources().getColor(
					R.color.background_light_gray));
			mBeforeView.setDrawable(dr);
			mBeforeView.setVisibility(View.VISIBLE);
			mBeforeButton.setSelected(true);
		}
	}

	/**
	 * Starting fade-in again restarts the chain, so a new product replaces the label text and its
	 * timer.
	 */
	void showProductLabel(String text) {
		mProductLabel.setText(text);
		mProductLabel.startAnimation(mProductLabelFadeIn);
	}

	/**
	 * Only children of the main menu are deselected; finalize buttons keep their state.
	 */
	void unselectAllMenuButtons() {
		LinearLayout mainMenu = (LinearLayout) findViewById(R.id.vm_menu_main);
		int N = mainMenu.getChildCount();
		for (int i = 0; i < N; i++) {
			mainMenu.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * Before init() finishes, each result overwrites the backup for later replay. Afterwards the
	 * Facebook helper gets the first chance, and unclaimed results go to super, which passes them
	 * on to subscribed classes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult Called! request code: " + requestCode);

		if (!mActivityReady) {
			mActivityResultBackup = new ActivityResultBackup();
			mActivityResultBackup.requestCode = requestCode;
			mActivityResultBackup.resultCode = resultCode;
			mActivityResultBackup.data = data;
		} else if (!FacebookHelper.onActivityResult(this, requestCode,
				resultCode, data)) {
			Log.d(TAG, "Propagating activity result to subscribed classes!");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the getting-photo flag only once init() has created NewPhoto and the processor, so
		// a save during the splash writes nothing.
		if (mNewPhoto != null && mImageProcessor != null) {
			boolean isGettingPhoto = mNewPhoto.isGettingPhoto();
			outState.putBoolean(INSTANCE_STATE_GETTING_PHOTO, isGettingPhoto);
			Log.d(TAG, "onSaveInstanceState - getting photo? " + isGettingPhoto);
		}
	}

	public void updateCamera() {
		if (!mSupportCamera)
			return;

		if (mCameraView == null || mGLView == null)
			return;

		// Any camera other than number 0 is drawn flipped: camera 1 gives flip true, camera 0
		// gives false.
		boolean flip = mCameraView.getCameraNumber() != 0;
		mGLView.performCameraAdjustment(flip);
	}

	/**
	 * Clears the pending flag, then builds a rect around all face points, stretched by 0.5, 1, 0.5
	 * and 1 with the original image's width and height passed along, and converts it to a RectF.
	 */
	void zoomToFace() {
		mNeedToZoomToFace = false;

		MFRect mfRect = new MFRect(mImageProcessor.mFacePoints
				.getAllFacePoints());

		mfRect.stretchBy(0.5f, 1f, 0.5f, 1f, mImageProcessor.mImageData
				.getOriginalImage().getWidth(), mImageProcessor.mImageData
				.getOriginalImage().getHeight());

		RectF dst = new RectF();
		mfRect.convertTo(dst);
	}

	@Override
	public Bitmap getShareBitmap(EasyImageSharer caller) {
		return mImageProcessor.mImageData.getProcessedImage();
	}

	/**
	 * Returns the original image first and the processed image second.
	 */
	@Override
	public ArrayList<Bitmap> getShareBitmaps(EasyImageSharer caller) {
		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		images.add(mImageProcessor.mImageData.getOriginalImage());
		images.add(mImageProcessor.mImageData.getProcessedImage());
		return images;
	}

	@Override
	public Activity getActivity(NewPhoto caller) {
		return this;
	}

	/**
	 * The extension is removed first. Bundled models load their points from a shared plist by the
	 * model number, while user photos read a .dat file next to the photo. In both cases the points
	 * are then scaled and pushed to the processor.
	 */
	@Override
	public void loadFacepointsFor(NewPhoto caller, String filePath, float scale) {
		filePath = FilePaths.removeExtension(filePath);
		if (filePath.startsWith("asset://")) {
			Log.d(TAG, "load facepoints for models");
			String numStr = filePath.replaceAll("[^0-9]+", " ");
			String[] nums = numStr.split(" ");
			numStr = nums[nums.length - 1];
			int index = Integer.parseInt(numStr);
			mImageProcessor.mFacePoints.load("Models/ModelCoordinates.plist",
					index);

			// model already exists don't need to resave
			mImageProcessor.setSaveModel(false);
			mImageProcessor.setSavedFilename(null);
		} else {
			Log.d(TAG, "load facepoints for user photo");
			filePath += ".dat";

			boolean success = false;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filePath);
				DataInputStream dis = new DataInputStream(fis);
				mImageProcessor.mFacePoints.load(dis);
				success = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The stream is always closed, even after a failed read; failure is reported by
				// the exception below instead of being caught by the caller.
				IOUtils.closeQuietly(fis);
			}

			if (!success) {
				throw new RuntimeException(
						"Failed to load facepoints. " + filePath);
			}

			// The reduced name is kept with saving turned on, so onAdjustmentComplete rewrites
			// only the face points for this photo instead of saving it again.
			filePath = FilePaths.getBaseName(filePath);
			filePath = FilePaths.removeExtension(filePath);
			mImageProcessor.setSaveModel(true);
			mImageProcessor.setSavedFilename(filePath);
		}

		// Points are scaled by the loading scale before the processor uses them.
		mImageProcessor.mFacePoints.scalePoints(scale);
		mImageProcessor.updateFacepoints();
	}

	@Override
	public void onAdjustSelected(NewPhoto caller) {
	}

	@Override
	public void onBadPhotoSelected(NewPhoto caller) {
		// refuse to load bad photo, load default image instead
		boolean isImageSet = mImageProcessor.mImageData.isImageSet();
		Log.d(TAG, "onBadPhotoSelected, is bitmap selected? " + isImageSet);
		// The default model replaces a rejected photo only when nothing is loaded yet; otherwise
		// the current photo stays.
		if (!isImageSet) {
			mNewPhoto.startDefaultModel();
		}
	}

	/**
	 * Resets the screen, then hands the bitmap to the image data. On success a model is drawn
	 * right away, while a user photo goes through face detection and adjustment before effects are
	 * drawn.
	 */
	@Override
	public void onBitmapSelected(NewPhoto caller, Bitmap bmp, float scale,
			boolean isModel) {

		if (bmp == null) {
			throw new NullPointerException("Input bitmap must not be null.");
		}
		MemoryManager.printBitmapInfo(bmp, "New Photo");
		// Resetting comes before setNewImage so the old image and effects are released first.
		resetForNewPhoto();

		boolean success = mImageProcessor.mImageData.setNewImage(bmp, scale);
		if (!success) {
			// The counter allows four fallbacks: consecutive failures take it from 0 to 4, each
			// loading the default model, and a fifth failure with the counter at 4 throws. The
			// bitmap is recycled, so the caller must not use it after a failure.
			if (mFailCounter > 3) {
				// okay something really bad has happened
				String msg = MemoryManager.getMemoryInfo();
				msg = "MDFC - Device out of memory. "
						+ bmp.getWidth()
						+ " x "
						+ bmp.getHeight()
						+ " "
						+ msg;
				throw new RuntimeException(msg);
			} else {
				bmp.recycle();
				System.gc();
				mFailCounter++;
				mNewPhoto.startDefaultModel();
			}
		} else {
			// A success that follows failures tells the user their photo could not be loaded for
			// lack of memory, since what loaded is the default model.
			if (mFailCounter != 0) {
				DialogUtils
						.showOk(this,
								R.string.dialogok_nomem_photo_title,
								R.string.dialogok_nomem_photo_message);
			}
			mFailCounter = 0;
			mGLView.setImage(mImageProcessor.mImageData.getProcessedImage());
			adjustToNewPhotoSize(bmp.getWidth(), bmp.getHeight());

			// Marks the image as containing a face until other code reports otherwise.
			mImageProcessor.mEffects.setContainFace(true);// set to true until
															// told otherwise

			if (isModel) {
				// Models come with face points already loaded, so effects are drawn and fitted at
				// once.
				mImageProcessor.drawEffects();
				mGLView.fitContents();
			} else {
				mImageProcessor.setSaveModel(false);
				mImageProcessor.setSavedFilename(null);

				// Detection runs asynchronously through the FaceDetectView callbacks below.
				// Fitting waits for onAdjustmentComplete.
				mFaceDetectView.detect(bmp, mImageProcessor.mFacePoints);
				mNeedToFitContents = true;
			}
		}
	}

	@Override
	public void onResetSelected(NewPhoto caller) {
		askClearPhoto();
	}

	/**
	 * canUpdateMatrix is turned off while the GL matrix is pushed to the synced views. If their
	 * matrix-changed callbacks fire, they then do not write the same matrix back into the GL view.
	 */
	@Override
	public void onRender(glView view) {
		Log.d(TAG, "onRender");
		mGLView.canUpdateMatrix = false;
		mSynchMatrixListener.setMatrix(mGLView.getCurrentMatrix());
		mGLView.canUpdateMatrix = true;
	}

	@Override
	public void onRenderBegan(glView view) {
	}

	@Override
	public void onFaceDetectionStarted(FaceDetectView caller) {
		mLoadingView.showFull(R.string.loading_detect);
	}

	/**
	 * Hides the full overlay, asks whether to save the photo, and opens AdjustView so the detected
	 * points can be corrected.
	 */
	@Override
	public void onFacePointsDetected(FaceDetectView caller) {
		mLoadingView.hideFull();

		askSaveNewModel();
		showAdjustView();
	}

	/**
	 * Ends an adjustment. Undo history is cleared because earlier steps were made with the old
	 * face points; the photo or its points are saved if requested; then effects are redrawn with
	 * the new points.
	 */
	@Override
	public void onAdjustmentComplete(AdjustView caller) {
		// after adjusting, reset undo stack
		clearUndoStack();
		findViewById(R.id.vm_btn_adjust).setSelected(false);
		mWheelMenu.setVisibility(View.VISIBLE);

		if (mImageProcessor.getSaveModel()) {
			String filename = mImageProcessor.getSavedFilename();
			// No filename yet means the photo itself has not been saved, so the image and points
			// are written and the returned name is kept; otherwise only the points are rewritten
			// under the existing name.
			if (filename == null) {
				filename = mNewPhoto.saveUserPhoto(
						mImageProcessor.mImageData.getOriginalImage(),
						mImageProcessor.mFacePoints,
						mImageProcessor.mImageData.getOriginalVsLoadedScale());
				mImageProcessor.setSavedFilename(filename);
			} else {
				mNewPhoto.saveFacepointsOnly(filename,
						mImageProcessor.mFacePoints,
						mImageProcessor.mImageData.getOriginalVsLoadedScale());
			}
		}

		mImageProcessor.updateFacepoints();
		mImageProcessor.drawEffects();

		// Fits once after the first adjustment of a new user photo.
		if (mNeedToFitContents) {
			mGLView.fitContents();
			mNeedToFitContents = false;
		}
	}

	@Override
	public void imageCaptured(CameraView caller, Bitmap bmp) {
		// unused
	}

	@Override
	public void willCapture(CameraView caller) {
		// unused
	}

	@Override
	public void cancelCapture(CameraView caller) {
	}

	@Override
	public void previewFailed(CameraView caller) {
	}

	@Override
	public void onCloseButtonSelected(CameraView caller) {
	}

	@Override
	public void onPreviewFrame(CameraView view, byte[] data, int width,
			int height) {
		if (previewRunnable == null) {
			previewRunnable = new PreviewRunnable();
		}

		// The reused runnable's fields are written only between lock() and unlockOnSignal(), which
		// bracket its post to the render thread.
		previewRunnable.lock();
		previewRunnable.data = data;
		previewRunnable.width = width;
		previewRunnable.height = height;
		mGLView.postOnRenderThread(previewRunnable);
		previewRunnable.unlockOnSignal();

		// Runs for every frame; the first one hides the "loading camera" overlay from
		// setCameraVisibility once GL work posted before it has run.
		hideLoadingViewAfterGLOperations();
	}

	@Override
	public void switchCamera(VirtualMakeoverGLView caller) {
		// Switching changes the camera number, so updateCamera recomputes whether the picture is
		// flipped.
		mCameraView.nextCamera();
		updateCamera();
	}

	@Override
	public void closeCamera(VirtualMakeoverGLView caller) {
		goToExtraMenuBar(EMenuExtra.MAIN);
	}

	/**
	 * Called on the GL thread. The UI-thread part zooms to the face now, or defers it to
	 * onLoadingFinished while the overlay is still up.
	 */
	@Override
	public void onHairstyleApplied(VirtualMakeoverGLView caller) {
		mGLView.assertOnGLThread();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingView.isLoading()) {
					mNeedToZoomToFace = true;
				} else {
					zoomToFace();
				}
			}
		});
	}

	/**
	 * Each hair state saved by the GL view adds an entry to the undo manager, and removing the
	 * last state drops one, keeping both stacks aligned.
	 */
	@Override
	public void onHairStateSaved(VirtualMakeoverGLView caller) {
		mUndoManager.registerNewHairMeshId();
	}

	@Override
	public void onLastHairStateRemoved(VirtualMakeoverGLView caller) {
		mUndoManager.removeLastUndo();
	}

	@Override
	public BlemishView getBlemishView(ImageProcessor caller) {
		return null;
	}

	/**
	 * Shows the loading overlay when an effect starts; onEffectApplied hides it from the UI thread
	 * once the GL thread has finished.
	 */
	@Override
	public void onEffectSelected(ImageProcessor caller) {
		hideBeforeView();

		mLoadingView.show(R.string.loading_default);
	}

	@Override
	public void onEffectApplied(ImageProcessor caller) {
		mGLView.assertOnGLThread();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoadingView.hide();
			}
		});

	}

	@Override
	public void onFilterSelected(ImageProcessor caller) {
		mLoadingView.show(R.string.loading_default);
	}

	/**
	 * Invalidates FinalizeView so it redraws with the new filter, then hides the overlay shown by
	 * onFilterSelected.
	 */
	@Override
	public void onFilterApplied(ImageProcessor caller) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFinalizeView.invalidate();
				mLoadingView.hide();
			}
		});
	}

	/**
	 * Yes starts the update and shows a toast; Later postpones it; cancelling only records the
	 * choice.
	 */
	@Override
	public void onAskUserForUpdate(ProductItemManager caller) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_update_title)
				.setMessage(R.string.dialog_update_message)
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								mProductItemDatabase.updateData();
								DialogUtils.makeToast(R.string.toast_update_message);
								FlurryTracking.updateOptionSelected("Yes");
							}
						})
				.setNegativeButton(R.string.dialog_later,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								mProductItemDatabase.postponeUpdate();
								FlurryTracking.updateOptionSelected("Later");
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// dialog cancelled
						FlurryTracking.updateOptionSelected("Cancel");
					}
				}).show();
	}

	/**
	 * Fills the wheel with categories 0 to 9, marks the database ready, then hides the overlay
	 * shown by setupDatabase once prior GL work is done.
	 */
	@Override
	public void onLoadFinished(ProductItemManager caller, String productsDir) {
		Log.d(TAG, "productsDir: " + productsDir);
		for (int i = 0; i < 10; i++) {
			ArrayList<ProductsData> dataArray = mProductItemDatabase
					.getProductsDataByCategory(i);
			mWheelMenu.loadProducts(i, dataArray, false);
		}
		mDatabaseReady = true;

		hideLoadingViewAfterGLOperations();
	}

	@Override
	public void onUpdateFinished(ProductItemManager caller, boolean success) {
		if (success) {
			DialogUtils.showOk(this, R.string.dialogok_update_title,
					R.string.dialogok_update_success_message);
		} else {
			DialogUtils.showOk(this, R.string.dialogok_update_title,
					R.string.dialogok_update_failure_message);
		}
	}

	@Override
	public void onUpdateProgressChanged(ProductItemManager caller, int progress) {
		Log.d(TAG, "Update progress: " + progress);
		mUpdateProgress.setProgress(progress);
		// Only exactly 100 hides the bar; any other value keeps it visible.
		if (progress == 100) {
			mUpdateProgress.setVisibility(View.GONE);
		} else {
			mUpdateProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * numChanged is only logged; the update prompt follows in every case.
	 */
	@Override
	public void onCheckForUpdateFinished(ProductItemManager caller, int numChanged) {
		Log.d(TAG, "num items changed:" + numChanged);
		onAskUserForUpdate(caller);
	}

	/**
	 * Shows a product label for real products, applies the value, redraws, and records a makeup
	 * snapshot for undo.
	 */
	@Override
	public void onMakeupSelected(WheelMenuLayout caller, ProductsData data,
			int style, int location) {
		
		// A negative ProductId or missing name skips the label but still applies the value.
		if (data.ProductId >= 0 && data.name != null) {
			String productStr = "";
			
			if (data.brand != null && data.brand.length() > 0) {
				// Brand "acme", name "Gloss" and shade "Rose" give "ACME" on one line and "Gloss
				// in Rose" on the next. Locale.US keeps the uppercasing independent of the device
				// language.
				productStr += data.brand.toUpperCase(Locale.US) + "\n";
			}
			
			productStr += data.name;
			
			if (data.shade != null  && data.shade.length() > 0)
				productStr += " in " + data.shade;
			
			showProductLabel(productStr);
		}

		mImageProcessor.mEffects.setMakeupValue(data, style, location);
		mImageProcessor.drawEffects();

		// Every change records a snapshot of the makeup array and product record, so each one is a
		// separate undo step.
		mUndoManager.registerNewMakeup(mImageProcessor.mEffects
				.getMakeupArray(), mImageProcessor.mEffects.getProductRecord());
	}

	@Override
	public void onOptionChanged(WheelMenuLayout caller, int category,
			int option, int value) {
		mImageProcessor.mEffects.setMakeupValue(category, option, value);
		mImageProcessor.drawEffects();

		mUndoManager.registerNewMakeup(mImageProcessor.mEffects
				.getMakeupArray(), mImageProcessor.mEffects.getProductRecord());
	}

	@Override
	public void onAmountChanged(WheelMenuLayout caller, int category,
			int option, int location, float alpha) {
		mImageProcessor.mEffects.setMakeupValue(category, option, location,
				alpha);
		mImageProcessor.drawEffects();

		mUndoManager.registerNewMakeup(mImageProcessor.mEffects
				.getMakeupArray(), mImageProcessor.mEffects.getProductRecord());
	}

	@Override
	public void onWheelMenuChanged(WheelMenuLayout caller,
			WheelMenuLayout.EMenu newMenu) {
		hideBeforeView();
	}

	// Undo
	@Override
	public void undoHairstyles(UndoManager caller, HairstylesData data) {

	}

	@Override
	public void undoHairColor(UndoManager caller, ColorData data) {
		mGLView.setHairColor(data);
	}

	/**
	 * Restores the makeup values and product record, then syncs the wheel's selections to them.
	 */
	@Override
	public void undoMakeup(UndoManager caller, MakeupData[] makeup,
			ProductRecord productRecord) {
		mImageProcessor.mEffects.setMakeupValues(makeup, productRecord);
		mWheelMenu.updateBasedOn(productRecord);
	}

	@Override
	public void undoBlemish(UndoManager caller, Bitmap mask) {
	}

	@Override
	public void undoTeethWhiten(UndoManager caller, float amount) {
		mImageProcessor.applySlowFaceEnhancement(ImageProcessor.ENHANCE_TEETH_WHITEN, amount);
		mTeethWhitenSlider.setProgressPercent(amount);
	}

	/**
	 * A null or empty color removes the eye color; the opacity is applied either way.
	 */
	@Override
	public void undoEyeColor(UndoManager caller, String color, int alpha) {
		if (color != null && color.length() != 0) {
			mImageProcessor.mEyeColor.setEyeColor(color);
		} else {
			mImageProcessor.mEyeColor.removeEyeColor();
		}
		mImageProcessor.mEyeColor.setOpacity(alpha);

		// update the eye color menu by refreshing it!
		if (mWheelMenu.getCurrentMenu() == WheelMenuLayout.EMenu.EYE_COLOR) {
			// Re-entering the eye color menu refreshes it to show the restored values.
			mWheelMenu.goToMenu(WheelMenuLayout.EMenu.EYE_COLOR);
		}
	}

	/**
	 * Hair mesh undo is delegated to the GL view's own stack.
	 */
	@Override
	public void undoHairMesh(UndoManager caller, int id) {
		mGLView.performUndo();
	}

	@Override
	public void redraw(UndoManager caller) {
		mImageProcessor.drawEffects();
	}

	// ShadeFinder
	@Override
	public void onShadeFinderClicked(WheelMenuLayout caller, int category) {
		mShadeFinder.start(category);
	}

	/**
	 * Reloads the full product list for the category, replacing shade-finder results.
	 */
	@Override
	public void onResetFilterClicked(WheelMenuLayout caller, int category) {
		ArrayList<ProductsData> dataArray = mProductItemDatabase
				.getProductsDataByCategory(category);
		mWheelMenu.loadProducts(category, dataArray, false);
	}

	/**
	 * An empty keyword or no matches shows a not-found dialog and keeps the finder open; matches
	 * replace the category's list and close the finder.
	 */
	@Override
	public void searchForKeyword(ShadeFinderLayout caller, int category,
			String keyword) {
		boolean badSearch = false;

		ArrayList<ProductsData> result = null;
		if (keyword == null || keyword.length() == 0) {
			badSearch = true;
		} else {
			result = mProductItemDatabase.getProductsDataByKeyword(category,
					keyword);
		}

		if (badSearch || result == null || result.size() == 0) {
			DialogUtils.showOk(this, R.string.dialogok_notfound_title,
					R.string.dialogok_notfound_message);
		} else {
			mWheelMenu.loadProducts(category, result, true);
			mShadeFinder.hide();
		}
	}

	@Override
	public Activity getActivity(ShadeFinderLayout caller) {
		return this;
	}

	@Override
	public String[] getBrandNames(ShadeFinderLayout caller, int category) {
		return mProductItemDatabase.getProductsBrandsByCategory(category);
	}

	@Override
	public ArrayList<ProductItemManager.EColor> getColors(ShadeFinderLayout caller, int category) {
		return mProductItemDatabase.getProductsColorByCategory(category);
	}

	/**
	 * Color and brand searches load their results directly, with no empty check, and leave the
	 * finder open.
	 */
	@Override
	public void searchForColor(ShadeFinderLayout caller, int category, int color) {
		ArrayList<ProductsData> dataArray = mProductItemDatabase
				.getProductsDataByColor(category, color);
		mWheelMenu.loadProducts(category, dataArray, true);
	}

	@Override
	public void searchForBrand(ShadeFinderLayout caller, int category,
			String brand) {
		ArrayList<ProductsData> dataArray = mProductItemDatabase
				.getProductsDataByBrand(category, brand);
		mWheelMenu.loadProducts(category, dataArray, true);
	}

	/**
	 * Runs the zoom deferred by onHairstyleApplied once the overlay is gone.
	 */
	@Override
	public void onLoadingFinished(LoadingLayout caller) {
		if (mNeedToZoomToFace) {
			zoomToFace();
		}
	}

	/**
	 * Ignored until init() finishes. Otherwise each press does the first applicable step: let the
	 * ad handle it, cancel face detection, wait while loading, close the shade finder, leave the
	 * summary or finalize menu, step the wheel menu back, close AdjustView, and only then ask to
	 * exit.
	 */
	@Override
	public void onBackPressed() {
		if (mActivityReady) {
			if (!ChartBoostUtils.tryOnBackPressed()) {
				if (mFaceDetectView.cancel()) {
					// face detection was cancelled, do nothing else
					
				} else if (mLoadingView.isLoading()) {
					// don't do anything (wait for loading)

				} else if (mShadeFinder.isSearchBarShown()) {
					mShadeFinder.hide();

				} else {
					if (mCurrentMenu == EMenu.SUMMARY) {
						goToMenuBar(EMenu.MAIN);
					} else if (mCurrentMenu == EMenu.FINALIZE) {
						// Redraws the effects before returning to MAIN from the finalize state.
						mImageProcessor.drawEffects();
						goToMenuBar(EMenu.MAIN);
					} else if (!mWheelMenu.goBack()) {
						if (mAdjustView.isShown()) {
							hideAdjustView();
						} else {
							// ask before quitting
							DialogUtils.askExit(this);
						}
					}
				}
				
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
