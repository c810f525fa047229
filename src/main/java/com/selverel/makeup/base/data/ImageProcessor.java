/*
 * Owns the state of one made-up photo and redraws it on demand. drawEffects posts render to the
 * view's render thread, which copies the original over the processed image, draws the effects at
 * the face points and then lays the teeth mask over the mouth at the whitening strength. The
 * delegate is told once before the post and again on the render thread when drawing is done.
 * applySlowFaceEnhancement stores a value and redraws, while resetForNewPhoto and updateFacepoints
 * only change state for the next draw.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.selverel.makeup.base.layout.VirtualMakeoverGLView;
import com.selverel.makeup.base.widgets.blemish.BlemishView;

/**
 * Renders the photo with its makeup: the processed image is the original with every effect drawn
 * over it from the face points. Rendering runs on the view's render thread.
 */
public class ImageProcessor {

	public interface Delegate {
		BlemishView getBlemishView(ImageProcessor caller);

		void onEffectSelected(ImageProcessor caller);

		void onEffectApplied(ImageProcessor caller);

		void onFilterSelected(ImageProcessor caller);

		void onFilterApplied(ImageProcessor caller);
	}

	/** Effect type of applySlowFaceEnhancement that whitens the teeth. */
	public static final int ENHANCE_TEETH_WHITEN = 2;

	/** Face lift: this app applies none, so there is nothing to reset. */
	public static class FaceLift {
		public void reset() {
		}
	}

	/** Eye colour: this app draws none, so there is nothing to set or reset. */
	public static class EyeColor {
		public void reset() {
		}

		public void setEyeColor(String pathOrId) {
		}

		public void removeEyeColor() {
		}

		public void setOpacity(int alpha) {
		}
	}

	public final ImageData mImageData = new ImageData();
	public final Effects mEffects = new Effects();
	public final FacePoints mFacePoints = new FacePoints();
	public final FaceLift mFaceLift = new FaceLift();
	public final EyeColor mEyeColor = new EyeColor();

	final VirtualMakeoverGLView mGLView;
	final TeethWhiten mTeethWhiten = new TeethWhiten();
	float mTeethWhitenAmount;
	Delegate mDelegate;
	boolean mSaveModel;
	String mSavedFilename;

	private final Paint mCopyPaint = new Paint();
	private final Paint mTeethPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ImageProcessor(VirtualMakeoverGLView glView) {
		mGLView = glView;
		// SRC replaces the processed pixels, alpha included, with the original, so each render
		// starts clean instead of piling effects onto the last frame.
		mCopyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public void setSaveModel(boolean save) {
		mSaveModel = save;
	}

	public boolean getSaveModel() {
		return mSaveModel;
	}

	/** The saved photo's name, or null while the photo is not saved. */
	public void setSavedFilename(String name) {
		mSavedFilename = name;
	}

	public String getSavedFilename() {
		return mSavedFilename;
	}

	/** The face points changed; effects use them at the next draw. */
	public void updateFacepoints() {
		mTeethWhiten.requestMaskUpdate();
	}

	/** Clears every effect for a new photo; the face points and save flags stay as loaded. */
	public void resetForNewPhoto() {
		mEffects.resetValues();
		mFaceLift.reset();
		mEyeColor.reset();
		mTeethWhitenAmount = 0;
		// Nothing is redrawn here; the next drawEffects shows the cleared photo.
		mTeethWhiten.requestMaskUpdate();
	}

	/** Whitens the teeth (type 2) by amount 0..1, then redraws. */
	public void applySlowFaceEnhancement(int type, float amount) {
		if (type == ENHANCE_TEETH_WHITEN) {
			// Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0. Other types change nothing and
			// do not redraw.
			mTeethWhitenAmount = Math.max(0, Math.min(1, amount));
			drawEffects();
		}
	}

	/**
	 * Tells the delegate an effect was selected, then renders on the render thread and tells it
	 * there that the effect was applied.
	 */
	public void drawEffects() {
		if (mDelegate != null) mDelegate.onEffectSelected(this);
		mGLView.postOnRenderThread(new Runnable() {
			@Override
			public void run() {
				render();
				mGLView.invalidate();
				if (mDelegate != null) mDelegate.onEffectApplied(ImageProcessor.this);
			}
		});
	}

	void render() {
		// With no photo nothing is drawn, but drawEffects still invalidates and tells the delegate
		// the effect was applied.
		if (!mImageData.isImageSet()) return;
		Canvas canvas = new Canvas(mImageData.mProcessed);
		canvas.drawBitmap(mImageData.mOriginal, 0, 0, mCopyPaint);
		mEffects.draw(canvas, mFacePoints);
		// Whitening is skipped while the mouth is closed or the amount is 0, and also when no mask
		// comes back.
		if (mTeethWhitenAmount > 0 && mFacePoints.getIsMouthOpen()) {
			Bitmap mask = mTeethWhiten.getTeethMask(mFacePoints);
			if (mask != null) {
				RectF rect = mTeethWhiten.getTeethRegionRect();
				// The amount maps to paint alpha, so 0.4 gives round(102.0) = 102 out of 255.
				mTeethPaint.setAlpha(Math.round(255 * mTeethWhitenAmount));
				canvas.drawBitmap(mask, rect.left, rect.top, mTeethPaint);
			}
		}
	}
}
