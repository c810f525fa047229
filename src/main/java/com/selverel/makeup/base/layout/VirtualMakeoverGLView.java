package com.selverel.makeup.base.layout;

import android.content.Context;

import com.selverel.glView;
import com.selverel.haircolor.ColorData;

import java.util.ArrayList;

/**
 * The main photo view. Besides the photo it keeps the camera settings and the hair state: the
 * hair colour shown (null for none) and an undo stack of earlier hair states, each push and drop
 * of which its delegate hears so the app's undo stack stays in step.
 */
public class VirtualMakeoverGLView extends glView {

	public interface Delegate {
		void switchCamera(VirtualMakeoverGLView caller);

		void closeCamera(VirtualMakeoverGLView caller);

		void onHairstyleApplied(VirtualMakeoverGLView caller);

		void onHairStateSaved(VirtualMakeoverGLView caller);

		void onLastHairStateRemoved(VirtualMakeoverGLView caller);
	}

	Delegate mDelegate;

	boolean mShowCamera;
	boolean mCameraAllowSwitch;
	boolean mCameraFlip;
	int mCameraFrameWidth, mCameraFrameHeight;

	ColorData mHairColor;
	final ArrayList<ColorData> mHairStates = new ArrayList<ColorData>();
	int mUndoDepth;

	public VirtualMakeoverGLView(Context context) {
		super(context);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/** Takes the size of one preview frame; the frame itself is not kept. */
	public void updateCamera(byte[] data, int width, int height) {
		mCameraFrameWidth = width;
		mCameraFrameHeight = height;
	}

	public void showCamera(boolean show) {
		mShowCamera = show;
		invalidate();
	}

	public void setCameraAllowSwitch(boolean allow) {
		mCameraAllowSwitch = allow;
	}

	public void performCameraAdjustment(boolean flip) {
		mCameraFlip = flip;
	}

	public void resetForNewPhoto() {
		mHairColor = null;
		mHairStates.clear();
	}

	public void setupUndoStack(int depth) {
		mUndoDepth = depth;
		resetUndoStack();
	}

	public void resetUndoStack() {
		mHairStates.clear();
	}

	/** Restores the newest saved hair state. */
	public void performUndo() {
		if (!mHairStates.isEmpty()) {
			mHairColor = mHairStates.remove(mHairStates.size() - 1);
			invalidate();
		}
	}

	/** A hair edit: the state is saved first and dropped again when there was no hair to remove. */
	public void removeHair() {
		saveHairState();
		if (mHairColor == null) {
			removeLastHairState();
		} else {
			mHairColor = null;
			invalidate();
		}
	}

	public void setHairColor(ColorData color) {
		mHairColor = color;
		invalidate();
	}

	void saveHairState() {
		mHairStates.add(mHairColor);
		if (mHairStates.size() > mUndoDepth) mHairStates.remove(0);
		if (mDelegate != null) mDelegate.onHairStateSaved(this);
	}

	void removeLastHairState() {
		if (!mHairStates.isEmpty()) mHairStates.remove(mHairStates.size() - 1);
		if (mDelegate != null) mDelegate.onLastHairStateRemoved(this);
	}
}
