/*
 * On each draw the delegate gets onRenderBegan, then the background colour is filled and the image
 * is drawn if it is set and not recycled, and finally onRender is called.
 */
package com.selverel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.ScrollZoomView;

/**
 * Stand-in for the maker's GL renderer view: a plain View that draws the set image through its
 * pan/zoom (content-to-view) matrix. Its "render thread" is a Handler on the UI thread, so work
 * posted with postOnRenderThread runs there in order and assertOnGLThread holds on the UI thread.
 */
public class glView extends ScrollZoomView implements SignalManager.SignalListener {

	public interface Delegate {
		void onRender(glView view);

		void onRenderBegan(glView view);
	}

	/** Off while the owner pushes this view's matrix into other views. */
	public boolean canUpdateMatrix = true;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Delegate mDelegate;
	private Bitmap mImage;
	private int mBackgroundColor;

	public glView(Context context) {
		super(context);
	}

	public void setglViewDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public void setBackgroundGLColor(int argb) {
		mBackgroundColor = argb;
		invalidate();
	}

	public void setContesntSize(int w, int h) {
		setContentSize(w, h);
	}

	/** The image is drawn as it is at each draw, so changes to its pixels show after invalidate. */
	public void setImage(Bitmap bmp) {
		mImage = bmp;
		invalidate();
	}

	public Matrix getCurrentMatrix() {
		return new Matrix(mMatrix);
	}

	public void postOnRenderThread(Runnable r) {
		ThreadUtils.getMainHandler().post(r);
	}

	public void assertOnGLThread() {
		if (!ThreadUtils.isUIThread())
			throw new IllegalStateException("Not on the render thread");
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalID, Object[] params) {
		// A plain view has no GL surface to pause or resume.
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDelegate != null) mDelegate.onRenderBegan(this);
		canvas.drawColor(mBackgroundColor);
		if (mImage != null && !mImage.isRecycled()) canvas.drawBitmap(mImage, mMatrix, mPaint);
		if (mDelegate != null) mDelegate.onRender(this);
	}
}
