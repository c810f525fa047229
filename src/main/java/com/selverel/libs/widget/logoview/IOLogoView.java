/*
 * Covers the given root with a white, full-size view that draws an SVG asset centred at half the
 * shorter side. The first draw posts onFirstDraw once, and forceFront keeps the view above
 * children added later. doneIniting notifies onFadeOutStart and fades alpha to 0 over FADE_MS.
 * When the fade ends it drops the hierarchy listener, removes the view and calls onFadeOutDone.
 */
package com.selverel.libs.widget.logoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.caverock.androidsvg.SVG;
import com.selverel.utils.BitmapUtils;

/**
 * A splash screen laid over the root view: an SVG asset, centred on white. After its first draw the
 * delegate hears onFirstDraw; doneIniting then fades it out (onFadeOutStart, onFadeOutDone) and
 * takes it off the root. It takes every touch while it is up.
 */
public class IOLogoView extends View {

	private static final String TAG = "IOLogoView";
	private static final long FADE_MS = 400;

	public interface Delegate {
		public void onFirstDraw(IOLogoView ioLogo);
		public void onFadeOutStart(IOLogoView ioLogo);
		public void onFadeOutDone(IOLogoView ioLogo);
	}

	public Delegate delegate;

	private final ViewGroup mRoot;
	private SVG mSvg;
	private final RectF mRect = new RectF();
	private boolean mDrawn;

	/**
	 * @param root The view to cover, a ViewGroup such as the activity's content view
	 * @param svgAssetPath "asset://" followed by the SVG's path in the assets
	 */
	public IOLogoView(Context context, View root, String svgAssetPath) {
		super(context);
		setBackgroundColor(Color.WHITE);
		try {
			// A failed load is only logged. The view then stays a plain white cover, and the rest
			// of the sequence still runs.
			mSvg = SVG.getFromAsset(context.getAssets(), BitmapUtils.stripAssetScheme(svgAssetPath));
		} catch (Exception e) {
			Log.e(TAG, "Cannot load " + svgAssetPath, e);
		}
		// root must be a ViewGroup, or this cast throws. Since the view is added last, it starts
		// above the root's existing children.
		mRoot = (ViewGroup) root;
		mRoot.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSvg != null) {
			// the logo takes half the shorter side, centred
			float side = Math.min(getWidth(), getHeight()) / 2f;
			// For a 1080 by 1920 view the side is 540, which gives the rect 270,690 to 810,1230.
			mRect.set((getWidth() - side) / 2, (getHeight() - side) / 2,
					(getWidth() + side) / 2, (getHeight() + side) / 2);
			mSvg.renderToCanvas(canvas, mRect);
		}
		if (!mDrawn) {
			mDrawn = true;
			// Posting delivers onFirstDraw after this draw pass has returned, and mDrawn limits it
			// to the first draw.
			post(new Runnable() {
				@Override
				public void run() {
					if (delegate != null) {
						delegate.onFirstDraw(IOLogoView.this);
					}
				}
			});
		}
	}

	/**
	 * Keeps the splash on top of the root's children, also of those added later.
	 */
	public void forceFront() {
		// This takes the root's single hierarchy-listener slot and replaces any listener set
		// there; doneIniting clears it.
		mRoot.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child != IOLogoView.this) {
					bringToFront();
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		bringToFront();
	}

	/**
	 * Initialisation is over: fade out, then leave the root.
	 */
	public void doneIniting() {
		if (delegate != null) {
			delegate.onFadeOutStart(this);
		}
		animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				mRoot.setOnHierarchyChangeListener(null);
				mRoot.removeView(IOLogoView.this);
				if (delegate != null) {
					delegate.onFadeOutDone(IOLogoView.this);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps touches from reaching the views beneath while the splash is
		// attached.
		return true;
	}
}
