/*
 * Multiplies a swatch bitmap onto whatever is already drawn under it. The constructor puts the
 * swatch into a clamped bitmap shader with a multiply transfer mode, onArcBoundsChange positions
 * that shader for the current segment, and draw fills the segment's path with it.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * Shapes what is drawn under it in the same layer with a swatch: the swatch is multiplied onto
 * the segment, so a white swatch pixel keeps the colour below, a transparent one clears it. The
 * swatch sits centred in the segment as the largest square that fits. A null swatch draws nothing.
 */
public class OverlayDrawable extends ArcDrawable {
	final Bitmap mSwatch;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	final Matrix mMatrix = new Matrix();

	public OverlayDrawable(Bitmap swatch) {
		mSwatch = swatch;
		if (swatch != null) {
			BitmapShader shader = new BitmapShader(swatch, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint.setShader(shader);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		}
	}

	@Override
	public void onArcBoundsChange() {
		super.onArcBoundsChange();
		// Without a swatch the paint has no shader, so there is nothing to position.
		if (mSwatch == null) return;
		double r = arcBound.getMidRadius();
		double a = arcBound.getCenterAngle();
		float scale = (float)arcBound.getFitSide() / Math.max(mSwatch.getWidth(), mSwatch.getHeight());
		// The order matters: centre the swatch on the origin, scale it about that centre, then
		// move it to the segment's middle point. For example, a 100x60 swatch with fit side 40
		// scales by 0.4 to 40x24, centred there.
		mMatrix.setTranslate(-mSwatch.getWidth() / 2f, -mSwatch.getHeight() / 2f);
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate((float)(Math.cos(a) * r), (float)(Math.sin(a) * r));
		mPaint.getShader().setLocalMatrix(mMatrix);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mSwatch == null) return;
		mPaint.setAlpha(mAlpha);
		// Outside the scaled swatch the CLAMP tile mode repeats its edge pixels, so the whole
		// segment path is covered.
		canvas.drawPath(mArcPath, mPaint);
	}
}
