/*
 * Draws a rounded-rect colour overlay whose colour follows the pressed, selected and checked
 * states. onStateChange and setChecked set the two flags and call updateActive, which raises
 * mLevel to 1 while highlighted. Each draw lowers mLevel by elapsed time and invalidates again
 * until it reaches 0. draw is split into drawBegin, getDrawColor and drawEnd so subclasses can
 * paint another shape with the same colour and fade.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

/**
 * Button overlay: baseColor at rest, toColor while pressed, selected or checked. The highlight
 * shows at once and fades back to baseColor when released.
 */
public class ButtonDrawable extends Drawable {

	/**
	 * A full fade from level 1 down to 0 takes this many milliseconds.
	 */
	private static final long FADE_MS = 200;

	/** The highlight colour. */
	public int toColor = 0x40000000;

	/** The resting colour; transparent by default. */
	public int baseColor = 0;

	private boolean mActive;

	private boolean mChecked;

	/** 0 shows baseColor, 1 shows toColor. */
	private float mLevel;

	/**
	 * Uptime of the last state change or draw; each fade step is measured from it.
	 */
	private long mLastTime;

	/**
	 * Drawable alpha 0..255, multiplied into the alpha of the blended colour.
	 */
	private int mAlpha = 255;

	private float mBorderRadius;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mRect = new RectF();

	/** Stacks the overlay (top) over the image or shape (bottom); their states follow the view's. */
	public static Drawable layer(Drawable bottom, Drawable top) {
		return new LayerDrawable(new Drawable[] { bottom, top });
	}

	/** Blends colorA toward colorB, channel by channel, by amount out of 255. */
	public static int mix(int colorA, int colorB, int amount) {
		return blend(colorA, colorB, amount / 255f);
	}

	/**
	 * Interpolates the four 8-bit channels one at a time and ORs them back together; >>> keeps the
	 * top byte from sign-extending. For example a=0x00000000, b=0x40000000, f=0.5 gives alpha
	 * round(32)=0x20, so 0x20000000.
	 */
	private static int blend(int a, int b, float f) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			final int ca = (a >>> shift) & 0xff, cb = (b >>> shift) & 0xff;
			result |= (Math.round(ca + (cb - ca) * f) & 0xff) << shift;
		}
		return result;
	}

	public void setBorderRadius(int px) {
		mBorderRadius = px;
		invalidateSelf();
	}

	public void setChecked(boolean checked) {
		if (mChecked == checked) return;
		mChecked = checked;
		updateActive();
	}

	public boolean getChecked() {
		return mChecked;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected || s == android.R.attr.state_checked) {
				pressed = true;
			}
		}
		// Returning false tells the Drawable framework nothing changed and no redraw is needed.
		if (pressed == mActive) return false;
		mActive = pressed;
		return updateActive();
	}

	private boolean updateActive() {
		// Only ever raises the level; on release it keeps its value so drawBegin can fade it down.
		if (isHighlighted()) mLevel = 1;
		// Resetting the time makes the fade count from the release, not from the last draw.
		mLastTime = SystemClock.uptimeMillis();
		invalidateSelf();
		return true;
	}

	private boolean isHighlighted() {
		return mActive || mChecked;
	}

	/** Starts a draw pass: advances the fade. */
	protected void drawBegin() {
		final long now = SystemClock.uptimeMillis();
		if (!isHighlighted() && mLevel > 0) {
			// For example, 50 ms after the last draw at level 1 gives 1 - 50/200 = 0.75; the
			// result never drops below 0.
			mLevel = Math.max(0, mLevel - (now - mLastTime) / (float) FADE_MS);
		}
		// Updated even when no fade is running, so a later fade does not count the idle time
		// before it.
		mLastTime = now;
	}

	/** The colour to draw now, between baseColor and toColor, with the drawable's alpha. */
	protected int getDrawColor() {
		final int color = blend(baseColor, toColor, mLevel);
		// For example, a toColor alpha of 0x40 with mAlpha 128 gives 0x40*128/255 = 32, so 0x20.
		final int alpha = (color >>> 24) * mAlpha / 255;
		return (alpha << 24) | (color & 0xffffff);
	}

	/** Ends a draw pass: draws again while fading, or when asked. */
	protected void drawEnd(boolean shouldInvalidate) {
		// Invalidating from inside a draw asks for the next frame, so the fade keeps animating
		// until mLevel reaches 0.
		if (shouldInvalidate || (!isHighlighted() && mLevel > 0)) invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		drawBegin();
		final int color = getDrawColor();
		// A fully transparent colour skips the paint, but drawEnd still runs so any fade in
		// progress continues.
		if ((color >>> 24) != 0) {
			mPaint.setColor(color);
			mRect.set(getBounds());
			canvas.drawRoundRect(mRect, mBorderRadius, mBorderRadius, mPaint);
		}
		drawEnd(false);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
