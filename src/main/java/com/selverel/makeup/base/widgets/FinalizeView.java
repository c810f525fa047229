/*
 * Shows one base image scaled to cover the content area, optionally with an overlay bitmap fitted
 * inside the content, and renders that composition into a new bitmap. setFinalizeImage keeps the
 * item display at no more than one item and refits it through fitFinalizeImage. setOverlayImage
 * computes the overlay's src and dst rectangles and allows movement. onMatrixChanged copies the
 * matrix the superclass reports, and onDraw applies it before drawing the overlay and painting
 * bgColor outside dst. getFinalBitmap sizes its output to dst when an overlay is set and to the
 * content area otherwise.
 */
package com.selverel.makeup.base.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.widget.AddonView;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

public class FinalizeView extends AddonView {
	private final String TAG = FinalizeView.class.getSimpleName();

	/**
	 * Null means no overlay; setOverlayImage also stores null in place of a bitmap with zero width
	 * or height.
	 */
	Bitmap overlayBmp;
	Paint highQualityPaint;
	/**
	 * src spans the whole overlay bitmap and dst is where it lands in content coordinates; only
	 * setOverlayImage sets them, and onDraw and getFinalBitmap read them.
	 */
	Rect src;
	Rect dst;
	/**
	 * Copy of the last matrix passed to onMatrixChanged, applied to the overlay in onDraw; inverse
	 * holds its inverse.
	 */
	Matrix matrix;
	Matrix inverse;
	/**
	 * Fill color for both the view and the exported bitmap, starting as white.
	 */
	int bgColor;

	public FinalizeView(Context context) {
		super(context);
		initFinalizeView();
	}

	public FinalizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFinalizeView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initFinalizeView() {
		overlayBmp = null;
		bgColor = Color.WHITE;

		src = new Rect();
		dst = new Rect();
		matrix = new Matrix();
		inverse = new Matrix();

		highQualityPaint = new Paint();
		highQualityPaint.setAntiAlias(true);
		highQualityPaint.setFilterBitmap(true);
		highQualityPaint.setDither(true);

		ItemDisplay itemDisplay = getItemDisplay();
		// Item controls are hidden, and movement and touch handling start disabled;
		// setOverlayImage turns movement on once an overlay exists.
		itemDisplay.showItemControls = false;

		this.setAllowMovement(false);
		this.enableTouchEvent(false);
		autoFitMethod = 3;

		// setLayerType exists only from this API level, so older devices skip it and keep the
		// default layer.
		if (DeviceInfo.getAPILevel() >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only records the color for onDraw and getFinalBitmap; the superclass background is left
		// unchanged and no redraw is requested here.
		bgColor = color;
	}

	/**
	 * A null image removes the single item without refitting. A non-null image is added, or
	 * replaces the existing item's bitmap, and is then refitted; counts above one are only logged.
	 */
	public void setFinalizeImage(Bitmap image) {
		ItemDisplay itemDisplay = getItemDisplay();
		int numItems = itemDisplay.getItemCount();
		if (image == null) {
			if (numItems == 1) {
				itemDisplay.removeItem(0);
			} else if (numItems > 1) {
				Log.e(TAG, "Number of item in finalize view should not exceed 1. " + numItems);
			}
		} else {
			if (numItems == 0) {
				addItem(image);
			} else if (numItems == 1) {
				ItemDisplay.Item item = itemDisplay.getItem(0);
				item.setBitmap(image);
			} else {
				Log.e(TAG, "Number of item in finalize view should not exceed 1. " + numItems);
			}
			fitFinalizeImage();
		}
	}

	public void fitFinalizeImage() {
		ItemDisplay itemDisplay = getItemDisplay();
		int numItems = itemDisplay.getItemCount();
		if (numItems > 1) {
			Log.e(TAG, "Number of item in finalize view should not exceed 1. " + numItems);
		} else if (numItems == 1) {
			ItemDisplay.Item item = itemDisplay.getItem(0);

			int contentWidth = getContentWidth();
			int contentHeight = getContentHeight();
			int imageWidth = (int) item.getWidth();
			int imageHeight = (int) item.getHeight();

			// The larger scale factor makes the image cover the content. Content 1080x1920 with
			// image 500x600 gives scaleW 2.16 and scaleH 3.2, so scale 3.2, 1600x1920, left -260,
			// top 0.
			float scaleW = (float) (contentWidth / (double) imageWidth);
			float scaleH = (float) (contentHeight / (double) imageHeight);
			float scale = Math.max(scaleW, scaleH);
			int scaledImageWidth = (int) (scale * imageWidth);
			int scaledImageHeight = (int) (scale * imageHeight);

			int left = (contentWidth - scaledImageWidth) / 2;
			int top = (contentHeight - scaledImageHeight) / 2;

			// preTranslate followed by preScale yields translate times scale, so image points are
			// scaled first and then shifted by left and top.
			Matrix mat = new Matrix();
			mat.reset();
			mat.preTranslate(left, top);
			mat.preScale(scale, scale);

			item.setMatrix(mat);
		}
	}

	public void setOverlayImage(Bitmap bmp) {
		// A bitmap with zero width or height is treated like null.
		overlayBmp = (bmp != null && (bmp.getWidth() < 1 || bmp.getHeight() < 1)) ? null : bmp;
		if (overlayBmp == null) {
			this.setAllowMovement(false);
			fitFinalizeImage();
		} else {
			int contentWidth = getContentWidth();
			int contentHeight = getContentHeight();
			Log.d(TAG, "content " + contentWidth + " x " + contentHeight);
			int imageWidth = overlayBmp.getWidth();
			int imageHeight = overlayBmp.getHeight();
			Log.d(TAG, "cover " + imageWidth + " x " + imageHeight);
			// The smaller factor fits the whole overlay inside the content. Content 1080x1920 with
			// a 1000x1000 overlay gives scaleW 1.08 and scaleH 1.92, so scale 1.08, 1080x1080, and
			// dst (0, 420, 1080, 1500).
			double scaleW = contentWidth / (double) imageWidth;
			double scaleH = contentHeight / (double) imageHeight;
			double scale = Math.min(scaleW, scaleH);
			Log.d(TAG, "scale: w " + scaleW + " h " + scaleH + " min " + scale);
			int scaledImageWidth = (int) (imageWidth * scale);
			int scaledImageHeight = (int) (imageHeight * scale);
			Log.d(TAG, "scaledImage " + scaledImageWidth + " x " + scaledImageHeight);
			int dstleft = (contentWidth - scaledImageWidth) / 2;
			int dsttop = (contentHeight - scaledImageHeight) / 2;
			dst.left = dstleft;
			dst.top = dsttop;
			dst.right = dstleft + scaledImageWidth;
			dst.bottom = dsttop + scaledImageHeight;
			src.left = 0;
			src.top = 0;
			src.right = imageWidth;
			src.bottom = imageHeight;

			this.setAllowMovement(true);
			this.invalidate();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true whatever the superclass returns keeps the rest of each gesture coming to
		// this view.
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Returns null unless there is exactly one item, and also when allocation runs out of memory.
	 */
	public Bitmap getFinalBitmap() {
		ItemDisplay itemDisplay = getItemDisplay();
		int numItems = itemDisplay.getItemCount();
		Bitmap finalBmp = null;
		if (numItems == 1) {
			try {
				if (overlayBmp == null) {
					int finalBmpWidth = getContentWidth();
					int finalBmpHeight = getContentHeight();
					finalBmp = BitmapUtils.createBitmap(finalBmpWidth, finalBmpHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(finalBmp);
					canvas.drawColor(bgColor);
					drawFinal(canvas);
				} else {
					// With an overlay the output covers only dst. Translating by its negative
					// corner puts dst at the origin, so anything drawFinal draws outside it falls
					// off the bitmap. The overlay is drawn at dst without the view matrix used in
					// onDraw.
					int finalBmpWidth = dst.width();
					int finalBmpHeight = dst.height();
					finalBmp = BitmapUtils.createBitmap(finalBmpWidth, finalBmpHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(finalBmp);
					canvas.drawColor(bgColor);
					int savecount = canvas.save();
					canvas.translate(-dst.left, -dst.top);

					drawFinal(canvas);
					canvas.drawBitmap(overlayBmp, src, dst, highQualityPaint);

					canvas.restoreToCount(savecount);
				}

			} catch (OutOfMemoryError e) {
				// On out-of-memory the partial result is dropped and MemoryManager is told to free
				// memory.
				finalBmp = null;
				MemoryManager.reduceForLowMemory();
				MemoryManager.onOutOfMemoryDetected(false);
			}
		}
		return finalBmp;
	}

	public boolean isOverlaySet() {
		return overlayBmp != null;
	}

	public void reset() {
		// Clearing the overlay first disables movement and refits; the item itself is removed
		// afterwards.
		this.setOverlayImage(null);
		this.setFinalizeImage(null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Order matters: background, then the items from the superclass, then the overlay under
		// the current matrix. The DIFFERENCE clip then repaints everything outside dst with
		// bgColor, so the base image shows only inside the overlay rectangle.
		canvas.drawColor(bgColor);

		super.onDraw(canvas);

		if (overlayBmp != null) {
			int save = canvas.save();
			canvas.concat(matrix);
			canvas.drawBitmap(overlayBmp, src, dst, highQualityPaint);
			canvas.clipRect(dst, Region.Op.DIFFERENCE);
			canvas.drawColor(bgColor);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public void onMatrixChanged(Matrix matrix) {
		super.onMatrixChanged(matrix);
		// The parameter shadows the field, so the field takes a copy and the inverse is computed
		// from the passed matrix.
		this.matrix.set(matrix);
		matrix.invert(inverse);
	}
}
