/*
 * The photo view also holds the hair colour currently shown, where null means none, and a bounded
 * undo stack of earlier colours. removeHair pushes the current colour, caps the stack at the depth
 * set by setupUndoStack and tells the delegate. performUndo pops the newest colour back without
 * telling the delegate. A new photo clears both the colour and the stack.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;

import com.selverel.glView;
import com.selverel.haircolor.ColorData;

import java.util.ArrayList;

/**
 * The main photo view. Besides the photo it keeps the hair state: the hair colour shown (null for
 * none) and an undo stack of earlier hair states, each push of which its delegate hears so the
 * app's undo stack stays in step.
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

	ColorData mHairColor;
	final ArrayList<ColorData> mHairStates = new ArrayList<ColorData>();
	/**
	 * The maximum number of saved states. It stays 0 until setupUndoStack is called.
	 */
	int mUndoDepth;

	public VirtualMakeoverGLView(Context context) {
		super(context);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/*
	 * The camera mirror: the app never opens its camera menu, and the renderer stand-in draws the
	 * photo only, so these four keep nothing.
	 */
	public void updateCamera(byte[] data, int width, int height) {
	}

	public void showCamera(boolean show) {
	}

	public void setCameraAllowSwitch(boolean allow) {
	}

	public void performCameraAdjustment(boolean flip) {
	}

	public void resetForNewPhoto() {
		mHairColor = null;
		resetUndoStack();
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
			// Undo never pushes, so undone states cannot be redone.
			mHairColor = mHairStates.remove(mHairStates.size() - 1);
			invalidate();
		}
	}

	/** Takes the hair colour off as an undoable step; without one there is nothing to do. */
	public void removeHair() {
		if (mHairColor != null) {
			mHairStates.add(mHairColor);
			// With depth 3, the fourth push drops the oldest state. With depth 0, the state just
			// pushed is dropped at once.
			if (mHairStates.size() > mUndoDepth) mHairStates.remove(0);
			mHairColor = null;
			invalidate();
			// The delegate hears of every push, including one that the depth cap then trimmed.
			if (mDelegate != null) mDelegate.onHairStateSaved(this);
		}
	}

	/**
	 * The colour is replaced without saving the old one, so this change is not undoable here.
	 */
	public void setHairColor(ColorData color) {
		mHairColor = color;
		invalidate();
	}
}
