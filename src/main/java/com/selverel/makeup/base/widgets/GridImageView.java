/*
 * Draws a single Drawable into one cell of a numRows by numCols grid laid over the view, so that
 * only that section of the image is shown. formatGrid, setDisplayIndices, setDrawable and
 * onSizeChanged each recompute the drawable's bounds through updateDrawableBounds. The callback
 * routes the drawable's animation and redraw requests to this view.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Similar to ImageView but can show only a subsection of a certain image.
 * 
 */
public class GridImageView extends View {
	Drawable.Callback drawableCallback;
	Drawable drawable;
	int numRows;
	int numCols;
	int rowIndex;
	int colIndex;

	public GridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Forwards the drawable's frame scheduling and invalidation to this view's message queue
		// and redraw.
		drawableCallback = new Drawable.Callback() {
			@Override
			public void unscheduleDrawable(Drawable d, Runnable what) {
				removeCallbacks(what);
			}

			@Override
			public void scheduleDrawable(Drawable d, Runnable what, long when) {
				// "when" is an absolute uptime, convert it to a delay
				postDelayed(what, when - SystemClock.uptimeMillis());
			}

			@Override
			public void invalidateDrawable(Drawable d) {
				invalidate();
			}
		};

		numRows = 1;
		numCols = 1;
		rowIndex = 0;
		colIndex = 0;
	}

	/**
	 * This useful if you are using this view to display cells on a grid.
	 * 
	 * @param rows
	 * @param cols
	 */
	public void formatGrid(int rows, int cols) {
		this.numRows = rows;
		this.numCols = cols;

        updateDrawableBounds(getWidth(), getHeight());
	}

	public void setDisplayIndices(int rIndex, int cIndex) {
		this.rowIndex = rIndex;
		this.colIndex = cIndex;

        updateDrawableBounds(getWidth(), getHeight());
	}

	/**
	 * dr must not be null, because the callback is set on it; the previous drawable is detached
	 * first.
	 */
	public void setDrawable(Drawable dr) {
		if (this.drawable != null)
			this.drawable.setCallback(null);
		
		this.drawable = dr;

		drawable.setCallback(drawableCallback);

		updateDrawableBounds(getWidth(), getHeight());
	}

	public void updateDrawableBounds(int w, int h) {
		if (this.drawable != null) {
			// Integer division drops leftover pixels: width 305 with 3 columns gives cells of 101,
			// and column 2 spans 202 to 303. numRows and numCols must be non-zero.
			int wFrag = w / numCols;
			int hFrag = h / numRows;

			int left = wFrag * colIndex;
			int right = left + wFrag;
			int top = hFrag * rowIndex;
			int bottom = top + hFrag;

			drawable.setBounds(left, top, right, bottom);
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateDrawableBounds(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.drawable != null)
			this.drawable.draw(canvas);
	}

}
