/*
 * Draws a zoomable summary page in content pixels sized from the right-hand image. Each setter
 * stores its input and calls layoutPage, which computes text size, padding, image sizes and the
 * total content size. onDraw then places everything with the same spacing and applies the
 * ScrollZoomView matrix for zoom and scroll. Because layoutPage and onDraw use the same spacing
 * rules, a change to one must be matched in the other.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.utils.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The summary page, zoomable: before and after side by side (or the final image alone), and under
 * them the products used, one "BRAND name in shade" line each with its colour.
 */
public class SummaryView extends ScrollZoomView {

	private Bitmap mImage;
	private Bitmap mBefore;
	private Bitmap mAfter;
	private boolean mCompare;
	private ArrayList<ProductsData> mProducts;

	/** The product lines, as drawn. */
	final ArrayList<String> mLines = new ArrayList<String>();

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF mRect = new RectF();
	// page layout, in content pixels
	private float mTextSize, mPad, mImageH, mBeforeW, mAfterW;

	public SummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The final image alone, shown while compare is off. Null lets it go.
	 */
	public void setImage(Bitmap image) {
		mImage = image;
		layoutPage();
	}

	/**
	 * The before and after pair, shown while compare is on. Nulls let them go.
	 */
	public void setImages(Bitmap before, Bitmap after) {
		mBefore = before;
		mAfter = after;
		layoutPage();
	}

	public void showCompare(boolean compare) {
		mCompare = compare;
		layoutPage();
	}

	public void setProductList(ArrayList<ProductsData> products) {
		mProducts = products;
		mLines.clear();
		if (mProducts != null) {
			for (ProductsData p : mProducts) {
				// For brand "rose", name "Lip Tint" and shade "Coral", this builds "ROSE Lip Tint
				// in Coral". A null brand drops the prefix and an empty shade drops the suffix.
				// Locale.US keeps the upper-casing independent of the device's locale.
				String line = (p.brand == null ? "" : p.brand.toUpperCase(Locale.US) + " ")
						+ p.name;
				if (p.shade != null && p.shade.length() > 0) {
					line += " in " + p.shade;
				}
				mLines.add(line);
			}
		}
		layoutPage();
	}

	private void layoutPage() {
		Bitmap right = mCompare ? mAfter : mImage;
		// With no image to show, the previous layout stays and onDraw draws nothing.
		if (right == null) {
			return;
		}
		mImageH = right.getHeight();
		mAfterW = right.getWidth();
		// the before image is scaled to the after image's height
		mBeforeW = mCompare && mBefore != null
				? mBefore.getWidth() * mImageH / mBefore.getHeight() : 0;
		float w = mBeforeW + mAfterW;
		// The text size is one 24th of the right image's width and at least 1 px, so 480 gives 20,
		// and the padding equals it.
		mTextSize = Math.max(mAfterW / 24f, 1);
		mPad = mTextSize;
		float h = mPad + mImageH + (mCompare ? 1.5f * mTextSize : 0) + mPad
				+ (mLines.size() + 1) * 1.5f * mTextSize + mPad;
		// A third padding separates the two images when a before image is shown, so the example is
		// 480 + 480 + 60 = 1020 px wide.
		setContentSize((int) (w + (mBeforeW > 0 ? 3 : 2) * mPad), (int) h);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap right = mCompare ? mAfter : mImage;
		if (right == null) {
			return;
		}
		int save = canvas.save();
		// From here on, drawing is in content pixels, and the view's matrix applies the current
		// zoom and scroll.
		canvas.concat(mMatrix);

		float x = mPad, y = mPad;
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(mTextSize);
		if (mBeforeW > 0) {
			mRect.set(x, y, x + mBeforeW, y + mImageH);
			canvas.drawBitmap(mBefore, null, mRect, mPaint);
			canvas.drawText(getResources().getString(R.string.before), x,
					y + mImageH + 1.2f * mTextSize, mPaint);
			x += mBeforeW + mPad;
		}
		mRect.set(x, y, x + mAfterW, y + mImageH);
		canvas.drawBitmap(right, null, mRect, mPaint);
		if (mCompare) {
			canvas.drawText(getResources().getString(R.string.after), x,
					y + mImageH + 1.2f * mTextSize, mPaint);
			// The after label pushes the product list down by the same 1.5 text sizes that
			// layoutPage reserved.
			y += 1.5f * mTextSize;
		}

		y += mImageH + mPad + 1.2f * mTextSize;
		canvas.drawText(getResources().getString(R.string.products_used), mPad, y, mPaint);
		for (int i = 0; i < mLines.size(); i++) {
			y += 1.5f * mTextSize;
			// Setting the alpha byte to full makes the swatch opaque whatever alpha the stored
			// colour has.
			mPaint.setColor(mProducts.get(i).color | 0xff000000);
			// The swatch is a square of one text size that sits on the text baseline.
			canvas.drawRect(mPad, y - mTextSize, mPad + mTextSize, y, mPaint);
			mPaint.setColor(Color.BLACK);
			canvas.drawText(mLines.get(i), mPad + 1.5f * mTextSize, y, mPaint);
		}
		canvas.restoreToCount(save);
	}
}
