/*
 * Maps a value linearly to an angle over the quarter, and back. onDraw fills the track ring, then
 * the progress ring from the lower end of the range to the value's angle, then the label bounded
 * to the whole ring, then the border. onTouchEvent turns the finger's angle into a value through
 * setValue. It uses WheelMenu's angle constants and the same bottom-right origin.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.NumberUtils;

/**
 * A quarter-ring slider centred on the view's bottom-right corner, like WheelMenu. The range's
 * first value sits at the left edge, its second at the top; the part of the ring between the
 * lower end of the range and the value is filled with the progress colour. A user drag moves the
 * value and reports it when the finger lifts; setValue reports nothing.
 */
public class WheelSlider extends View {

	public interface WheelSliderListener {
		void onValueSelected(WheelSlider caller, double value);
	}

	/**
	 * Callers style the label through getLabelDrawable; onDraw gives it the whole ring's bounds.
	 */
	final TextDrawable mLabel = new TextDrawable();
	WheelSliderListener mListener;
	int mTrackColor = Color.TRANSPARENT, mProgressColor = Color.TRANSPARENT, mBorderColor = Color.TRANSPARENT;
	float mBorderWidth;
	int mStartRadius;
	double mFrom = 0, mTo = 100, mValue = 50;
	boolean mDragging;

	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Path mPath = new Path();
	final Path mProgressPath = new Path();
	final ArcDrawable.ArcBound mBound = new ArcDrawable.ArcBound();

	public WheelSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The colour of the ring's track, not of the whole view. */
	@Override
	public void setBackgroundColor(int color) {
		// Overrides View's method, so the view's own background is left unchanged.
		mTrackColor = color;
		invalidate();
	}

	public void setProgressColor(int color) {
		mProgressColor = color;
		invalidate();
	}

	public void setStartRadius(int radius) {
		mStartRadius = radius;
		invalidate();
	}

	public void setBorder(int color, float width) {
		mBorderColor = color;
		mBorderWidth = width;
		invalidate();
	}

	/** from is the value at the left edge, to the value at the top; either may be larger. */
	public void setRange(double from, double to) {
		mFrom = from;
		mTo = to;
		// Re-clamps the current value into the new range.
		setValue(mValue);
	}

	public void setWheelSliderListener(WheelSliderListener listener) {
		mListener = listener;
	}

	public TextDrawable getLabelDrawable() {
		return mLabel;
	}

	/** Clamped to the range; the listener is not told. */
	public void setValue(double value) {
		mValue = NumberUtils.clamp(value, mFrom, mTo);
		invalidate();
	}

	double angleOf(double value) {
		// Example: a range of 0 to 100 with value 25 gives π + π/8. A range of 100 to 0 puts 25
		// three quarters of the way to the top.
		return WheelMenu.START + WheelMenu.QUARTER * (value - mFrom) / (mTo - mFrom);
	}

	double outerRadius() {
		return Math.min(getWidth(), getHeight()) - mBorderWidth / 2;
	}

	/** Puts the ring part between the two angles into the path. */
	void ring(double a0, double a1, Path path) {
		// min and max let the angles come in either order, as they do for a reversed range.
		mBound.set(Math.min(a0, a1), Math.max(a0, a1), mStartRadius, outerRadius());
		mBound.toPath(path);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn when the start radius reaches the outer radius.
		if (outerRadius() <= mStartRadius) return;
		canvas.save();
		canvas.translate(getWidth(), getHeight());
		mPaint.setStyle(Paint.Style.FILL);
		ring(WheelMenu.START, WheelMenu.START + WheelMenu.QUARTER, mPath);
		mLabel.setArcBound(mBound.angleStart, mBound.angleEnd, mBound.rStart, mBound.rEnd);
		mPaint.setColor(mTrackColor);
		canvas.drawPath(mPath, mPaint);
		// For a reversed range the lower end maps to the top, so the fill runs from the top down
		// to the value.
		ring(angleOf(Math.min(mFrom, mTo)), angleOf(mValue), mProgressPath);
		mPaint.setColor(mProgressColor);
		canvas.drawPath(mProgressPath, mPaint);
		mLabel.draw(canvas);
		if (mBorderWidth > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderWidth);
			mPaint.setColor(mBorderColor);
			// The border outlines the track ring, not the progress.
			canvas.drawPath(mPath, mPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		double x = e.getX() - getWidth(), y = e.getY() - getHeight();
		double a = Math.atan2(y, x);
		if (a < 0) a += 2 * Math.PI;
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			double r = Math.hypot(x, y);
			// The full min side is used, so a touch on the border still starts a drag. A down
			// outside the ring returns false, and the gesture goes elsewhere.
			if (r < mStartRadius || r > Math.min(getWidth(), getHeight())) return false;
			mDragging = true;
		}
		// Moves and lifts that did not start with a down inside the ring are refused.
		if (!mDragging) return false;
		if (action == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			return true;
		}
		// Angles below the left edge give 0 and angles past the top give 1, so a finger outside
		// the quarter pins the value to an end.
		double t = NumberUtils.clamp((a - WheelMenu.START) / WheelMenu.QUARTER, 0, 1);
		// Every event moves the value, so a tap alone makes it jump. The listener only hears the
		// value at the lift.
		setValue(mFrom + (mTo - mFrom) * t);
		if (action == MotionEvent.ACTION_UP) {
			mDragging = false;
			if (mListener != null) mListener.onValueSelected(this, mValue);
		}
		return true;
	}
}
