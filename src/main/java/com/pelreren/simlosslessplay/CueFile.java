/*
 * Data holder. CueInfoUpdater compares name to a file path and casts items to TrackEntry.
 */
package com.pelreren.simlosslessplay;

import java.util.LinkedList;

/**
 * One FILE of a cue sheet with its TrackEntry items; name starts empty, not null.
 */
public class CueFile {
   String name = "";
   LinkedList items = new LinkedList();
}
