/*
 * Stores samples in insertion order as two-element arrays. The speed uses only the first and last
 * samples, not the ones between.
 */
package com.selverel.math;

import java.util.ArrayList;

/**
 * A series of (x, y) samples, e.g. time in ms and position in px.
 */
public class Graph {

	private final ArrayList<double[]> mSamples = new ArrayList<double[]>();

	public void clear() {
		mSamples.clear();
	}

	public void add(double x, double y) {
		mSamples.add(new double[] { x, y });
	}

	/** Change in y over change in x from the first sample to the last; 0 without two samples apart in x. */
	public double getAverageSpeedAllTime() {
		final int n = mSamples.size();
		// Example: (0, 10) followed by (200, 50) gives 40 / 200 = 0.2.
		if (n < 2) return 0;
		final double dx = mSamples.get(n - 1)[0] - mSamples.get(0)[0];
		if (dx == 0) return 0;
		return (mSamples.get(n - 1)[1] - mSamples.get(0)[1]) / dx;
	}

	/** The y of a sample; a negative index counts from the end (-1 is the last). */
	public double getY(int index) {
		// With three samples, -1 becomes 2. An index still out of range throws from the list.
		if (index < 0) index += mSamples.size();
		return mSamples.get(index)[1];
	}
}
