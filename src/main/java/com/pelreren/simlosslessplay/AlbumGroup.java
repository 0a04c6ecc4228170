package com.pelreren.simlosslessplay;

import java.util.LinkedList;

/**
 * A named group of items; name starts empty, not null.
 */
public class AlbumGroup {
   String name = "";
   LinkedList items = new LinkedList();
}
