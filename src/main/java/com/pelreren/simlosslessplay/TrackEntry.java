/*
 * Plain data holder for one cue-sheet track, with no methods; its fields are set from outside.
 */
package com.pelreren.simlosslessplay;

import java.util.LinkedList;

/**
 * One TRACK of a cue sheet. Times are in ms; endMs stays -1 for the last track of a file.
 */
class TrackEntry {
	/**
	 * Text fields start empty, never null, so a cue command that is absent reads as an empty
	 * string.
	 */
	String number = "";
	String title = "";
	String performer = "";
	String songwriter = "";
	String date = "";
	String genre = "";
	String isrc = "";
	String flags = "";
	String pregap = "";
	String postgap = "";
	LinkedList<String[]> remarks = new LinkedList<>();
	LinkedList<CueIndex> indexes = new LinkedList<>();
	int startMs;
	int endMs = -1;
}
