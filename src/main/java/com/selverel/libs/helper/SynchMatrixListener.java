/*
 * Listens on every added view and, when one reports a matrix change, writes the same matrix into
 * all the others through setInnerMatrix. The mSyncing flag stops the echo when those views report
 * the change back.
 */
package com.selverel.libs.helper;

import android.graphics.Matrix;

import com.selverel.libs.widget.ScrollZoomView;

import java.util.ArrayList;

/**
 * Keeps the matrices of several ScrollZoomViews the same: a change in one is copied to the
 * others, and setMatrix pushes a matrix into all of them. Each view's own listener stays.
 */
public class SynchMatrixListener implements ScrollZoomView.OnMatrixChangedListener {

	private final ArrayList<ScrollZoomView> mViews = new ArrayList<ScrollZoomView>();
	private boolean mSyncing;

	public void add(ScrollZoomView view) {
		mViews.add(view);
		view.addOnMatrixChangedListener(this);
	}

	/** Sets the matrix of every added view now; their listeners are called before this returns. */
	public void setMatrix(Matrix matrix) {
		sync(null, matrix);
	}

	@Override
	public void onMatrixChanged(ScrollZoomView who, Matrix matrix) {
		sync(who, matrix);
	}

	private void sync(ScrollZoomView from, Matrix matrix) {
		// Reports caused by this loop's own setInnerMatrix calls are dropped, so each change is
		// copied once.
		if (mSyncing) {
			return;
		}
		mSyncing = true;
		try {
			for (ScrollZoomView v : mViews) {
				// setMatrix passes null, which matches no view, so every view gets the matrix.
				if (v != from) {
					v.setInnerMatrix(matrix);
				}
			}
		} finally {
			// Reset in finally so that a view throwing does not leave syncing switched off for
			// good.
			mSyncing = false;
		}
	}
}
