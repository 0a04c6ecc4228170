package com.pelreren.simlosslessplay;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most {@link #MAX_ENTRIES} entries, dropping the eldest
 * one when more are added.
 */
final class LruMap extends LinkedHashMap {
	/** Cache size */
	private static final int MAX_ENTRIES = 32;
	/**
	 * Automatically called after a new entry is added to the map, decides
	 * whether the eldest entry is to be removed.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// Runs after each insert. With the default insertion order, the 33rd key drops the first
		// one inserted, even if it was read recently.
		return size() > MAX_ENTRIES;
	}
}
