/*
 * Decoding happens in getBitmap, which draw and the intrinsic-size queries call. The bitmap is
 * cached, decoded again if it was recycled, and a failure is remembered so a bad path is not
 * retried. onStateChange picks one of three paints, and draw scales the whole bitmap into the
 * bounds with the paint in use.
 */
package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selverel.utils.BitmapUtils;

import java.io.IOException;

/**
 * A bitmap drawable that decodes its "asset://" or file path only when first drawn or measured,
 * so maxPixelCount (a pixel budget, or a negative scale code as BitmapUtils takes it) can be set
 * after construction. With setHasState(true) it draws with the press or select paint while
 * pressed or selected. An image that cannot be read draws nothing.
 */
public class ReloadableBitmapDrawable extends Drawable {

	private static final String TAG = "ReloadableBitmapDrawable";

	/**
	 * Read at decode time, so set it before the first draw or measure; a later change only counts
	 * if the bitmap is recycled and decoded again.
	 */
	public int maxPixelCount = -1;

	private final String mPath;
	private Bitmap mBitmap;
	private boolean mFailed;
	private boolean mHasState;
	private final Paint mPaint = newPaint();
	private final Paint mPressPaint = newPaint();
	private final Paint mSelectPaint = newPaint();
	/**
	 * Paint used by draw; onStateChange switches it between the three.
	 */
	private Paint mCurPaint = mPaint;

	public ReloadableBitmapDrawable(String path) {
		mPath = path;
	}

	private static Paint newPaint() {
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		p.setDither(true);
		return p;
	}

	private Bitmap getBitmap() {
		// A recycled bitmap is decoded again, but once mFailed is set no further decode is tried.
		if ((mBitmap == null || mBitmap.isRecycled()) && !mFailed) {
			try {
				mBitmap = BitmapUtils.decodeWPC(mPath, null, maxPixelCount);
			} catch (IOException e) {
				Log.e(TAG, "Could not load " + mPath, e);
			}
			// A null result marks the drawable failed for good.
			mFailed = mBitmap == null;
		}
		return mBitmap;
	}

	public void setHasState(boolean hasState) {
		// isStateful returns this flag, so it decides whether the drawable reacts to view states.
		mHasState = hasState;
	}

	public Paint getPressPaint() {
		return mPressPaint;
	}

	public Paint getSelectPaint() {
		return mSelectPaint;
	}

	@Override
	public boolean isStateful() {
		return mHasState;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		Paint p = mPaint;
		// Pressed wins over selected: the loop stops at pressed, but goes on after selected in
		// case pressed follows.
		for (int s : state) {
			if (s == android.R.attr.state_pressed) {
				p = mPressPaint;
				break;
			} else if (s == android.R.attr.state_selected) {
				p = mSelectPaint;
			}
		}
		if (p == mCurPaint) {
			return false;
		}
		mCurPaint = p;
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bmp = getBitmap();
		if (bmp != null) {
			// A null source rect scales the whole bitmap into the bounds.
			canvas.drawBitmap(bmp, null, getBounds(), mCurPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		Bitmap bmp = getBitmap();
		// -1 means no intrinsic size, so an unreadable image is sized by its bounds alone.
		return bmp == null ? -1 : bmp.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		Bitmap bmp = getBitmap();
		return bmp == null ? -1 : bmp.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha goes to all three paints so it holds in every state.
		mPaint.setAlpha(alpha);
		mPressPaint.setAlpha(alpha);
		mSelectPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// The filter reaches only the resting paint; the press and select paints keep what callers
		// set through getPressPaint and getSelectPaint.
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
