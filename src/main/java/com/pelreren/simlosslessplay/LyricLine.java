package com.pelreren.simlosslessplay;

/**
 * One display line of a lyric: its text, its timestamp, and the index of the lyric's first
 * display line; they start as null or zero.
 */
class LyricLine {
	String text;
	long timestamp;
	int firstLineIndex;

	private LyricLine() {
	}

	LyricLine(IndicatorLayoutListener cache) {
	}

}
