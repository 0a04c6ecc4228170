/*
 * Tree node listing the category roots of its CueSheet, each labeled with a count. Its list is
 * built by the song root node. refreshLabels writes "count plus label" strings into the artistName
 * of each entry whose fileSize matches the album, artist or song root id.
 */
package com.pelreren.simlosslessplay;

public class SpecialCategoryNode extends CueTrack {
	
	final CueSheet owner;

	public SpecialCategoryNode( CueSheet cueSheet ) {
		owner = cueSheet;
		text = owner.context.getString( R.string.label_category );
	}

	@Override
	protected MusicList buildList() {
		return buildList( null );
	}

	@Override
	protected MusicList buildList( CueTrack filter ) {
		// Delegates to the song root node, looked up by id, so the filter is applied by that node.
		return owner.getNode( owner.songRoot.id ).buildList( filter );
	}

	@Override
	public void clearMatchingInfo() {
		// Unlike the base version, this clears artistName on this node's own items, which erases
		// the counts that refreshLabels writes.
		for ( MusicInfo item : items ) {
			item.artistName = null;
		}
	}

	public void refreshLabels() {
		int cnt;
		String str;
		for ( MusicInfo item : items ) {
			if ( item.fileSize == owner.albumRoot.id ) {
				cnt = owner.albumRoot.albumsByKey.size();
				str = String.format( "%d%s", cnt, CueSheet.labelAlbum );
			}
			else if ( item.fileSize == owner.artistRoot.id ) {
				cnt = owner.artistRoot.artistsByName.size();
				str = String.format( "%d%s", cnt, CueSheet.labelArtist );
			}
			else if ( item.fileSize == owner.songRoot.id ) {
				// When the song root has no loaded items, the count comes from a database count of
				// the owner's group. For example, 250 songs gives "250" followed by labelSong.
				cnt = owner.songRoot.items.isEmpty() ? MusicInfoDao.countMusicQueueGroup( owner.context, owner.group ) :
					owner.songRoot.items.size();
				str = String.format( "%d%s", cnt, CueSheet.labelSong );
			}
			else 
				continue;
			item.artistName = str;
		}
	}
}
