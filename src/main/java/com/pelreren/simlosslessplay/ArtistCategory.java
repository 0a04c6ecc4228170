/*
 * Keeps the artist level of a library tree in step with its list rows, deletes selected artists,
 * and flattens artists into one track list. rebuildArtists turns each artistsByName entry into a
 * row in items that carries the node's id in fileSize and the node itself in metadata, then sorts
 * the rows. collect reaches nodes only through those rows, so rebuildArtists must have run before
 * a deletion can find a node. buildList walks the same rows and asks each artist node for its
 * tracks.
 */
package com.pelreren.simlosslessplay;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Artist level of the library. artistsByName maps names to ArtistNode nodes, and items holds
 * one row per artist with its node in metadata.
 */
public class ArtistCategory extends CueTrack {
    /**
     * Runs every deletion inside one DbTransaction, which is ended once after all keys are
     * handled. A key that matches no row deletes nothing, but the playlist labels are still
     * refreshed for it.
     */
    @Override
    public void collect(Set selectedKeys) {
        DbTransaction dao = new DbTransaction(library.context, true, true);
        for (Iterator iterator = selectedKeys.iterator(); iterator.hasNext();) {
            long key = ((Long) iterator.next()).longValue();
            for (Iterator itemIterator = items.iterator(); itemIterator.hasNext();) {
                MusicInfo artist = (MusicInfo) itemIterator.next();
                // fileSize holds the artist node id that rebuildArtists stored, so this compares
                // ids.
                if (artist.fileSize != key)
                    continue;

                dao.database.delete("musiccategory", "mc_group=? and mc_serial=?", new String[]{
                        library.group, String.valueOf(artist.fileSize)});
                // Removing through the iterator keeps the loop valid; the break below stops at the
                // first matching row.
                itemIterator.remove();

                ArtistNode artistNode = (ArtistNode) artist.metadata;
                // Always passes the first album's fileSize, so the loop ends only because
                // removeAlbum shrinks artistNode.items.
                while (artistNode.items.size() > 0) {
                    artistNode.removeAlbum(artistNode.items.get(0).fileSize, dao);
                }

                artistNode.clearAll();
                artistsByName.remove(artistNode.text);
                library.nodesBySerial.remove(Long.valueOf(artist.fileSize));
                break;
            }

            library.playlistRoot.refreshLabels();
        }

        dao.endSession(false);
    }

    public void clearArtists() {
        artistsByName.clear();
        items.clear();
    }

    /**
     * Keyed by the raw artist name, which may be empty or null.
     */
    Map artistsByName;
    final CueSheet library;

    public ArtistCategory(CueSheet lib) {
        artistsByName = new HashMap();
        library = lib;
        label = library.context.getString(R.string.label_artist);
    }

    @Override
    protected MusicList buildList(CueTrack categoryFilter) {
        MusicList trackList = new MusicList();
        Iterator artistIterator = items.iterator();
        while (artistIterator.hasNext()) {
            MusicInfo artistInfo = (MusicInfo) artistIterator.next();
            ArtistNode artist = (ArtistNode) artistInfo.metadata;
            if (artist == categoryFilter)
                continue;
            trackList.addAll(artist.buildList(categoryFilter));
        }

        return trackList;
    }

    public void rebuildArtists() {
        items.clear();
        for (Iterator iterator = artistsByName.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String name = (String) entry.getKey();
            ArtistNode artistPlaylist = (ArtistNode) entry.getValue();
            // TextUtils.isEmpty also catches a null key; only the shown label changes, while the
            // map key stays empty.
            if (TextUtils.isEmpty(name)) {
                name = library.context.getString(R.string.UNKNOWN_ARTIST);
            }

            artistPlaylist.label = name;
            MusicInfo artist = new MusicInfo();
            artist.title = ((ArtistNode) artistPlaylist).label;
            // Album count followed by the album label text; for example, 3 albums gives "3" and
            // then the label.
            artist.artistName = artistPlaylist.albumsByKey.size() + library.context.getString(R.string.label_album);
            artist.filePath = "ARTIST_PLAYLIST";
            artist.fileSize = artistPlaylist.id;
            artist.trackIndex = artistPlaylist.depth;
            artist.isLocal = true;
            artist.metadata = artistPlaylist;
            items.add(artist);
            // Each artist's albums are rebuilt right after its row is added, before the final
            // sort.
            artistPlaylist.rebuildAlbums();
        }

        Collections.sort(items, new MusicInfoComparator(this));
    }
}
