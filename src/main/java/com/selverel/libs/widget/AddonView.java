package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selverel.libs.drawable.ItemDisplay;

/**
 * A pan and zoom view whose content is an ItemDisplay. Touch switches: with item touch on, a
 * finger that lands on an item drags it over the content; with movement on, other gestures pan and
 * zoom the view. Items are drawn through the same content-to-view matrix onMatrixChanged reports.
 */
public class AddonView extends ScrollZoomView {

	private final ItemDisplay mItemDisplay = new ItemDisplay();
	private final Matrix mInverse = new Matrix();
	private boolean mAllowMovement = true;
	private boolean mTouchItems = true;
	private ItemDisplay.Item mDragged;
	private final float[] mLast = new float[2];

	public AddonView(Context context) {
		super(context);
	}

	public AddonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected ItemDisplay getItemDisplay() {
		return mItemDisplay;
	}

	protected ItemDisplay.Item addItem(Bitmap bitmap) {
		ItemDisplay.Item item = mItemDisplay.addItem(bitmap);
		invalidate();
		return item;
	}

	protected void setAllowMovement(boolean allow) {
		mAllowMovement = allow;
	}

	protected void enableTouchEvent(boolean enable) {
		mTouchItems = enable;
		mDragged = null;
	}

	/**
	 * Draws the items alone in content coordinates: no view matrix, controls or background.
	 */
	protected void drawFinal(Canvas canvas) {
		mItemDisplay.draw(canvas, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int save = canvas.save();
		canvas.concat(mMatrix);
		mItemDisplay.draw(canvas, mItemDisplay.showItemControls);
		canvas.restoreToCount(save);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchItems && dragItem(event)) {
			return true;
		}
		return mAllowMovement && super.onTouchEvent(event);
	}

	private boolean dragItem(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			toContent(event);
			mDragged = mItemDisplay.hitTest(mLast[0], mLast[1]);
		} else if (mDragged != null && action == MotionEvent.ACTION_MOVE) {
			float x = mLast[0], y = mLast[1];
			toContent(event);
			mDragged.translate(mLast[0] - x, mLast[1] - y);
			invalidate();
		} else if (mDragged != null && (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL)) {
			mDragged = null;
			return true;
		}
		return mDragged != null;
	}

	private void toContent(MotionEvent event) {
		mLast[0] = event.getX();
		mLast[1] = event.getY();
		mMatrix.invert(mInverse);
		mInverse.mapPoints(mLast);
	}
}
