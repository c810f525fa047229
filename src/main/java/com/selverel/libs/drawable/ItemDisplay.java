package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Bitmaps placed on a content area, each through its own item-to-content matrix. Drawn in content
 * coordinates, the first item at the bottom; the item controls are an outline around each item.
 */
public class ItemDisplay {

	public boolean showItemControls = true;

	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private final Paint mPaint;
	private final Paint mControlPaint;
	private final RectF mRect = new RectF();

	public ItemDisplay() {
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		mControlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mControlPaint.setStyle(Paint.Style.STROKE);
		mControlPaint.setColor(Color.WHITE);
	}

	public class Item {
		private Bitmap mBitmap;
		private final Matrix mMatrix = new Matrix();
		private final Matrix mInverse = new Matrix();

		Item(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public float getWidth() {
			return mBitmap.getWidth();
		}

		public float getHeight() {
			return mBitmap.getHeight();
		}

		public void setMatrix(Matrix m) {
			mMatrix.set(m);
		}

		/**
		 * Moves the item by a distance in content coordinates.
		 */
		public void translate(float dx, float dy) {
			mMatrix.postTranslate(dx, dy);
		}

		boolean contains(float x, float y) {
			float[] p = { x, y };
			mMatrix.invert(mInverse);
			mInverse.mapPoints(p);
			return p[0] >= 0 && p[1] >= 0 && p[0] < getWidth() && p[1] < getHeight();
		}
	}

	public Item addItem(Bitmap bitmap) {
		Item item = new Item(bitmap);
		mItems.add(item);
		return item;
	}

	public int getItemCount() {
		return mItems.size();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public void removeItem(int index) {
		mItems.remove(index);
	}

	/**
	 * The topmost item under a content point, or null.
	 */
	public Item hitTest(float x, float y) {
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).contains(x, y)) {
				return mItems.get(i);
			}
		}
		return null;
	}

	public void draw(Canvas canvas, boolean withControls) {
		for (Item item : mItems) {
			canvas.drawBitmap(item.mBitmap, item.mMatrix, mPaint);
			if (withControls) {
				mRect.set(0, 0, item.getWidth(), item.getHeight());
				item.mMatrix.mapRect(mRect);
				canvas.drawRect(mRect, mControlPaint);
			}
		}
	}
}
