/*
 * setBitmap wraps the bitmap in a BitmapDrawable and goes through setDrawable, which sets the
 * content size from the intrinsic size. onDraw fits the drawable to the content size and draws it
 * through mMatrix.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A ScrollZoomView that shows a Bitmap or a Drawable. The content size follows the bitmap or
 * the drawable's intrinsic size; setContentSize after setDrawable overrides it.
 */
public class BitmapView extends ScrollZoomView {

	private Bitmap mBitmap;
	private Drawable mDrawable;

	public BitmapView(Context context) {
		super(context);
	}

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** null clears the view. */
	public void setBitmap(Bitmap bmp) {
		setDrawable(bmp == null ? null : new BitmapDrawable(getResources(), bmp));
		// Must come after setDrawable, which clears mBitmap; swapping the lines would lose the
		// bitmap.
		mBitmap = bmp;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** null clears the view. */
	public void setDrawable(Drawable dr) {
		mBitmap = null;
		mDrawable = dr;
		// A drawable with no intrinsic size, reported as -1, keeps the previous content size.
		if (dr != null && dr.getIntrinsicWidth() > 0 && dr.getIntrinsicHeight() > 0) {
			setContentSize(dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable != null) {
			// Bounds are set on every draw, so a later setContentSize takes effect.
			mDrawable.setBounds(0, 0, getContentWidth(), getContentHeight());
			canvas.save();
			canvas.concat(mMatrix);
			mDrawable.draw(canvas);
			canvas.restore();
		}
	}
}
