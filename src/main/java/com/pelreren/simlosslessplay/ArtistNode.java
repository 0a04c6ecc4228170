/*
 * An album category for one artist, named by text, that also owns a TaggedCategory covering all of
 * that artist's albums. rebuildAlbums adds a row for that entry in the same way the base class
 * adds album rows, with fileSize set to entry.id.
 */
package com.pelreren.simlosslessplay;

/**
 * Each rebuild inserts an all-album entry at index 0 of items, after the base rebuild, so it
 * always comes first.
 */
public class ArtistNode extends AlbumCategory {
	final CueSheet cueSheet;
	TaggedCategory entry;
	
	public ArtistNode(CueSheet category, String path) {
		super(category);
		cueSheet = category;
		this.text = path;
		// The entry is built from the artist's text and parented to this node, so it sits beneath
		// the artist.
		entry = new TaggedCategory(category, CueSheet.labelAllAlbum, this.text, true);
		entry.parent = this;
	}

	@Override
	public void rebuildAlbums() {
		super.rebuildAlbums();
		entry.label = CueSheet.labelAllAlbum;

		MusicInfo info = new MusicInfo();
		info.title = entry.label;
		info.artistName = null;
		info.filePath = new StringBuilder("ALBUM_PLAYLIST").append(info.title).toString();
		info.fileSize = entry.id;
		info.trackIndex = entry.depth;
		info.isLocal = true;
		info.metadata = entry;
		items.add(0, info);
	}
}
