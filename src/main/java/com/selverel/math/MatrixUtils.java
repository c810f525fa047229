/*
 * Connects Vector2D to Matrix.mapPoints through a two-float array and writes the result back.
 */
package com.selverel.math;

import android.graphics.Matrix;

public class MatrixUtils {

	/** Maps the point through the matrix, in place. */
	public static void mapPoint(Matrix m, Vector2D p) {
		final float[] pt = { p.x, p.y };
		m.mapPoints(pt);
		p.set(pt[0], pt[1]);
	}
}
