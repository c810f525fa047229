/*
 * Tracks two independent loading requests with two flags and keeps the overlay's visibility,
 * colour and place in front in step with them after each change. Every show or hide goes through
 * update. Each hide compares the loading state before and after, so the delegate fires only on the
 * change from loading to idle.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message that covers the screen and takes every touch while it is up. show and
 * hide drive the ordinary loader, over a dimmed picture; showFull and hideFull drive the opaque
 * one used during face detection. The two are independent: the view stays up while either is on,
 * and the delegate hears onLoadingFinished once both are off. UI thread only.
 */
public class LoadingLayout extends FrameLayout {

	public interface Delegate {
		public void onLoadingFinished(LoadingLayout caller);
	}

	private static final int DIM_COLOR = 0x99000000;
	private static final int FULL_COLOR = 0xff303030;

	private Delegate mDelegate;
	private final TextView mMessage;
	private boolean mShown;
	private boolean mFull;

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setTextColor(Color.WHITE);
		mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mMessage.setGravity(Gravity.CENTER);
		box.addView(mMessage);
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setVisibility(GONE);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public boolean isLoading() {
		return mShown || mFull;
	}

	public void show(int stringResId) {
		mShown = true;
		update(stringResId);
	}

	public void showFull(int stringResId) {
		mFull = true;
		update(stringResId);
	}

	public void hide() {
		boolean was = isLoading();
		mShown = false;
		update(0);
		// For example, show, showFull, hide leaves the full loader up and fires nothing; the
		// hideFull after it fires onLoadingFinished. A hide while nothing is up fires nothing.
		notifyIfFinished(was);
	}

	public void hideFull() {
		boolean was = isLoading();
		mFull = false;
		update(0);
		notifyIfFinished(was);
	}

	private void update(int stringResId) {
		// 0 keeps the current text, which is how the hide calls leave the message unchanged.
		if (stringResId != 0) {
			mMessage.setText(stringResId);
		}
		// The opaque colour is used whenever the full loader is on, even if the ordinary one is up
		// too.
		setBackgroundColor(mFull ? FULL_COLOR : DIM_COLOR);
		setVisibility(isLoading() ? VISIBLE : GONE);
		if (isLoading()) {
			// Raised above its sibling views on every change, so it covers views added after it.
			bringToFront();
		}
	}

	private void notifyIfFinished(boolean wasLoading) {
		if (wasLoading && !isLoading() && mDelegate != null) {
			mDelegate.onLoadingFinished(this);
		}
	}

	/**
	 * Touches go no further while loading.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch; once hidden, the view is GONE and gets no touches.
		return isLoading();
	}
}
