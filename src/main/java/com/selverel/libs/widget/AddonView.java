/*
 * Adds an ItemDisplay of bitmaps to a pan and zoom view. onDraw draws the base view, then the
 * items under the view's mMatrix, while drawFinal draws them with no matrix. setAllowMovement
 * decides whether touches reach the pan and zoom handling.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selverel.libs.drawable.ItemDisplay;

/**
 * A pan and zoom view whose content is an ItemDisplay: with movement on, gestures pan and zoom the
 * view. Items are drawn through the same content-to-view matrix onMatrixChanged reports.
 */
public class AddonView extends ScrollZoomView {

	private final ItemDisplay mItemDisplay = new ItemDisplay();
	private boolean mAllowMovement = true;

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
		// Invalidates so the new item shows at once.
		invalidate();
		return item;
	}

	protected void setAllowMovement(boolean allow) {
		mAllowMovement = allow;
	}

	/** The items themselves take no touches in this view; its one caller turns them off. */
	protected void enableTouchEvent(boolean enable) {
	}

	/**
	 * Draws the items alone in content coordinates: no view matrix or background.
	 */
	protected void drawFinal(Canvas canvas) {
		mItemDisplay.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Saving and restoring to the count keeps the concat from affecting later drawing on this
		// canvas.
		int save = canvas.save();
		canvas.concat(mMatrix);
		mItemDisplay.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With movement off, this returns false without calling super, so there is no pan or zoom
		// and the view does not claim the touch.
		return mAllowMovement && super.onTouchEvent(event);
	}
}
