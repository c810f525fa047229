/*
 * Provides a condition check that always throws AssertionError, whether or not JVM assertions are
 * enabled.
 */
package com.selverel.libs.utils;

public class AssertUtils {

	/** Throws an AssertionError with the message when the condition does not hold. */
	public static void assertOn(boolean condition, String message) {
		if (!condition) {
			throw new AssertionError(message);
		}
	}
}
