/*
 * Header fields of a cue sheet; CueInfoUpdater copies title, performer, date, genre and comment
 * into the album-level views.
 */
package com.pelreren.simlosslessplay;

import java.util.LinkedList;

/**
 * Tag fields default to empty strings, while catalog and cdTextFile start as null.
 */
public class CueSheetHeader {
	String catalog;
	String cdTextFile;
	String title = "";
	String performer = "";
	String date = "";
	String genre = "";
	String comment = "";
	LinkedList remarks = new LinkedList();
}
