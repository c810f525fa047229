/*
 * Keeps an ordered list of items, each a bitmap with its own matrix, and draws them in list order
 * onto a canvas already set to content coordinates. Callers add items, fetch them by index to
 * change the bitmap or matrix, and remove them by index; changes show at the next draw.
 */
package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Bitmaps placed on a content area, each through its own item-to-content matrix. Drawn in content
 * coordinates, the first item at the bottom.
 */
public class ItemDisplay {

	/** Set by callers; this display draws no item controls. */
	public boolean showItemControls = true;

	private final ArrayList<Item> mItems = new ArrayList<Item>();
	/**
	 * Bitmap filtering smooths items that their matrices scale or rotate.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	public class Item {
		private Bitmap mBitmap;
		/**
		 * setMatrix copies values into this matrix, so later changes to the caller's Matrix do not
		 * move the item.
		 */
		private final Matrix mMatrix = new Matrix();

		Item(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		/**
		 * Size of the bitmap itself, before the item's matrix is applied.
		 */
		public float getWidth() {
			return mBitmap.getWidth();
		}

		public float getHeight() {
			return mBitmap.getHeight();
		}

		public void setMatrix(Matrix m) {
			mMatrix.set(m);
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
		// Items after the removed one move down one index.
		mItems.remove(index);
	}

	public void draw(Canvas canvas) {
		for (Item item : mItems) {
			// Each item draws over the ones before it.
			canvas.drawBitmap(item.mBitmap, item.mMatrix, mPaint);
		}
	}
}
