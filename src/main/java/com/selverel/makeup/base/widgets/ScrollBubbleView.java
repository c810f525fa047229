package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page-indicator dots centred in the view, with the dot at mCurrentIndex highlighted.
 */
public class ScrollBubbleView extends View
{
	/**
	 * Upper bound applied by setNumberOfBubbles.
	 */
	final int MAX_NUM_BUBBLES = 12;
	final static int DEFAULT_UNHIGHLIGHT_COLOR = 0x7F7F7F7F; // semi-transparent gray
	final static int DEFAULT_HIGHLIGHT_COLOR   = 0xFFFFFFFF; // opaque white
	final static int DEFAULT_WIDTH = 400;
	final static int DEFAULT_HEIGHT = 20;
	final static int DEFAULT_RADIUS = 5;
	final static int DEFAULT_SPACING = 20;

	int mHighlightColor, mUnhighlightColor, mRadius, mSpacing, mNumBubbles,
			mSpacePerBubble;
	/**
	 * Kept within 0..mNumBubbles-1 by the scroll and set methods.
	 */
	int mCurrentIndex;
	private Paint mHighlightPaint;
	private Paint mUnhighlightPaint;

	public ScrollBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		mRadius = DEFAULT_RADIUS;
		mNumBubbles = 1;
		mSpacing = DEFAULT_SPACING;
		mCurrentIndex = 0;
		mHighlightColor = DEFAULT_HIGHLIGHT_COLOR;
		mUnhighlightColor = DEFAULT_UNHIGHLIGHT_COLOR;
		mSpacePerBubble = 2 * mRadius + mSpacing;
		mUnhighlightPaint = new Paint();
		mUnhighlightPaint.setAntiAlias(true);
		mUnhighlightPaint.setColor(mUnhighlightColor);
		mHighlightPaint = new Paint();
		mHighlightPaint.setAntiAlias(true);
		mHighlightPaint.setColor(mHighlightColor);

	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	// listener for scrolling left and right
	// ----------------------------------
	public void scrollLeft() {
		// At either end the index stays put, but the view is still redrawn.
		if (mCurrentIndex > 0) {
			mCurrentIndex -= 1;
		}
		updateBubbleHighlight();
	}

	public void scrollRight() {
		if (mCurrentIndex < mNumBubbles - 1) {
			mCurrentIndex += 1;
		}
		updateBubbleHighlight();
	}

	public void setCurrentIndex(int newIndex) {
		if (newIndex < 0)
			newIndex = 0;
		else if (newIndex > mNumBubbles - 1)
			newIndex = mNumBubbles - 1;
		mCurrentIndex = newIndex;
		updateBubbleHighlight();
	}

	// set attributes
	// --------------------------------------------------------------------------

	// set number of bubbles (if it exceeds MAX_NUM_BUBBLES, set to maximum)
	public void setNumberOfBubbles(int numBubbles) {
		// Only the upper bound is applied. mCurrentIndex is kept within the new count.
		mNumBubbles = numBubbles > MAX_NUM_BUBBLES ? MAX_NUM_BUBBLES : numBubbles;
		setCurrentIndex(mCurrentIndex);
	}

	public void setRadiusAndSpacing(int radius, int spacing) {
		mRadius = radius;
		mSpacing = spacing;
		mSpacePerBubble = mRadius * 2 + mSpacing;
	}

	/**
	 * Updates the Paints directly, so onDraw uses the new colors at once.
	 */
	public void setBubbleColor(int highlightColor, int unhighlightColor) {
		mHighlightPaint.setColor(highlightColor);
		mUnhighlightPaint.setColor(unhighlightColor);
	}

	// updating and drawing
	// ------------------------------------------------------------

	public void updateBubbleHighlight() {
		invalidate();
	}

	private void updatePaintObjects() {
		mHighlightPaint = new Paint();
		mHighlightPaint.setColor(mHighlightColor);
		mHighlightPaint.setStyle(Paint.Style.FILL);

		mUnhighlightPaint = new Paint();
		mUnhighlightPaint.setColor(mUnhighlightColor);
		mUnhighlightPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int ViewWidth = getWidth();
		int ViewHeight = getHeight();

		int xMid = ViewWidth / 2;
		int yMid = ViewHeight / 2;

		boolean isOdd = mNumBubbles % 2 == 1;
		int NumBubbleToLeft = mNumBubbles / 2;

		int x0, y0;

		// Centres the row on the view. With 30px spacing on a 400px view, 3 dots sit at x = 170,
		// 200, 230 and 4 dots at 155, 185, 215, 245.
		if (isOdd) // odd number of circle, we draw the middle one at the center
			x0 = xMid - mSpacePerBubble * NumBubbleToLeft;
		else
			// even number of circle, half a bubble should shift to the right
			x0 = xMid - mSpacePerBubble * NumBubbleToLeft + mSpacePerBubble / 2;

		y0 = yMid;

		for (int i = 0; i < mNumBubbles; i++) {
			int x = x0 + mSpacePerBubble * i;
			int y = y0;
			if (i == mCurrentIndex)
				canvas.drawCircle(x, y, mRadius, mHighlightPaint);
			else
				canvas.drawCircle(x, y, mRadius, mUnhighlightPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Try for a width based on our default
		int xMode = MeasureSpec.getMode(widthMeasureSpec);
		int xSpecified = MeasureSpec.getSize(widthMeasureSpec);
		int xPadding = getPaddingLeft() + getPaddingRight();
		// With no size from the parent, the view asks for 400x20 plus padding.
		int xDefault = xPadding + DEFAULT_WIDTH ;
		
		int width;

		if (xMode == MeasureSpec.EXACTLY) {
			// Parent has told us how big to be. So be it.
			width = xSpecified;
		} else if (xMode == MeasureSpec.AT_MOST) {
			// Parent says we can be as big as we want, up to specSize. Don't be
			// larger than specSize, and don't be larger than the default size.
			width = Math.min(xDefault, xSpecified);
		} else {
			// No opinion
			width = xDefault;
		}

		// Try for a height based on our default
		int yMode = MeasureSpec.getMode(heightMeasureSpec);
		int ySpecified = MeasureSpec.getSize(heightMeasureSpec);
		int yPadding = getPaddingTop() + getPaddingBottom();
		int yDefault = yPadding + DEFAULT_HEIGHT;
		
		int height;
		
		if (yMode == MeasureSpec.EXACTLY) {
			// Parent has told us how big to be. So be it.
			height =  ySpecified;
		} else if (yMode == MeasureSpec.AT_MOST) {
			// Parent says we can be as big as we want, up to specSize. Don't be
			// larger than specSize, and don't be larger than the default size.
			height = Math.min(yDefault, ySpecified);
		} else {
			// No opinion
			height = yDefault;
		}

		setMeasuredDimension(width, height);
	}

}
