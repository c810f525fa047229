/*
 * One static map guarded by the class lock. An entry, and the object it holds, stays until it is
 * replaced under the same key or cleared.
 */
package com.selverel.utils;

import java.util.HashMap;

/** Hands in-memory objects (such as a Bitmap) from one screen to the next. */
public class ActivityPasser {

	private static final HashMap<String, Object> sObjects = new HashMap<String, Object>();

	public static synchronized void put(String key, Object value) {
		sObjects.put(key, value);
	}

	public static synchronized Object get(String key) {
		// Returns null for a key that was never put.
		return sObjects.get(key);
	}

	public static synchronized void clear() {
		sObjects.clear();
	}
}
