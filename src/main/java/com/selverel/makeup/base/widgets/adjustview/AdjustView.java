/*
 * show stores the face points and hands the photo to the inner PointsView. PointsView draws each
 * adjustable point through its view matrix, and on a touch-down picks the nearest point within
 * grab distance. That point follows the finger, converted back to photo pixels. When no point is
 * near, the gesture goes to BitmapView for panning and zooming. The done button calls
 * finishAdjustment, which recomputes the irises unless they were adjustable, releases the photo
 * and notifies the delegate.
 */
package com.selverel.makeup.base.widgets.adjustview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selverel.libs.widget.BitmapView;
import com.selverel.makeup.base.data.FacePoints;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.R;

/**
 * The face point editor: the original photo with its face points, a title and a done button. A
 * finger that lands near a point drags the nearest one; other gestures pan and zoom the photo. The
 * iris points are shown and dragged only with setAdjustIris(true); otherwise they are derived
 * again from the eyes when the adjustment finishes.
 */
public class AdjustView extends FrameLayout {

	public interface Delegate {
		public void onAdjustmentComplete(AdjustView caller);
	}

	private Delegate mDelegate;
	private final PointsView mPointsView;
	private FacePoints mPoints;
	/**
	 * This flag decides both which slots are drawn and grabbed and whether finishAdjustment
	 * recomputes the irises.
	 */
	private boolean mAdjustIris;

	public AdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;

		mPointsView = new PointsView(context, dp);
		addView(mPointsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView title = new TextView(context);
		title.setText(R.string.please_adjust_points);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(0x99000000);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP));

		Button done = new Button(context);
		done.setText(R.string.finish_adjusting);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAdjustment();
			}
		});
		addView(done, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		// The editor stays hidden until show is called.
		setVisibility(GONE);
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	public void setMinZoom(float zoom) {
		mPointsView.setMinZoom(zoom);
	}

	public void setMaxZoom(float zoom) {
		mPointsView.setMaxZoom(zoom);
	}

	public void setAdjustIris(boolean adjustIris) {
		mAdjustIris = adjustIris;
	}

	/**
	 * Opens the editor on a photo and the points found on it, in that photo's pixels.
	 */
	public void show(Bitmap original, FacePoints points) {
		// The points are kept by reference, and dragging edits their slots directly.
		mPoints = points;
		mPointsView.setBitmap(original);
		setVisibility(VISIBLE);
	}

	/**
	 * Closes the editor and reports onAdjustmentComplete; does nothing while it is not shown.
	 */
	public void finishAdjustment() {
		// This guard stops a second call from notifying the delegate twice.
		if (getVisibility() != VISIBLE) {
			return;
		}
		if (!mAdjustIris) {
			// setDefaultIris is called with both flag values, so both iris slots are recomputed
			// from the adjusted points.
			mPoints.setDefaultIris(true);
			mPoints.setDefaultIris(false);
		}
		setVisibility(GONE);
		// Releases the photo until the next show call.
		mPointsView.setBitmap(null);
		if (mDelegate != null) {
			mDelegate.onAdjustmentComplete(this);
		}
	}

	/**
	 * The photo under the points; touches do not go past the editor.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Slots 10 and 13 are the irises in FacePoints' slot layout.
	 */
	private boolean isAdjustable(int slot) {
		return mAdjustIris || (slot != 10 && slot != 13);
	}

	private class PointsView extends BitmapView {
		private final Matrix mInverse = new Matrix();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float[] mXY = new float[2];
		private final float mRadius;
		private final float mGrab;
		/**
		 * The slot being dragged, or -1 when the gesture is a pan or zoom.
		 */
		private int mDragged = -1;

		PointsView(Context context, float dp) {
			super(context, null);
			mRadius = 5 * dp;
			// The grab distance is far larger than the 5 dp dot, so a fingertip can catch a point
			// it does not quite cover.
			mGrab = 32 * dp;
			mPaint.setStrokeWidth(2 * dp);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mPoints == null || getBitmap() == null) {
				return;
			}
			Vector2D[] pts = mPoints.getAllFacePoints();
			for (int i = 0; i < pts.length; i++) {
				if (!isAdjustable(i)) {
					continue;
				}
				mXY[0] = pts[i].x;
				mXY[1] = pts[i].y;
				// Points are stored in photo pixels, and the matrix puts them where the photo is
				// currently drawn on screen.
				mMatrix.mapPoints(mXY);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(i == mDragged ? Color.YELLOW : Color.GREEN);
				canvas.drawCircle(mXY[0], mXY[1], mRadius, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.BLACK);
				canvas.drawCircle(mXY[0], mXY[1], mRadius, mPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			int action = e.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && mPoints != null) {
				// The choice is made only at touch-down, so the whole gesture either drags one
				// point or pans and zooms.
				mDragged = nearest(e.getX(), e.getY());
			}
			if (mDragged < 0) {
				// Without a dragged point, every event goes to BitmapView's pan and zoom handling.
				return super.onTouchEvent(e);
			}
			if (action == MotionEvent.ACTION_MOVE) {
				moveTo(e.getX(), e.getY());
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// A finished or cancelled gesture leaves no point dragged, so the next touch-down
				// chooses afresh.
				mDragged = -1;
			}
			invalidate();
			return true;
		}

		/**
		 * The adjustable point nearest to a view point, within grab distance, or -1.
		 */
		private int nearest(float x, float y) {
			Vector2D[] pts = mPoints.getAllFacePoints();
			int best = -1;
			// Squared distances avoid a square root. At density 2.0 the grab limit is 64 px, so
			// this starts at 4096, and a point 40 px away (1600) qualifies.
			float bestD = mGrab * mGrab;
			for (int i = 0; i < pts.length; i++) {
				mXY[0] = pts[i].x;
				mXY[1] = pts[i].y;
				mMatrix.mapPoints(mXY);
				float d = (mXY[0] - x) * (mXY[0] - x) + (mXY[1] - y) * (mXY[1] - y);
				// A strict comparison means that of two equally near points, the lower slot wins.
				if (isAdjustable(i) && d < bestD) {
					bestD = d;
					best = i;
				}
			}
			return best;
		}

		/**
		 * Puts the dragged point under a view point, kept on the photo.
		 */
		private void moveTo(float x, float y) {
			// The inverse matrix turns the finger position back into photo pixels.
			mMatrix.invert(mInverse);
			mXY[0] = x;
			mXY[1] = y;
			mInverse.mapPoints(mXY);
			// Clamping keeps the point on the photo, so a drag past the edge leaves it at 0 or at
			// the width or height.
			mPoints.getAllFacePoints()[mDragged].set(
					(float) NumberUtils.clamp(mXY[0], 0, getBitmap().getWidth()),
					(float) NumberUtils.clamp(mXY[1], 0, getBitmap().getHeight()));
		}
	}
}
