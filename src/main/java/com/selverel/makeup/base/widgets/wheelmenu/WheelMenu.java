/*
 * Keeps an array of option drawables and a parallel array of ids. Each onDraw lays every option
 * out from the segment angle and the current rotation, and touches map back to an option index
 * through the same angle formula. Canvas y points down, so angles grow clockwise: π is the left
 * edge and π + π/2 the top. Touch handling updates the pressed, selected and rotation fields and
 * calls invalidate; onDraw reads those fields to pick each option's state and placement. The
 * option arrays are always replaced whole.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selverel.math.NumberUtils;

/**
 * A quarter wheel centred on the view's bottom-right corner whose options are arc segments, the
 * first at the left edge, the next ones clockwise. An inner wheel is a pie from the centre; an
 * outer one a ring from the start radius. A tap on a segment goes to the OnClickListener; a drag
 * turns a rotatable wheel through options that do not fit the quarter.
 */
public class WheelMenu extends View {
	/**
	 * Angle of the left edge. The quarter runs from here to START + QUARTER, which points straight
	 * up.
	 */
	static final double START = Math.PI;
	static final double QUARTER = Math.PI / 2;
	static final int[] PRESSED = { android.R.attr.state_pressed };
	static final int[] SELECTED = { android.R.attr.state_selected };
	static final int[] NORMAL = {};

	public interface OnClickListener {
		void onClick(WheelMenu wheel, int index, Object id);
	}

	ArcDrawable[] mOptions = new ArcDrawable[0];
	Object[] mIds = new Object[0];
	OnClickListener mListener;
	ImageArcDrawable mResetArc;

	boolean mRotatable, mIsInnerWheel, mShowHighlight = true;
	int mFillColor = 0xFFEEEEEE, mHighlightColor = 0xFFCCCCCC;
	int mBorderColor = Color.TRANSPARENT, mHighlightFillColor = Color.TRANSPARENT;
	float mBorderWidth, mHighlightStrokeWidth;
	int mRadialEdgeWidth, mArcEdgeWidth, mStartRadius;
	/**
	 * mSegmentAngle is the width of each option. mRotation is at most 0; it turns the options
	 * towards the left edge to bring later ones into view.
	 */
	double mSegmentAngle = QUARTER, mRotation;
	/**
	 * -1 means no option is selected or pressed.
	 */
	int mSelected = -1, mPressed = -1;

	float mDownX, mDownY;
	double mLastAngle;
	boolean mDragging;

	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Path mPath = new Path();
	/**
	 * Scratch bound, reused for the quarter outline and for each segment path.
	 */
	final ArcDrawable.ArcBound mBound = new ArcDrawable.ArcBound();

	public WheelMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotatable(boolean rotatable) {
		mRotatable = rotatable;
	}

	public void setIsInnerWheel(boolean inner) {
		mIsInnerWheel = inner;
		invalidate();
	}

	/** fill is behind all segments, highlight under a segment while it is pressed. */
	public void setWheelColor(int fill, int highlight) {
		mFillColor = fill;
		mHighlightColor = highlight;
		invalidate();
	}

	public void setBorder(int color, float width) {
		mBorderColor = color;
		mBorderWidth = width;
		invalidate();
	}

	/** Widths of the lines between segments and of the line along the ring's inner edge. */
	public void setEdgeWidth(int radialWidth, int arcWidth) {
		mRadialEdgeWidth = radialWidth;
		mArcEdgeWidth = arcWidth;
		invalidate();
	}

	/** Whether a tapped option stays marked as selected. */
	public void setShowHighlight(boolean show) {
		mShowHighlight = show;
		invalidate();
	}

	public void setStartRadius(int radius) {
		mStartRadius = radius;
		invalidate();
	}

	public void setHighlightFillColor(int color) {
		mHighlightFillColor = color;
		invalidate();
	}

	public void setHightlightStrokeWidth(float width) {
		mHighlightStrokeWidth = width;
		invalidate();
	}

	/** Drawn on the selected segment. */
	public void setResetArc(ImageArcDrawable drawable) {
		mResetArc = drawable;
		invalidate();
	}

	/** Each segment spans 1/n of the quarter. */
	public void setArcLengthForSegments(int n) {
		// Example: n = 3 gives π/6 per segment.
		mSegmentAngle = QUARTER / n;
		invalidate();
	}

	/** Shares the quarter among the current options. */
	public void fitArc() {
		// At least 1, so an empty wheel keeps one segment filling the quarter.
		setArcLengthForSegments(Math.max(1, mOptions.length));
	}

	/**
	 * ids needs at least as many entries as labels, because a tap reads mIds at the tapped index.
	 */
	public void setTextOptions(String[] labels, Object[] ids, Typeface tf, int orientation, int textColor, float textSize) {
		ArcDrawable[] options = new ArcDrawable[labels.length];
		for (int i = 0; i < labels.length; i++) {
			TextDrawable d = new TextDrawable();
			d.setOrientation(orientation);
			d.setAlignment(TextDrawable.CENTER);
			d.setText(labels[i]);
			d.setTestText(labels[i]);
			d.setTypeface(tf);
			d.setTextColor(textColor);
			d.setTextSize(textSize);
			options[i] = d;
		}
		setDrawableOptions(options, ids);
	}

	public void setImageOption(ArcDrawable drawable, Object id) {
		setDrawableOptions(new ArcDrawable[] { drawable }, new Object[] { id });
	}

	/** Replaces all options and turns the wheel back to its start. */
	public void setDrawableOptions(ArcDrawable[] options, Object[] ids) {
		mOptions = options;
		mIds = ids;
		// The old rotation and selected index may not fit the new options.
		resetState();
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public void removeSelection() {
		mSelected = -1;
		invalidate();
	}

	/** Start rotation, nothing selected or pressed. */
	public void resetState() {
		mRotation = 0;
		mSelected = -1;
		mPressed = -1;
		mDragging = false;
		invalidate();
	}

	double outerRadius() {
		// Half the border width is taken off so the border stroke along the outer arc stays inside
		// the view. For example, a 300x200 view with a 4 px border gives 198.
		return Math.min(getWidth(), getHeight()) - mBorderWidth / 2;
	}

	double innerRadius() {
		return mIsInnerWheel ? 0 : mStartRadius;
	}

	double segmentStart(int i) {
		return START + mRotation + i * mSegmentAngle;
	}

	/** Index of the option under the angle, or -1. */
	int indexAt(double angle) {
		// Example: with segments of π/6 (about 0.524), angle π + 0.6 gives floor(1.15) = 1. After
		// a rotation of -π/6, the same angle gives floor(2.15) = 2.
		int i = (int)Math.floor((angle - START - mRotation) / mSegmentAngle);
		return i >= 0 && i < mOptions.length ? i : -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double r0 = innerRadius(), r1 = outerRadius();
		// Nothing is drawn when the inner radius reaches the outer radius.
		if (r1 <= r0) return;
		canvas.save();
		// The wheel centre becomes the origin, so every visible point has negative x and y.
		canvas.translate(getWidth(), getHeight());
		mBound.set(START, START + QUARTER, r0, r1);
		mBound.toPath(mPath);
		// Clipping to the quarter cuts off the parts of segments that rotation has moved past an
		// edge.
		canvas.clipPath(mPath);
		mPaint.setStyle(Paint.Style.FILL);
		if (Color.alpha(mFillColor) != 0) {
			mPaint.setColor(mFillColor);
			canvas.drawPath(mPath, mPaint);
		}
		for (int i = 0; i < mOptions.length; i++) {
			double a0 = segmentStart(i), a1 = a0 + mSegmentAngle;
			// Segments lying wholly outside the quarter are skipped.
			if (a1 <= START || a0 >= START + QUARTER) continue;
			if (i == mPressed && Color.alpha(mHighlightColor) != 0) {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(mHighlightColor);
				// The highlight is drawn before the option's drawable so that it sits beneath it.
				canvas.drawPath(segmentPath(i, r0, r1), mPaint);
			}
			ArcDrawable d = mOptions[i];
			// Bounds are set on every frame because rotation moves them.
			d.setArcBound(a0, a1, r0, r1);
			// Pressed takes priority over selected.
			d.setState(i == mPressed ? PRESSED : i == mSelected ? SELECTED : NORMAL);
			d.draw(canvas);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mBorderColor);
		if (mRadialEdgeWidth > 0) {
			mPaint.setStrokeWidth(mRadialEdgeWidth);
			// Starting at 1 draws only the lines between neighbouring segments; the clip hides any
			// line turned out of the quarter.
			for (int i = 1; i < mOptions.length; i++) {
				double a = segmentStart(i);
				canvas.drawLine((float)(Math.cos(a) * r0), (float)(Math.sin(a) * r0),
						(float)(Math.cos(a) * r1), (float)(Math.sin(a) * r1), mPaint);
			}
		}
		// An inner wheel starts at the centre and so has no inner edge to draw.
		if (mArcEdgeWidth > 0 && r0 > 0) {
			mPaint.setStrokeWidth(mArcEdgeWidth);
			// The clip leaves only the quarter arc of this circle visible.
			canvas.drawCircle(0, 0, (float)r0, mPaint);
		}
		if (mSelected >= 0 && mShowHighlight) {
			if (mHighlightStrokeWidth > 0) {
				mPaint.setColor(mHighlightFillColor);
				mPaint.setStrokeWidth(mHighlightStrokeWidth);
				// The paint is still in stroke style, so this outlines the selected segment.
				canvas.drawPath(segmentPath(mSelected, r0, r1), mPaint);
			}
			if (mResetArc != null) {
				double a0 = segmentStart(mSelected);
				mResetArc.setArcBound(a0, a0 + mSegmentAngle, r0, r1);
				mResetArc.draw(canvas);
			}
		}
		// The border is drawn after the clip is removed, so its full width shows. mPath still
		// holds the quarter outline, because segmentPath builds its own path.
		canvas.restore();
		if (mBorderWidth > 0) {
			canvas.save();
			canvas.translate(getWidth(), getHeight());
			mPaint.setColor(mBorderColor);
			mPaint.setStrokeWidth(mBorderWidth);
			canvas.drawPath(mPath, mPaint);
			canvas.restore();
		}
	}

	Path segmentPath(int i, double r0, double r1) {
		Path p = new Path();
		// Overwrites mBound. A new Path is returned, so mPath is left intact.
		mBound.set(segmentStart(i), segmentStart(i) + mSegmentAngle, r0, r1);
		mBound.toPath(p);
		return p;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Same origin as onDraw: the bottom-right corner.
		double x = e.getX() - getWidth(), y = e.getY() - getHeight();
		double r = Math.hypot(x, y);
		double a = Math.atan2(y, x);
		// atan2 gives the upper-left quarter as (-π, -π/2]; adding 2π moves that into (π, 3π/2],
		// where segmentStart measures. A point exactly on the left edge already gives π.
		if (a < 0) a += 2 * Math.PI;
		// The full min side is used rather than outerRadius, so a touch on the border still
		// counts.
		boolean inside = r >= innerRadius() && r <= Math.min(getWidth(), getHeight())
				&& a >= START && a <= START + QUARTER;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on a down outside the quarter leaves the gesture to the views
			// beneath.
			if (!inside) return false;
			mDownX = e.getX();
			mDownY = e.getY();
			mLastAngle = a;
			mDragging = false;
			mPressed = indexAt(a);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag only starts on a rotatable wheel, and only once the finger has moved past the
			// touch slop. Starting a drag cancels the press.
			if (!mDragging && mRotatable && Math.hypot(e.getX() - mDownX, e.getY() - mDownY)
					> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mDragging = true;
				mPressed = -1;
			}
			if (mDragging) {
				rotateBy(a - mLastAngle);
				mLastAngle = a;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A lift after a drag, or outside the quarter, is not a tap.
			int index = inside && !mDragging ? indexAt(a) : -1;
			mPressed = -1;
			mDragging = false;
			invalidate();
			if (index >= 0) {
				// Without the highlight, nothing stays selected.
				if (mShowHighlight) mSelected = index;
				if (mListener != null) mListener.onClick(this, index, mIds[index]);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPressed = -1;
			mDragging = false;
			invalidate();
			return true;
		}
		return true;
	}

	/** Turns the options, keeping the first and the last within the quarter's edges. */
	void rotateBy(double delta) {
		// The angle jumps by 2π when the finger crosses the positive x axis; wrapping keeps each
		// step small.
		if (delta > Math.PI) delta -= 2 * Math.PI;
		else if (delta < -Math.PI) delta += 2 * Math.PI;
		// Example: 5 options of π/6 span 5π/6, so min is π/2 - 5π/6 = -π/3, the rotation at which
		// the last segment ends at the top edge. Options that already fit give min 0, so the wheel
		// does not turn.
		double min = Math.min(0, QUARTER - mOptions.length * mSegmentAngle);
		mRotation = NumberUtils.clamp(mRotation + delta, min, 0);
	}
}
