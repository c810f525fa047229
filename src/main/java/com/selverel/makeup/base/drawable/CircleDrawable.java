/*
 * Draws a filled circle of a set radius at the centre of its bounds, in the color given by the
 * ButtonDrawable base class, starting from two fixed ARGB colors. The minimum radius lifts the
 * radius when needed and also sets the intrinsic size.
 */
package com.selverel.makeup.base.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selverel.libs.drawable.ButtonDrawable;

public class CircleDrawable extends ButtonDrawable {
    float radius;
    float minRadius;
    RectF rect;
    Paint paint;

    public CircleDrawable() {
        super();
        rect = new RectF();
        paint = new Paint();
        baseColor = 0xffffffff;
        toColor = 0xfffe52a8;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        boolean shouldInvalidate = false;
        drawBegin();
        int drawColor = getDrawColor();
        rect.set(getBounds());
        final float centerX = rect.centerX();
        final float centerY = rect.centerY();
        // The bounds only supply the centre; the square is then rebuilt around it from the radius,
        // so a radius larger than half the bounds draws past them.
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setColor(drawColor);
        paint.setAntiAlias(true);
        canvas.drawArc(rect, 0.0f, 360.0f, true, paint);
        drawEnd(shouldInvalidate);
    }

    public void setRadius(float radius) {
        if (this.radius != radius) {
            this.radius = radius;
            invalidateSelf();
        }
    }

    public void setMinRadius(float minRadius) {
        if (minRadius != this.minRadius) {
            this.minRadius = minRadius;
            // Raising the minimum above the current radius grows the radius to it; lowering it
            // leaves the radius unchanged.
            if (this.minRadius > this.radius) {
                setRadius(this.minRadius);
            }
            invalidateSelf();
        }
    }

	public float getRadius(float radiu) {
		return radius;
	}
    @Override
    public int getIntrinsicWidth() {
        // Diameter rounded up, so a minRadius of 10.2 gives 21; -1 reports no intrinsic size.
        return minRadius > 0 ? (int) Math.ceil(2 * minRadius) : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return minRadius > 0 ? (int) Math.ceil(2 * minRadius) : -1;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        float minSize = bounds.width();
        if (minSize > bounds.height()) {
            minSize = bounds.height();
        }
    }
}
