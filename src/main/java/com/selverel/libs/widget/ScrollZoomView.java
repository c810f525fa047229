/*
 * Keeps one content-to-view matrix for content of a set size. setContentSize and onSizeChanged
 * both call fitContents, which waits until both sizes are positive, then builds the fitted matrix
 * and records its scale as the zoom baseline. Touches go to a pinch detector and, when no pinch is
 * running, to a pan detector. Each step post-multiplies the matrix, and keepInView then shifts it
 * back. Every change ends in matrixChanged, which calls the subclass hook, then the listeners,
 * then redraws.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * A View that shows content of a given size (setContentSize) through a content-to-view matrix.
 * The content is fitted to the view by autoFitMethod whenever the view or content size changes;
 * one finger pans it and two fingers zoom it between minZoom and maxZoom times the fitted scale.
 * Subclasses draw the content with mMatrix and may hook onMatrixChanged.
 */
public class ScrollZoomView extends View {

	public interface OnMatrixChangedListener {
		void onMatrixChanged(ScrollZoomView who, Matrix matrix);
	}

	/**
	 * How the content is fitted, numbered as android's ImageView.ScaleType: 0 none (identity),
	 * 1 fill (stretch), 2 fit start, 3 fit centre, 4 fit end, 5 centre unscaled, 6 centre crop
	 * (covers the view), 7 centre inside (fit centre, never enlarged).
	 */
	public int autoFitMethod = 3;

	protected final Matrix mMatrix = new Matrix();
	private int mContentWidth, mContentHeight;
	private float mFitScale = 1f;
	private float mMinZoom = 1f, mMaxZoom = 4f;
	private OnMatrixChangedListener mListener;
	private final ArrayList<OnMatrixChangedListener> mMoreListeners = new ArrayList<OnMatrixChangedListener>();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ScrollZoomView(Context context) {
		this(context, null);
	}

	public ScrollZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The zoom relative to the fit. With a fitted scale of 0.5 and a current matrix
				// scale of 1.5, zoom is 3.
				float zoom = mMatrix.mapRadius(1f) / mFitScale;
				// Continuing the example, a scale factor of 2 asks for a zoom of 6. The default
				// maxZoom of 4 cuts that back, so the matrix is post-scaled by 4/3 about the
				// fingers' focus.
				float to = Math.max(mMinZoom, Math.min(mMaxZoom, zoom * d.getScaleFactor()));
				mMatrix.postScale(to / zoom, to / zoom, d.getFocusX(), d.getFocusY());
				keepInView();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMatrix.postTranslate(-dx, -dy);
				keepInView();
				return true;
			}
		});
	}

	public void setOnMatrixChangedListener(OnMatrixChangedListener l) {
		mListener = l;
	}

	/** Adds a listener beside the one set with setOnMatrixChangedListener. */
	public void addOnMatrixChangedListener(OnMatrixChangedListener l) {
		mMoreListeners.add(l);
	}

	public void setMinZoom(float zoom) {
		mMinZoom = zoom;
	}

	public void setMaxZoom(float zoom) {
		mMaxZoom = zoom;
	}

	/** Sets the content size in content pixels; a new size refits the content. */
	public void setContentSize(int w, int h) {
		if (w != mContentWidth || h != mContentHeight) {
			mContentWidth = w;
			mContentHeight = h;
			fitContents();
		}
	}

	public int getContentWidth() {
		return mContentWidth;
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	/** Fills out with the content-to-view matrix. */
	public void getInnerTransformMatrix(Matrix out) {
		out.set(mMatrix);
	}

	/** Sets the content-to-view matrix from outside; the listeners hear of a change at once. */
	public void setInnerMatrix(Matrix m) {
		// An equal matrix returns before notifying. Otherwise the matrix is taken as given, with
		// no keepInView and no new fitted scale.
		if (mMatrix.equals(m)) {
			return;
		}
		mMatrix.set(m);
		matrixChanged();
	}

	/** Fits the content to the view by autoFitMethod, which resets pan and zoom. */
	public void fitContents() {
		int vw = getWidth(), vh = getHeight();
		float cw = mContentWidth, ch = mContentHeight;
		// Until both the view and the content have a size, nothing changes and no listener is
		// called. Whichever of onSizeChanged and setContentSize comes last does the fit.
		if (vw <= 0 || vh <= 0 || cw <= 0 || ch <= 0) {
			return;
		}
		float s;
		switch (autoFitMethod) {
		case 1: case 2: case 3: case 4:
			// ScaleToFit's values run FILL, START, CENTER, END, so methods 1 to 4 map onto them by
			// subtracting one.
			mMatrix.setRectToRect(new RectF(0, 0, cw, ch), new RectF(0, 0, vw, vh),
					Matrix.ScaleToFit.values()[autoFitMethod - 1]);
			break;
		case 5: case 6: case 7:
			// Example for centre crop: a 100 by 200 view with 50 by 50 content gives max(2, 4) =
			// 4, and the 200 by 200 result is shifted by -50 across. Centre inside gives min(1, 2)
			// = 1, leaving the content unscaled.
			s = autoFitMethod == 5 ? 1f
					: autoFitMethod == 6 ? Math.max(vw / cw, vh / ch)
					: Math.min(1f, Math.min(vw / cw, vh / ch));
			mMatrix.setScale(s, s);
			mMatrix.postTranslate((vw - cw * s) / 2, (vh - ch * s) / 2);
			break;
		default:
			mMatrix.reset();
		}
		// The zoom limits in onScale are relative to this scale, so a minZoom of 1 stops pinching
		// below the fitted size.
		mFitScale = mMatrix.mapRadius(1f);
		matrixChanged();
	}

	/** Centres content smaller than the view; larger content is kept from leaving gaps at the edges. */
	private void keepInView() {
		RectF r = new RectF(0, 0, mContentWidth, mContentHeight);
		mMatrix.mapRect(r);
		mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		matrixChanged();
	}

	private static float shift(float lo, float hi, int size) {
		// This works per axis. Content no larger than the view is centred: 20..60 in 100 moves by
		// 10. Larger content at 10..210 moves by -10 to close the start gap, and at -150..50 it
		// moves by 50 to close the end gap.
		if (hi - lo <= size) return (size - hi - lo) / 2;
		if (lo > 0) return -lo;
		if (hi < size) return size - hi;
		return 0;
	}

	private void matrixChanged() {
		onMatrixChanged(mMatrix);
		// The hook sees the live matrix. The listeners all share this one copy, so a listener that
		// alters it changes what later listeners get, but not mMatrix.
		final Matrix copy = new Matrix(mMatrix);
		if (mListener != null) {
			mListener.onMatrixChanged(this, copy);
		}
		for (OnMatrixChangedListener l : mMoreListeners) {
			l.onMatrixChanged(this, copy);
		}
		invalidate();
	}

	/** Called whenever the content-to-view matrix changed; the constructors do not call it. */
	protected void onMatrixChanged(Matrix matrix) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitContents();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pinch detector sees every event, so it can notice a second finger. Panning is
		// skipped while a pinch runs, so the two never move the matrix together.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
