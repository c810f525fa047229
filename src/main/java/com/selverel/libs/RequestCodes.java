/*
 * Keeps a static table from "class name#index" keys to request codes, filled lazily by nextCode
 * under the class lock. registerWith clears the table only when a different activity class
 * registers.
 */
package com.selverel.libs;

import android.app.Activity;

import java.util.HashMap;

/**
 * Hands out startActivityForResult request codes. A code depends only on the owner's class and
 * a local index, so a new owner instance (for example after the activity was recreated) gets
 * the same code back. Codes lie in 0x1000..0x7FFF; codes below are free for fixed use.
 */
public class RequestCodes {

	private static final int FIRST = 0x1000;
	private static final int RANGE = 0x7000;

	private static final HashMap<String, Integer> sCodes = new HashMap<String, Integer>();
	private static String sActivity = "";

	/** Starts the code table of the given activity; the owners it creates take their codes then. */
	public static synchronized void registerWith(Activity activity) {
		// Registering the same activity class again, for example after a recreation, keeps the
		// table, so the codes stay the same.
		if (!sActivity.equals(activity.getClass().getName())) {
			sActivity = activity.getClass().getName();
			sCodes.clear();
		}
	}

	public static synchronized int nextCode(Object owner, int localIndex) {
		String key = owner.getClass().getName() + "#" + localIndex;
		Integer code = sCodes.get(key);
		if (code == null) {
			// Masking the sign bit keeps the remainder non-negative: a hash of -5 becomes
			// 0x7FFFFFFB, and % 0x7000 gives an offset in 0..0x6FFF.
			int c = (key.hashCode() & 0x7FFFFFFF) % RANGE;
			// Two keys with the same hash take the next free codes, in order of first use.
			while (sCodes.containsValue(FIRST + c)) {
				// The search wraps around: an offset of 0x6FFF moves on to 0.
				c = (c + 1) % RANGE;
			}
			code = FIRST + c;
			sCodes.put(key, code);
		}
		return code;
	}
}
