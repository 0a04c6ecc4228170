/*
 * A category node whose MusicInfo items use fileSize as the musicinfo serial. removeMusicInfo
 * deletes one track's link rows and info row, clears cached matching info on every category and
 * ancestor that held it, and drops the track from the other album and song-list nodes in
 * owner.nodesBySerial. collect runs removeMusicInfo for a set of serials. onLoaded rewrites
 * mci_seq so the stored order matches the list order.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Category node whose items are matched by their fileSize value; removing one also deletes its
 * database rows and drops it from the other category nodes.
 */
public class AlbumNode extends CueTrack {
	/**
	 * Cue sheet that owns this node. It supplies the context, the group and the nodesBySerial map.
	 */
	final CueSheet owner;
	public AlbumNode(CueSheet owner, String strTitle) {
		this.owner = owner;
		this.text = strTitle;
	}
	/**
	 * The argument is ignored, and the returned list is the node's own items, so changing it
	 * changes the node.
	 */
	@Override
	protected MusicList buildList(CueTrack album) {
		// Keeps the items already held instead of building a new list.
		owner.getNode(id);
		return items;
	}
	/**
	 * Only the first item whose fileSize equals serial is removed. If none matches, no rows are
	 * touched and the method returns early.
	 */
	public void removeMusicInfo(long serial, DbTransaction db) {
		MusicInfo albuminfo = null;
		Iterator<MusicInfo> it = items.iterator();
		while (it.hasNext()) {
			MusicInfo m = it.next();
			if (m.fileSize == serial) {
				albuminfo = m;
				// Finds every category id linked to this item in the group, before the link rows
				// are deleted below.
				Cursor c =db.database.rawQuery(
						"select mci_mcid from musiccatxinfo where mci_group = ? and mci_miid = ?",
						new String[] { owner.group, String.valueOf(m.fileSize) });
				// every category holding this item, together with all of its ancestors
				Set<CueTrack> calbums=new HashSet<CueTrack>();
				while (c.moveToNext()) {
					// Each category is resolved through owner.getNode, then its parent chain is
					// walked until parent is null.
					CueTrack album=owner.getNode(c.getLong(0));
					while (album != null) {
						calbums.add(album);
						album=album.parent;
					}
				}
				c.close();
				// Cached matching info is cleared on every category holding the item and on all
				// their ancestors, so none keep a stale count.
				for (CueTrack calbum : calbums) {
					calbum.clearMatchingInfo();
				}
				// Deletes the item's link rows and then its musicinfo row through the caller's
				// database.
				db.database.delete("musiccatxinfo",
						"mci_group=? and mci_miid=?", new String[] { owner.group,
								String.valueOf(m.fileSize) });
				db.database.delete("musicinfo",
						"mi_musicqueuegroup=? and mi_serial=?", new String[] {
								owner.group, String.valueOf(m.fileSize) });
				StringBuilder buf = new StringBuilder();
				buf.append("deleteMusicInfo albuminfo ").append(m.fileSize)
						.append(",").append(text).append(",")
						.append(id);
				buf.toString();
				// Removing through the iterator avoids a ConcurrentModificationException. The
				// break stops after the first match.
				it.remove();
				break;
			}
		}
			// Nothing matched, so the other nodes are left alone.
			if(albuminfo == null)
				return;
		// drop the same item from the other category nodes as well
		for (CueTrack album2 : owner.nodesBySerial.values()) {
			// Only other AlbumNode and SongListNode nodes are updated, and only the first
			// matching entry in each.
			if (album2 == this || (!(album2 instanceof AlbumNode) && !(album2 instanceof SongListNode)))
				continue;
			Iterator<MusicInfo> it2 = album2.items.iterator();
			while (it2.hasNext()) {
				if (it2.next().fileSize == albuminfo.fileSize) {
					it2.remove();
					break;
				}
			}
		}
	}
	/**
	 * Opens its own helper database and transaction rather than a DbTransaction. Each acquire is
	 * paired with the release at the end.
	 */
	@Override
	public void onLoaded() {
		SQLiteDatabase db = MusicDbHelper.acquire(owner.context)
				.getWritableDatabase();
		db.beginTransaction();
		// Renumbers items from 1 in list order. i is incremented before the compare, so items
		// [x(3), y(2)] become x=1 and y=2. Only changed rows are written, all in one transaction.
		for (int i = 0; i < items.size();) {
			MusicInfo e = items.get(i++);
			if (e.trackIndex != i) {
				e.trackIndex = i;
				ContentValues values = new ContentValues();
				values.put("mci_seq", e.trackIndex);
				db.update("musiccatxinfo", values,
						"mci_group=? and mci_mcid=? and mci_miid=?", new String[] { owner.group,
								String.valueOf(this.id), String.valueOf(e.fileSize) });
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		MusicDbHelper.release();
	}
	@Override
	public void collect(Set<Long> serials) {
		// One shared DbTransaction for all serials.
		DbTransaction db = new DbTransaction(owner.context, true, true);
		for (Long serial : serials) {
			removeMusicInfo(serial.longValue(), db);
		}
		db.endSession(false);
	}
}
