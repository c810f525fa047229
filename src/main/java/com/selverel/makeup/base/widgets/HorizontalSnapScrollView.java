package com.selverel.makeup.base.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selverel.math.Graph;
import com.selverel.utils.DeviceInfo;

/**
 * This class is responsible for providing a scroll view, which snaps similar to
 * the CoverFlow gestures. To use this correctly, simply add a view and the
 * snapscrollview will do the layout accordingly
 * 
 */
public class HorizontalSnapScrollView extends HorizontalScrollView {

	/**
	 * Page i scrolls to width * i, so each page is expected to be as wide as this view.
	 */
	private final static String TAG = "HorizontalSnapScrollView";

	/**
	 * Layout container
	 */
	LinearLayout mViewContainer;
	/**
	 * Speed thats considered a swipe, in centimeters per second
	 */
	final double SWIPE_VELOCITY_THRESHOLD = 3.0;

	/**
	 * Indicate the current page
	 */
	int mCurrentPageIndex;

	/** Holds the first touch for reference */
	double firstX = 0.0;

	/**
	 * Default sizes
	 */
	final double DEFAULT_WIDTH_PERCENTAGE = 80.0, DEFAULT_HEIGHT_PERCENTAGE = 20.0;

	/**
	 * Enumeration
	 */
	protected enum ESnapScrollDirection {
		PREVIOUS,
		CURRENT,
		NEXT
	}

	/**
	 * Used for collecting history
	 */
	protected Graph mScrollTracker;

	/**
	 * Attempt to make this LabelledSeekbar OnSeekBarChangeListener-like
	 */
	public interface OnPageChangeListener {
		/**
		 * Please create something here to handle pages being swiped.
		 * 
		 * @param view
		 * @param newPage
		 *            : the page that's shown after the turn has completed.
		 */
		public void onPageChange(HorizontalSnapScrollView view, int newPage);
	}

	/**
	 * Change listener instance when swiping to another page
	 */
	OnPageChangeListener mPageChangeListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public HorizontalSnapScrollView(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public HorizontalSnapScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Post constructor - setup components
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void init() {
		mCurrentPageIndex = 0; // set the current position to 0

		// initialise the tracker
		mScrollTracker = new Graph();

		// initialise the view container
		// this will be the container for any number of horizontally linear
		// views
		mViewContainer = new LinearLayout(getContext());
		// this will set the width to wrap content and height
		// to fill the parent
		mViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// set the internal orientation to horizontal
		mViewContainer.setOrientation(LinearLayout.HORIZONTAL);

		// add the view container to this scroll view
		addView(mViewContainer);

		// disable any fading of the scroll view
		setFadingEdgeLength(0);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);

		// setOverScrollMode exists only from API 9.
		if (DeviceInfo.getAPILevel() >= Build.VERSION_CODES.GINGERBREAD)
			setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Getter for pages number
	 * 
	 * @return
	 */
	public int getNumberOfPages() {
		return mViewContainer.getChildCount();
	}

	/**
	 * Setup the listener who will handle page turns
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	/**
	 * In order to allow us to snap scroll, we'll have to keep track of our
	 * touch positions.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			// The tracker is also cleared on DOWN in onTouchEvent, because a gesture may reach
			// either method first.
			mScrollTracker.clear();
		}

		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
			// X is negated so that moving the finger left gives growing values. A positive speed
			// or distance then means the next page.
			double x = -event.getX();
			double time = SystemClock.elapsedRealtime();
			// Updated on every DOWN and MOVE seen here. Once the gesture is intercepted this
			// method is no longer called, so the value stays at the x where interception happened.
			this.firstX = -event.getX();

			mScrollTracker.add(time, x);
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean didSomething = super.onTouchEvent(event);

		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			mScrollTracker.clear();
		}

		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN) {
			double x = -event.getX();
			double time = SystemClock.elapsedRealtime();

			mScrollTracker.add(time, x);
		}
		// accumulate as we drag
		else if (action == MotionEvent.ACTION_UP) {
			double x = -event.getX();
			double time = SystemClock.elapsedRealtime();

			mScrollTracker.add(time, x);

			// get average speed
			double speed = mScrollTracker.getAverageSpeedAllTime();
			// For example, 0.5 per ms becomes 500 per s. With ppc 160 that is 3.125, which reaches
			// the 3.0 threshold.
			speed *= 1000.0; // convert to seconds
			speed /= DeviceInfo.ppc(); // convert to centimeters

			// Both values are negated x, so a positive distance means the finger moved left since
			// firstX.
			double distance = mScrollTracker.getY(-1) - this.firstX;

			// One third of the width, for example 360 px on a 1080 px view.
			int distanceThreshold = getWidth() / 3;
			Log.d(TAG, "distance = " + distance + " thres = " + distanceThreshold);

			// Speed is checked first, so a fast but short swipe still turns the page.
			if (Math.abs(speed) >= SWIPE_VELOCITY_THRESHOLD) {
				if (speed > 0) {
					snapScroll(ESnapScrollDirection.NEXT);
				} else {
					snapScroll(ESnapScrollDirection.PREVIOUS);
				}
			} else {
				if (Math.abs(distance) >= distanceThreshold) {
					if (distance > 0) {
						snapScroll(ESnapScrollDirection.NEXT);
					} else {
						snapScroll(ESnapScrollDirection.PREVIOUS);
					}
				} else {
					snapScroll(ESnapScrollDirection.CURRENT);
				}
			}

			mScrollTracker.clear();
			// UP is always reported as consumed after the snap.
			didSomething = true;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mScrollTracker.clear();
		}
		return didSomething;
	}

	/**
	 * Adds a page to the current scroll view
	 * 
	 * @param newPage
	 */
	public void addPage(View newPage) {
		mViewContainer.addView(newPage);
		// the first page after all were removed becomes the current one
		if (mCurrentPageIndex < 0)
			mCurrentPageIndex = 0;
	}

	/**
	 * Removes a page from the the view
	 * 
	 * @param oldPage
	 */
	public void removePage(View oldPage) {
		// mPageChangeListener must be set before this, snapScroll or smoothScrollToBeginning is
		// called. Removing the last page leaves the index at -1, and getCurrentPage then returns
		// null until a page is added.
		mViewContainer.removeView(oldPage);

		// need to also decrease the pointer index due to possibly the removed
		// position still remaining till this is refreshed
		int maxPages = mViewContainer.getChildCount() - 1;
		if (mCurrentPageIndex > maxPages)
			mCurrentPageIndex = maxPages;

		// set the new page
		mPageChangeListener.onPageChange(this, mCurrentPageIndex);
	}

	/**
	 * Gets the current page
	 * 
	 * @return
	 */
	public View getCurrentPage() {
		return mViewContainer.getChildAt(mCurrentPageIndex);
	}

	/**
	 * get the current page index
	 * 
	 * @return
	 */
	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	/**
	 * Utility function to do the snap scroll
	 * 
	 * @param eDir
	 */
	protected void snapScroll(ESnapScrollDirection eDir) {
		// get the number of child views;
		int numChildViews = mViewContainer.getChildCount();
		// NEXT and PREVIOUS keep the index within 0 to count - 1. CURRENT keeps the index and
		// scrolls back to that page.
		if (eDir == ESnapScrollDirection.NEXT) {
			if (mCurrentPageIndex < numChildViews - 1) {
				mCurrentPageIndex++;
			}
		} else if (eDir == ESnapScrollDirection.PREVIOUS) {
			if (mCurrentPageIndex > 0) {
				mCurrentPageIndex--;
			}
		}

		// set the new page
		mPageChangeListener.onPageChange(this, mCurrentPageIndex);

		int width = getWidth();
		// Width 1080 at index 2 scrolls to 2160.
		int newPosition = (width * mCurrentPageIndex);
		smoothScrollTo(newPosition, 0);
	}

	/**
	 * Scroll back to the beginning (index = 0).
	 */
	public void smoothScrollToBeginning() {
		mCurrentPageIndex = 0;
		smoothScrollTo(0, 0);

		// set the new page
		mPageChangeListener.onPageChange(this, mCurrentPageIndex);
	}
}
