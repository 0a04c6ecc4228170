/*
 * Data holder; both fields start null and stay unparsed text.
 */
package com.pelreren.simlosslessplay;

/**
 * One INDEX line of a cue sheet track: its number ("01") and time ("mm:ss:ff").
 */
class CueIndex {
	String number;
	String time;
}
