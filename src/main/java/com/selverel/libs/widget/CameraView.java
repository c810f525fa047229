/*
 * The camera opens only while three things hold: the surface exists, the activity is not paused
 * and no camera is open. Surface callbacks and pause or resume signals set the flags and call open
 * or close, so whichever comes last starts the camera. Errors in open close the camera and call
 * previewFailed. The constructor does not subscribe to signals, so callers register the view with
 * the activity's SignalManager.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.selverel.libs.signal.SignalManager;

/**
 * A live camera preview (android.hardware.Camera) on a SurfaceView. The camera is open while the
 * surface exists and the activity is not paused ("onPause"/"onResume" signals). With the
 * one-pixel trick the surface is 1x1 px: the preview still runs and its frames go to the delegate,
 * which draws them itself.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements SurfaceHolder.Callback,
		Camera.PreviewCallback, SignalManager.SignalListener {

	private static final String TAG = "CameraView";

	public interface Delegate {
		public void imageCaptured(CameraView caller, Bitmap bmp);
		public void willCapture(CameraView caller);
		public void cancelCapture(CameraView caller);
		public void previewFailed(CameraView caller);
		public void onCloseButtonSelected(CameraView caller);
		public void onPreviewFrame(CameraView view, byte[] data, int width, int height);
	}

	private Delegate mDelegate;
	/**
	 * Frames go out only when this is true and a delegate is set.
	 */
	private boolean mSendFrames;
	private final SurfaceView mSurface;
	private boolean mHasSurface;
	private boolean mPaused;
	private Camera mCamera;
	/**
	 * Id passed to Camera.open; nextCamera steps it.
	 */
	private int mCameraNumber;
	/**
	 * Read from the camera parameters on each open and passed with every frame, since the raw
	 * buffer carries no size.
	 */
	private int mPreviewWidth, mPreviewHeight;

	public CameraView(Context context) {
		super(context);
		mSurface = new SurfaceView(context);
		// The holder callbacks drive open and close.
		mSurface.getHolder().addCallback(this);
		addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param sendPreviewFrames Whether each preview frame goes to delegate.onPreviewFrame
	 */
	public void setDelegate(Delegate delegate, boolean sendPreviewFrames) {
		mDelegate = delegate;
		mSendFrames = sendPreviewFrames;
	}

	public void setEnableOnePixelTrick() {
		mSurface.setLayoutParams(new LayoutParams(1, 1));
	}

	public boolean canSwitch() {
		return Camera.getNumberOfCameras() > 1;
	}

	public int getCameraNumber() {
		return mCameraNumber;
	}

	public void nextCamera() {
		int n = Camera.getNumberOfCameras();
		if (n > 0) {
			// With two cameras the id goes 0, 1, 0. While there is no surface or the activity is
			// paused, open does nothing and the new id is used at the next open.
			mCameraNumber = (mCameraNumber + 1) % n;
			close();
			open();
		}
	}

	private void open() {
		if (!mHasSurface || mPaused || mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open(mCameraNumber);
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			mCamera.setPreviewDisplay(mSurface.getHolder());
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "Camera " + mCameraNumber + " failed", e);
			// Releases a half-opened camera so other apps can use it.
			close();
			if (mDelegate != null) {
				mDelegate.previewFailed(this);
			}
		}
	}

	private void close() {
		if (mCamera != null) {
			// The callback is cleared before stopping, so no frame arrives after release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mSendFrames && mDelegate != null) {
			// data is the raw preview buffer as the camera delivers it.
			mDelegate.onPreviewFrame(this, data, mPreviewWidth, mPreviewHeight);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		open();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		// The camera stops before the surface it draws into goes away.
		close();
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalID, Object[] params) {
		if ("onPause".equals(signalID)) {
			// Setting the flag first keeps a surfaceCreated during the pause from reopening the
			// camera.
			mPaused = true;
			close();
		} else if ("onResume".equals(signalID)) {
			mPaused = false;
			open();
		}
	}
}
