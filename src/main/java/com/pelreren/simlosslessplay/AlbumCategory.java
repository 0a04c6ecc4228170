/*
 * Keeps the album nodes of one category, keyed by title, and mirrors them as sorted MusicInfo rows
 * in items whose fileSize holds the album node id. After albumsByKey changes, rebuildAlbums must
 * run to refresh the rows. removeAlbum, reached through collect, finds a row by that id, deletes
 * its musiccategory row and every track of the album, and then prunes same-titled album nodes and
 * artist nodes left empty. Database deletions use the DbTransaction handed in, while the album's
 * own tracks use a separate one. buildList joins the tracks of all listed albums.
 */
package com.pelreren.simlosslessplay;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Album category node: albumsByKey maps album title to its node, and items holds one synthetic row
 * per album.
 */
public class AlbumCategory extends CueTrack {

    /**
     * Raw map from album title to AlbumNode. rebuildAlbums reads it, and removeAlbum drops entries
     * by the node's text.
     */
    Map albumsByKey=new HashMap();
    /**
     * Owning cue sheet: it supplies the context for labels, the group for database rows and the
     * shared nodesBySerial map.
     */
    final CueSheet root;

    public AlbumCategory(CueSheet root)
    {
        super();
        this.root=root;
        // This node's own label comes from the localized album string.
        this.label =this.root.context.getString(R.string.label_album);
    }

    public void rebuildAlbums() {
        // Rows are rebuilt from scratch, so repeated calls never duplicate them.
        items.clear();

        Iterator iter = albumsByKey.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            String albumTitle = (String)entry.getKey();
            AlbumNode album = (AlbumNode)entry.getValue();
            // A null or empty title gets the localized unknown-album label, which is also written
            // back to the node.
            if (TextUtils.isEmpty(albumTitle))
                albumTitle = this.root.context.getString(R.string.UNKNOWN_ALBUM);
            album.label=albumTitle;

            MusicInfo item=new MusicInfo();
            item.title=album.label;
            item.artistName=null;
            // A prefixed pseudo-path, not a real file. fileSize carries the album node id that
            // removal matches on.
            item.filePath = "ALBUM_PLAYLIST" + item.title;
            item.fileSize = album.id;
            // trackIndex carries the node depth, not a track number.
            item.trackIndex = album.depth;
            item.isLocal=true;
            item.metadata=album;
            items.add(item);
        }
        // Sorting with SongComparator, built on this node, keeps row order from following HashMap
        // iteration order.
        Collections.sort(items, new SongComparator(this));
    }

    /**
     * Deletes the album whose row carries this id, then same-titled album nodes and artist entries
     * left empty. An unknown id does nothing.
     */
    public void removeAlbum(long fileSize, DbTransaction trans) {
        // Stays null if no row matches, and that ends the method before any pruning.
        AlbumNode albumPlaylist=null;
        Iterator itemIter = items.iterator();
        while (itemIter.hasNext()) {
            MusicInfo item=(MusicInfo)itemIter.next();
            if (item.fileSize==fileSize) {
                // Deletes the album's own category row, keyed by the cue sheet group and the id
                // held in fileSize.
                trans.database.delete("musiccategory", "mc_group=? and mc_serial=?", new String[] {
						this.root.group, String.valueOf(item.fileSize)});
                itemIter.remove();
                albumPlaylist=(AlbumNode)item.metadata;

                // Track removal runs in its own transaction, apart from trans.
                DbTransaction t=new DbTransaction(albumPlaylist.owner.context, true, true);
                // Called before the loop, as in buildList, so the node's items are loaded before
                // they are removed one by one.
                albumPlaylist.owner.getNode(albumPlaylist.id);
                // Always removes index 0, so the loop ends only once removeMusicInfo shrinks the list.
                while (albumPlaylist.items.size() > 0)
                    albumPlaylist.removeMusicInfo(albumPlaylist.items.get(0).fileSize, t);
                t.endSession(false);
                this.albumsByKey.remove(albumPlaylist.text);
                // The album node also leaves the cue sheet's id map, so the later passes over
                // nodesBySerial don't find it.
                this.root.nodesBySerial.remove(item.fileSize);
                // Only the first row with a matching id is removed.
                break;
            }
        }
        if (albumPlaylist==null)
            return;
        // Clears this category's cached matching info now that one of its rows is gone.
        this.clearMatchingInfo();
        // Looks for other album nodes with the same title, skipping all-album nodes.
        Iterator iter = this.root.nodesBySerial.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry=(Map.Entry)iter.next();
            CueTrack node=(CueTrack)entry.getValue();
            if (node!=albumPlaylist && node instanceof AlbumNode) {
                AlbumNode node_=(AlbumNode)node;
                if (CueSheet.isAllAlbum(node_))
                    continue;
                if (!node_.text.equals(albumPlaylist.text))
                    continue;

                // Loads the candidate's items so that the emptiness check below sees them.
                this.root.getNode(node_.id);
                // Only nodes left with no items are deleted.
                if (!node_.items.isEmpty())
                    continue;
                trans.database.delete("musiccategory", "mc_group=? and mc_serial=?", new String[] {
						this.root.group, String.valueOf(node_.id)});
                // The candidate may sit in another category, so its map entry and row are removed
                // from its own parent, cast to AlbumCategory.
                AlbumCategory albumGroup=(AlbumCategory)node_.parent;
                albumGroup.albumsByKey.remove(node_.text);
                Iterator groupIter = albumGroup.items.iterator();
                while (groupIter.hasNext()) {
                    if (((MusicInfo)groupIter.next()).fileSize==node_.id) {
                        groupIter.remove();
                        break;
                    }
                }
                // Removed through the iterator so the map can change during the loop.
                iter.remove();
                albumGroup.clearMatchingInfo();
            }
        }


        // Second pass: any ArtistNode with no albums left loses both DB rows and its artist
        // entry.
        iter = this.root.nodesBySerial.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry=(Map.Entry)iter.next();
            CueTrack node=(CueTrack)entry.getValue();
            if (node instanceof ArtistNode) {
                ArtistNode albumPlaylist_=(ArtistNode)node;
                // Example: an artist whose only album was just pruned from its albumsByKey above
                // now has an empty map and is deleted here.
                if (albumPlaylist_.albumsByKey.isEmpty()) {
                    // The artist's all-album entry row goes first, then the artist's own row.
                    trans.database.delete("musiccategory", "mc_group=? and mc_serial=?", new String[] {
							this.root.group, String.valueOf(albumPlaylist_.entry.id)});
                    trans.database.delete("musiccategory", "mc_group=? and mc_serial=?", new String[] {
							this.root.group, String.valueOf(albumPlaylist_.id)});
                    this.root.artistRoot.artistsByName.remove(albumPlaylist_.text);
                    Iterator artistIter = this.root.artistRoot.items.iterator();
                    while (artistIter.hasNext()) {
                        // The artist row is found by the artist node id held in fileSize.
                        if (((MusicInfo)artistIter.next()).fileSize==albumPlaylist_.id) {
                            artistIter.remove();
                            break;
                        }
                    }
                    iter.remove();
                }
            }
        }
        // Finally clears cached matching info on the playlist root.
        this.root.playlistRoot.clearMatchingInfo();
    }

    /**
     * Empties the map and the rows in memory only. No database rows are touched.
     */
    public void clearAll() {
        this.albumsByKey.clear();
        this.items.clear();
    }

    /**
     * Every id in result is removed under one shared transaction, ended after the loop.
     */
    @Override
    public void collect(Set result) {
        Iterator iter = result.iterator();
        DbTransaction trans=new DbTransaction(this.root.context, true, true);
        while (iter.hasNext()) {
            Long id = (Long)iter.next();
            this.removeAlbum(id, trans);
        }
        trans.endSession(false);
    }

    /**
     * The result follows the sorted row order, with each album's tracks appended after the
     * previous album's.
     */
    @Override
    protected MusicList buildList(CueTrack rangeLimit)
    {
        // Concatenates the tracks of every album except all-album nodes, loading each album first.
        MusicList list=new MusicList();
        Iterator iter = this.items.iterator();
        while (iter.hasNext()) {
            AlbumNode i=(AlbumNode)((MusicInfo)iter.next()).metadata;
            if (CueSheet.isAllAlbum(i))
                continue;
            // the given node is left out of the list
            if (rangeLimit!=null && i==rangeLimit)
                continue;

            i.owner.getNode(i.id);
            // Adds the album's items to a list that is new on every call.
            list.addAll( i.items);
        }
        return list;
    }
}
