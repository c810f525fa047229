/*
 * The base class for wheel-segment drawables. setArcBound stores the segment and calls
 * onArcBoundsChange, which rebuilds mArcPath. Subclasses draw by calling fillArc with a colour,
 * which fills that path under the drawable's alpha. The path changes only through
 * onArcBoundsChange, so an override must still rebuild it.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable that fills one segment of a wheel. Drawing happens around the wheel centre at (0,0);
 * the owner translates the canvas there first. arcBound holds the segment: angles in radians,
 * radii in pixels. The constructor calls no hook, so subclass fields are safe in onArcBoundsChange.
 */
public abstract class ArcDrawable extends Drawable {

	public static class ArcBound {
		public double angleStart, angleEnd, rStart, rEnd;

		/** The band thickness along the radius. */
		public double getArcLength() {
			return rEnd - rStart;
		}

		/** The straight line across the outer edge of the segment. */
		public double getArcChord() {
			// For rEnd 100 and a sixth of a turn (π/3), this is 2*100*sin(π/6) = 100.
			return 2 * rEnd * Math.sin(getArcAngle() / 2);
		}

		public double getArcAngle() {
			return angleEnd - angleStart;
		}

		public double getCenterAngle() {
			return (angleStart + angleEnd) / 2;
		}

		double getMidRadius() {
			return (rStart + rEnd) / 2;
		}

		/**
		 * The side an image gets at the segment's middle: the band thickness or, if smaller, the
		 * chord at the middle radius (over at most a half turn).
		 */
		double getFitSide() {
			// For radii 40 to 100 over a quarter turn, the band is 60 and the chord at radius 70
			// is about 99, so the side is 60. The angle is capped at a half turn, where the chord
			// reaches its maximum, the diameter.
			double chord = 2 * getMidRadius() * Math.sin(Math.min(getArcAngle(), Math.PI) / 2);
			return Math.min(getArcLength(), chord);
		}

		void set(double angleStart, double angleEnd, double rStart, double rEnd) {
			this.angleStart = angleStart;
			this.angleEnd = angleEnd;
			this.rStart = rStart;
			this.rEnd = rEnd;
		}

		/** Replaces the path's contents with the segment's outline. */
		public void toPath(Path path) {
			path.rewind();
			// Android arcs take degrees, measured clockwise from the positive x axis because y
			// points down.
			float start = (float)Math.toDegrees(angleStart);
			float sweep = (float)Math.toDegrees(getArcAngle());
			RectF outer = new RectF((float)-rEnd, (float)-rEnd, (float)rEnd, (float)rEnd);
			if (rStart <= 0) {
				path.moveTo(0, 0);
				// With no inner radius, the shape is a pie wedge: a line from the centre to the
				// outer arc, closed back to the centre.
				path.arcTo(outer, start, sweep);
			} else {
				RectF inner = new RectF((float)-rStart, (float)-rStart, (float)rStart, (float)rStart);
				// The true flag starts a new contour at the outer arc. The inner arc then runs
				// backwards, and close joins the two ends into a ring segment.
				path.arcTo(outer, start, sweep, true);
				path.arcTo(inner, start + sweep, -sweep);
			}
			path.close();
		}
	}

	public final ArcBound arcBound = new ArcBound();
	protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Path mArcPath = new Path();
	int mAlpha = 255;

	/** Sets the segment and runs onArcBoundsChange when it differs from the current one. */
	public void setArcBound(double angleStart, double angleEnd, double rStart, double rEnd) {
		ArcBound b = arcBound;
		if (b.angleStart == angleStart && b.angleEnd == angleEnd && b.rStart == rStart && b.rEnd == rEnd)
			return;
		b.set(angleStart, angleEnd, rStart, rEnd);
		onArcBoundsChange();
	}

	/** Runs after arcBound changed; the base rebuilds the segment outline. */
	public void onArcBoundsChange() {
		arcBound.toPath(mArcPath);
	}

	/** Fills the segment outline with the colour, under this drawable's alpha. */
	protected void fillArc(android.graphics.Canvas canvas, int color) {
		mFillPaint.setColor(color);
		// The colour's alpha is scaled by the drawable's: 200 at alpha 128 gives 100.
		mFillPaint.setAlpha(Color.alpha(color) * mAlpha / 255);
		canvas.drawPath(mArcPath, mFillPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mFillPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
