/*
 * Holds the songs of one CueSheet group as a node and keeps the database and in-memory nodes in
 * step when songs change. collect removes each item whose fileSize is in the given set. In one
 * transaction it marks every category node linked to the song along with its ancestors, and
 * deletes the song's rows from musiccatxinfo and musicinfo. It then clears matching info on the
 * marked nodes and drops the same items from the AlbumNode nodes. onLoaded renumbers track indexes
 * to match the list order.
 */
package com.pelreren.simlosslessplay;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Node listing the songs of a music library group. Removing songs from it
 * also deletes their database records.
 */
public class SongListNode extends CueTrack {
	final CueSheet group;

	/**
	 * Create a "song" playlist.
	 * 
	 */
	public SongListNode(CueSheet queue) {
		group = queue;
		label = queue.context.getString(R.string.label_song);
	}

	@Override
	public void collect(Set set) {
		SQLiteDatabase db = MusicDbHelper.acquire(group.context)
				.getWritableDatabase();
		db.beginTransaction();
		Iterator<MusicInfo> iterator = items.iterator();
		Set<CueTrack> mark = new HashSet<>();
		while (iterator.hasNext()) {
			MusicInfo musicItem = iterator.next();
			// fileSize serves as the song's key: it is matched against the set and against the
			// mci_miid and mi_serial columns.
			if (set.contains(musicItem.fileSize)) {
				Cursor cursor = db
						.rawQuery(
								"select mci_mcid from musiccatxinfo where mci_group = ? and mci_miid = ?",
								new String[] { group.group,
										String.valueOf(musicItem.fileSize) });
				while (cursor.moveToNext()) {
					CueTrack node = group.getNode(cursor.getLong(0));
					// Walking the parent chain marks each linked node and all of its ancestors, so
					// clearMatchingInfo runs on them below.
					while (node != null) {
						mark.add(node);
						node = node.parent;
					}
				}
				cursor.close();
				db.delete("musiccatxinfo", "mci_group=? and mci_miid=?",
						new String[] { group.group,
								String.valueOf(musicItem.fileSize) });
				db.delete("musicinfo", "mi_musicqueuegroup=? and mi_serial=?",
						new String[] { group.group,
								String.valueOf(musicItem.fileSize) });
				iterator.remove();
				String message = "deleteMusicInfo songnode "
						+ musicItem.fileSize;
			}
		}
		// Clearing runs after all the deletes but still inside the transaction.
		for (CueTrack node : mark) {
			node.clearMatchingInfo();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		MusicDbHelper.release();
		// Update in-memory playlist representation
		for (CueTrack node : (Collection<CueTrack>) group.nodesBySerial
				.values()) {
			// Only AlbumNode nodes drop the removed items from memory, and other nodes keep
			// them.
			if (node instanceof AlbumNode) {
				for (Iterator<MusicInfo> it = node.items.iterator(); it
						.hasNext();) {
					if (set.contains(it.next().fileSize)) {
						it.remove();
					}
				}
			}
		}
	}

	@Override
	public void onLoaded() {
		MusicInfoDao dao = new MusicInfoDao(group.context, true, true);
		int index = 0;
		while (index < items.size()) {
			MusicInfo item = items.get(index);
			// Track indexes are 1-based, following list order. For example, items with indexes 1,
			// 3 and 4 become 1, 2 and 3, and only the last two are written to the database.
			if (item.trackIndex != ++index) {
				item.trackIndex = index;
				dao.updateQueueSequence(item, item.trackIndex);
			}
		}
		dao.endSession(false);
	}

	@Override
	protected MusicList buildList(CueTrack node) {
		group.getNode(id);
		// Returns this node's own items, whatever node is passed in.
		return items;
	}
}
