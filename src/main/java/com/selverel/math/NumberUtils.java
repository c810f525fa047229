/*
 * Thin numeric helpers. clamp and the int-to-float copy delegate to other classes; isFinite is
 * computed here.
 */
package com.selverel.math;

import com.selverel.makeup.base.common.GeneralUtility;
import com.selverel.makeup.base.common.LayoutSizes;

public class NumberUtils {

	/** Keeps the value between the two bounds, given in either order. */
	public static double clamp(double value, double boundA, double boundB) {
		return LayoutSizes.clampValue(value, boundA, boundB);
	}

	public static boolean isFinite(double d) {
		// False for NaN and for both infinities.
		return !Double.isNaN(d) && !Double.isInfinite(d);
	}

	/** src[start .. start+length) as floats. */
	public static float[] convertIntArrayToFloatArray(int[] src, int start, int length) {
		return GeneralUtility.convertIntToFloat(src, start, length);
	}
}
