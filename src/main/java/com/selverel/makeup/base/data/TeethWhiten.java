/*
 * Builds and caches a soft-edged white mask of the inner-lip area of an open mouth, sized to that
 * area's bounding box. getTeethMask rebuilds the mask only on the first call or after
 * requestMaskUpdate, and getTeethRegionRect gives where the mask sits in FacePoints coordinates.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.utils.BitmapUtils;

public class TeethWhiten
{
    Bitmap mTeethMask; // whitening mask
    RectF mTeethRegion = new RectF();

    Path mInnerLipPath = new Path();
    Matrix mOffsetMatrix = new Matrix();
    Paint mBlurPaint = new Paint();

    boolean mRequireUpdate;

    public TeethWhiten()
    {
        mBlurPaint.setColor(Color.WHITE);
        mRequireUpdate = true;
    }

    public Bitmap getTeethMask(FacePoints fps)
    {
        // The flag is cleared even when the mouth is closed or the box is empty, so the previous
        // mask and region are returned until another update is requested.
        if (mRequireUpdate)
        {
            updateTeethMask(fps);
            mRequireUpdate = false;
        }

        return mTeethMask;
    }

    public RectF getTeethRegionRect()
    {
        return mTeethRegion;
    }

    public void requestMaskUpdate()
    {
        mRequireUpdate = true;
    }






    // ------------------------------------
    // private methods
    // ------------------------------------

    private boolean updateTeethMask(FacePoints fps)
    {
        boolean updated = false;
        if (fps.getIsMouthOpen())
        {
            fps.getInnerLipBox(mTeethRegion);
            // Truncated to whole pixels so that the bitmap size and the path offset agree.
            mTeethRegion.left = (int)mTeethRegion.left;
            mTeethRegion.top = (int)mTeethRegion.top;
            mTeethRegion.right = (int)mTeethRegion.right;
            mTeethRegion.bottom = (int)mTeethRegion.bottom;

            int width = (int)mTeethRegion.width();
            int height = (int)mTeethRegion.height();

            if (width > 0 && height > 0)
            {
                mTeethMask = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mTeethMask);

                fps.getInnerLipPath(mInnerLipPath);
                mOffsetMatrix.reset();
                mOffsetMatrix.setTranslate(-mTeethRegion.left, -mTeethRegion.top);
                mInnerLipPath.transform(mOffsetMatrix);

                // E.g. an 80x40 box gives a radius of 5; the INNER blur softens the path's edge
                // inward only.
                float blurRadius = Math.min(width, height) / 8.0f;
                mBlurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));

                canvas.drawPath(mInnerLipPath, mBlurPaint);

                updated = true;
            }
        }

        return updated;
    }
}
