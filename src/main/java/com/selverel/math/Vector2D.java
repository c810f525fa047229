/*
 * A mutable float point. toVector2Ds builds one new instance per interleaved pair.
 */
package com.selverel.math;

/**
 * A point or vector in the plane.
 */
public class Vector2D {

	public float x, y;

	public Vector2D() {
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(Vector2D other) {
		set(other.x, other.y);
	}

	/** Interleaved x,y pairs to points: 8 floats give 4 points. */
	public static Vector2D[] toVector2Ds(float[] xy) {
		// An odd-length array drops its last value: 5 floats give 2 points.
		final Vector2D[] points = new Vector2D[xy.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Vector2D();
			points[i].set(xy[2 * i], xy[2 * i + 1]);
		}
		return points;
	}
}
