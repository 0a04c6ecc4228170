package com.pelreren.simlosslessplay;

/**
 * Plain holder of a path, timestamp and flags, which start as null or zero.
 */
class CacheEntryInfo {
	String path;
	long timestamp;
	int flags;

	private CacheEntryInfo() {
	}

	CacheEntryInfo(IndicatorLayoutListener cache) {
	}

}
