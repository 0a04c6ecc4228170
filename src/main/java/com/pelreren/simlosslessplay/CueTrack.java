/*
 * Base node of a tree of music entries, holding an id, display text, label, parent link, depth and
 * its own item list. Subclasses override the list-building, collecting and load hooks, which here
 * return null or do nothing.
 */
package com.pelreren.simlosslessplay;

import java.util.Set;

public class CueTrack {
	public long id;
	public String text;
	public String label;
	public CueTrack parent;
	public int depth;
	public MusicList items = new MusicList();

	protected MusicList buildList() {
		return buildList( null );
	}

	protected MusicList buildList( CueTrack filter ) {
		return null;
	}

	public boolean isFolder() {
		// Folder status comes from the runtime subclass, not from any field.
		return this instanceof SongListNode || this instanceof AlbumNode;
	}

	protected void collect( Set<Long> ret ) {
	}

	public void clearMatchingInfo() {
		// A root node with no parent has nothing to clear.
		if ( parent == null )
			return;
		// This node's entry in its parent is the item whose fileSize equals this node's id. Only
		// the first match has its genre and artistName cleared.
		for ( MusicInfo item : parent.items ) {
			if ( item.fileSize == id ) {
				item.genre = item.artistName = null;
				break;
			}
		}
	}

	protected void onLoaded() {
	}
}
