/*
 * Measures elapsed time with System.nanoTime, which never jumps with the wall clock. start()
 * resets the origin that both readings use.
 */
package com.selverel.utils;

/**
 * Stopwatch for log lines; it runs from construction or the last start().
 */
public class Timer {

	private long mStart;

	public Timer() {
		start();
	}

	public void start() {
		mStart = System.nanoTime();
	}

	/** Milliseconds since the start. */
	public long wentBy() {
		// Integer division truncates, so 1.9 ms reads as 1.
		return (System.nanoTime() - mStart) / 1000000L;
	}

	public double seconds() {
		return (System.nanoTime() - mStart) / 1e9;
	}
}
