package com.selverel.math;

public class NumberUtils {

	/** Keeps the value between the two bounds, given in either order. */
	public static double clamp(double value, double boundA, double boundB) {
		final double lo = Math.min(boundA, boundB), hi = Math.max(boundA, boundB);
		return value < lo ? lo : (value > hi ? hi : value);
	}

	public static boolean isFinite(double d) {
		return !Double.isNaN(d) && !Double.isInfinite(d);
	}

	/** src[start .. start+length) as floats. */
	public static float[] convertIntArrayToFloatArray(int[] src, int start, int length) {
		final float[] dst = new float[length];
		for (int i = 0; i < length; i++) dst[i] = src[start + i];
		return dst;
	}
}
