package com.pelreren.simlosslessplay;

import java.util.LinkedList;

/**
 * Tag fields default to empty strings, while name and path start as null.
 */
public class MusicCategoryItem {
	String name;
	String path;
	String artist = "";
	String album = "";
	String genre = "";
	String year = "";
	String comment = "";
	LinkedList children = new LinkedList();
}
