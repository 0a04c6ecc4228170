/*
 * Keeps a navigable tree of song categories for one queue group and mirrors it in the
 * musiccategory and musiccatxinfo tables. rebuildTree groups a song list into album nodes, artist
 * nodes with per-album and all-albums children, and a flat song list. It writes those rows,
 * registers every node in nodesBySerial by row serial and finishes with initRootNodes. getNode and
 * loadNode fetch a node by serial and fill an empty album or song list from the database on
 * demand, so most lookups go through them. addToAlbum relinks one song to a new album and artist
 * in one transaction, and currentNode tracks the node being browsed.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CueSheet{
    /**
     * The labels are static, so every CueSheet shares them and each constructor call reloads them
     * from resources; the album, artist and song labels also name the top-level category rows.
     */
    static String labelAlbum;
    static String labelArtist;
    static String labelSong;
    /**
     * Cached serial of the song category row, filled on first use by getSongCategoryId and kept
     * for the life of the class.
     */
    private static Long songCategoryId = null;
    static String labelAllAlbum;
    /**
     * Queue group whose category and link rows this sheet reads and writes; the three top-level
     * label rows instead have no group.
     */
    String group = "";
    Context context;
    /**
     * Maps a serial to its node: 0 maps to playlistRoot and other keys are musiccategory serials.
     * rebuildTree fills it and addToAlbum adds new nodes; it stays empty until the first
     * rebuildTree.
     */
    Map<Long, CueTrack> nodesBySerial = new ConcurrentHashMap<>();

    AlbumCategory albumRoot;
    ArtistCategory artistRoot;
    /**
     * Node being browsed; set by setCurrentNode and moveToParent, and may be null.
     */
    private CueTrack currentNode;

    SongListNode songRoot;

    SpecialCategoryNode playlistRoot;

    // Orders two boxed numbers (serials or track indexes) ascending.
    static int compareSerials(Object first, Object second) {
        long firstValue = ((Number) first).longValue();
        long secondValue = ((Number) second).longValue();
        return firstValue < secondValue ? -1 : firstValue > secondValue ? 1 : 0;
    }

    /**
     * Refills playlistRoot with three entries pointing at the album, artist and song roots, each
     * carrying its root's serial in fileSize and the node itself in metadata. It reads those
     * serials, so it must run after rebuildTree has assigned them.
     */
    private void initRootNodes() {
        SpecialCategoryNode root = this.playlistRoot;
        // Cleared first so repeated rebuilds do not stack duplicate entries.
        root.items.clear();
        MusicInfo itm = new MusicInfo();


        itm.title = CueSheet.labelAlbum;
        itm.filePath = "ALBUM_PLAYLIST";

        itm.fileSize = root.owner.albumRoot.id;
        itm.metadata = root.owner.albumRoot;

        itm.isLocal = false;
        root.items.add(itm);


        itm = new MusicInfo();

        itm.title = CueSheet.labelArtist;
        itm.filePath = "ARTIST_PLAYLIST";
        itm.fileSize = root.owner.artistRoot.id;
        itm.metadata = root.owner.artistRoot;

        itm.isLocal = false;
        root.items.add(itm);


        itm = new MusicInfo();

        itm.title = CueSheet.labelSong;
        itm.filePath = "SONG_PLAYLIST";
        itm.fileSize = root.owner.songRoot.id;
        itm.metadata = root.owner.songRoot;

        itm.isLocal = false;
        root.items.add(itm);
        root.refreshLabels();
        this.albumRoot.rebuildAlbums();
        this.artistRoot.rebuildArtists();
    }

    /**
     * Returns the registered node for serial pos, or null if there is none, filling its items
     * lazily: an empty song list is loaded from the queue group and an empty album-type node from
     * its link rows, while other node types come back unchanged. Every item loaded or touched gets
     * pos stamped into modifiedTime. With forceReload, items already loaded stay but lose their
     * cached album, genre and artist text.
     */
    public CueTrack loadNode(long pos, boolean forceReload) {
        CueTrack node = (CueTrack) this.nodesBySerial.get(Long.valueOf(pos));
        String av = "getNode " + pos + "," + forceReload + "," + node;


        if (node != null) {
            if (node instanceof SongListNode) {
                // Empty means not yet loaded, so a node with no songs is queried again on every
                // call. The load fills songRoot rather than node; rebuildTree registers songRoot
                // as the song list node.
                if (this.songRoot.items.isEmpty()) {

                    this.songRoot.items.addAll(MusicInfoDao.loadQueueGroup(this.context, this.group));


                    for (MusicInfo mi : (Iterable<MusicInfo>) this.songRoot.items) {
                        mi.modifiedTime = pos;
                    }
                } else if (forceReload) {


                    for (MusicInfo mi : (Iterable<MusicInfo>) node.items) {
                        mi.albumTitle = null;
                        mi.genre = null;
                        mi.artistName = null;
                        mi.modifiedTime = pos;
                    }
                }
            } else if (node instanceof AlbumNode) {

                if (node.items.isEmpty()) {


                    MusicInfoDao sr = new MusicInfoDao(this.context, false, false);

                    // Joins each link of this group and node to its musicinfo row, ordered by
                    // mci_seq with mci_serial breaking ties, so items follow the sequence numbers
                    // written by rebuildTree and addToAlbum.
                    Cursor cur = sr.database.rawQuery("select * from musiccatxinfo, musicinfo where mci_group=?"

                            + " and mci_mcid=? and mi_serial = mci_miid"

                            + " order by mci_seq, mci_serial", new String[]{this.group, String.valueOf(node.id)});


                    while (cur.moveToNext()) {
                        MusicInfo mi = sr.readMusicInfo(cur, true);
                        // trackIndex is replaced by the stored sequence; for example, the third
                        // link written for an album reads back as 3.
                        mi.trackIndex = cur.getInt(cur.getColumnIndex("mci_seq"));
                        mi.modifiedTime = pos;
                        node.items.add(mi);
                    }


                    cur.close();
                    sr.endSession(false);
                } else if (forceReload) {


                    for (MusicInfo mi : (Iterable<MusicInfo>) node.items) {
                        mi.albumTitle = null;
                        mi.genre = null;
                        mi.artistName = null;
                        mi.modifiedTime = pos;
                    }
                }
            }
        }
        return node;
    }


    /**
     * Walks parent links from the current node and prepends each one, so the list runs root first.
     * For example, an artist's album node yields playlistRoot, artistRoot, the artist, then the
     * album. The list is empty when there is no current node.
     */
    public List getNodePath() {
        CueTrack node = this.currentNode;

        List<CueTrack> path = new ArrayList<>();

        if (node != null)
            do {
                path.add(0, node);
                node = node.parent;
            } while (node != null);
        return path;
    }


    /**
     * Returns the serial of the top-level category row named categoryName, with no group and
     * parent 0, inserting a row that sets only mc_ref when none matches. Because the match is on
     * label text, a different label names a different row. A failed insert returns -1, which then
     * becomes the root's serial.
     */
    private static long findOrCreateCategory(DbTransaction dbTrans, String categoryName) {
        long id;
        Cursor cur = dbTrans.database.rawQuery("select mc_serial from musiccategory where mc_group is null and mc_parent = 0 and mc_ref = ?", new String[]{categoryName});


        if (cur.moveToNext()) {

            id = cur.getInt(0);
        } else {


            ContentValues container = new ContentValues();
            container.put("mc_ref", categoryName);

            id = dbTrans.database.insert("musiccategory", null, container);
        }

        cur.close();
        return id;
    }

    /**
     * Builds the same root-first path as getNodePath but starts at node pos, and returns an empty
     * list when groupName is another group. getNode fills the start node's items as a side effect.
     */
    public List getPathForGroup(String groupName, long pos) {
        if (!(this.group.equals(groupName))) {
            return new ArrayList();
        }


        CueTrack node = getNode(pos);

        List<CueTrack> path = new ArrayList<>();

        if (node != null)
            do {
                path.add(0, node);
                node = node.parent;
            } while (node != null);
        return path;
    }


    /**
     * Returns the serial of the top-level song category row, looked up or inserted on first use
     * and then cached in a static field, so later calls skip the database even if the label
     * changes. The lookup repeats findOrCreateCategory on the bare database, so with the same
     * label it finds the same row rebuildTree uses for songRoot.
     */
    public static long getSongCategoryId(Context context) {
        if (songCategoryId == null) {


            // Filled here when no CueSheet has been constructed yet to load the label.
            if (CueSheet.labelSong == null) CueSheet.labelSong = context.getString(R.string.label_song);


            SQLiteDatabase db = MusicDbHelper.acquire(context).getWritableDatabase();


            long id;

            String categoryName = CueSheet.labelSong;

            Cursor cur = db.rawQuery("select mc_serial from musiccategory where mc_group is null and mc_parent = 0 and mc_ref = ?", new String[]{categoryName});


            if (cur.moveToNext()) {

                id = cur.getInt(0);
            } else {


                ContentValues container = new ContentValues();
                container.put("mc_ref", categoryName);

                id = db.insert("musiccategory", null, container);
            }

            cur.close();


            songCategoryId = Long.valueOf(id);

            MusicDbHelper.release();
        }
        return songCategoryId.longValue();
    }

    /**
     * Replaces both the in-memory tree and this group's stored categories with a grouping of
     * songs. Each song goes into one album node under albumRoot, one artist node under artistRoot,
     * that artist's per-album node and its all-albums entry. The database part deletes the group's
     * rows, then writes one category row per node and one link row per membership, numbering the
     * links 1 to n per node in list order.
     */
    public void rebuildTree(List songs) {
        this.albumRoot.clearAll();
        this.artistRoot.clearArtists();
        this.songRoot.items.clear();
        // Clearing nodesBySerial means getNode returns null for any serial until the registrations
        // below.
        this.nodesBySerial.clear();


        for (Object obj : songs) {


            MusicInfo mi = (MusicInfo) obj;

            // The album key is read from genre and the artist key from artistName; songs with
            // equal keys share one node.
            String albumTitle = mi.genre;
            String artistName = mi.artistName;


            AlbumNode aceAlbum = (AlbumNode) this.albumRoot.albumsByKey.get(albumTitle);

            if (aceAlbum == null) {
                Map albumsMap = this.albumRoot.albumsByKey;

                aceAlbum = new AlbumNode(this, albumTitle);


                albumsMap.put(albumTitle, aceAlbum);

                aceAlbum.parent = this.albumRoot;
            }

            aceAlbum.items.add(mi);


            ArtistNode acaPlaylist = (ArtistNode) this.artistRoot.artistsByName.get(artistName);

            if (acaPlaylist == null) {
                Map artistsMap = this.artistRoot.artistsByName;
                acaPlaylist = new ArtistNode(this, artistName);


                artistsMap.put(artistName, acaPlaylist);

                acaPlaylist.parent = this.artistRoot;
            }


            CueTrack aceAll = acaPlaylist.entry;
            TaggedCategory stage;

            // Per-artist album nodes use the same album key, so one album title under two artists
            // gives two separate TaggedCategory nodes.
            if ((stage = (TaggedCategory) acaPlaylist.albumsByKey.get(albumTitle)) == null) {


                stage = new TaggedCategory(this, albumTitle, artistName, false);

                acaPlaylist.albumsByKey.put(albumTitle, stage);
                stage.parent = acaPlaylist;
            }

            // The song objects themselves are added, so these nodes start non-empty and loadNode
            // will not query them.
            aceAll.items.add(mi);
            stage.items.add(mi);
        }

        DbTransaction dbTrans = new DbTransaction(this.context, true, true);


        // Only this group's rows are removed; the top-level label rows have no group and are
        // reused through findOrCreateCategory.
        dbTrans.database.delete("musiccategory", "mc_group=?", new String[]{this.group});
        dbTrans.database.delete("musiccatxinfo", "mci_group=?", new String[]{this.group});


        this.albumRoot.id = findOrCreateCategory(dbTrans, labelAlbum);
        this.artistRoot.id = findOrCreateCategory(dbTrans, labelArtist);
        this.songRoot.id = findOrCreateCategory(dbTrans, labelSong);

        SpecialCategoryNode parent = this.playlistRoot;
        this.songRoot.parent = parent;
        this.artistRoot.parent = parent;
        this.albumRoot.parent = parent;

        // Serial 0 is reserved for playlistRoot, which has no row of its own; setCurrentNode falls
        // back to it.
        this.nodesBySerial.put(Long.valueOf(0L), this.playlistRoot);

        this.nodesBySerial.put(Long.valueOf(this.albumRoot.id), this.albumRoot);

        this.nodesBySerial.put(Long.valueOf(this.artistRoot.id), this.artistRoot);

        this.nodesBySerial.put(Long.valueOf(this.songRoot.id), this.songRoot);

        Iterator iterator = this.albumRoot.albumsByKey.entrySet().iterator();


        // This ContentValues is reused for every category row in both loops: mc_group stays fixed
        // while mc_ref and mc_parent are overwritten, so each row must set both.
        ContentValues container = new ContentValues();
        container.put("mc_group", this.group);


        while (iterator.hasNext()) {

            Map.Entry entry = (Map.Entry) iterator.next();


            String path = (String) entry.getKey();
            AlbumNode aceAlbum = (AlbumNode) entry.getValue();

            container.put("mc_ref", path);


            container.put("mc_parent", Long.valueOf(aceAlbum.parent.id));


            aceAlbum.id = dbTrans.database.insert("musiccategory", null, container);


            this.nodesBySerial.put(Long.valueOf(aceAlbum.id), aceAlbum);


            ContentValues container2 = new ContentValues();


            int idx = 0;

            for (Object element : aceAlbum.items) {
                MusicInfo mi = (MusicInfo) element;
                // The artist loops below overwrite trackIndex again. Each song sits in exactly one
                // artist's all-albums node, which is written last, so the value ends up as the
                // song's position there. For example, with songs s1 (album A), s2 (B) and s3 (A),
                // album A links s1 as 1 and s3 as 2, the all-albums node links them as 1, 2 and 3,
                // and s3 keeps trackIndex 3.
                mi.trackIndex = ++idx;
                container2.put("mci_group", this.group);
                // Each item's fileSize is stored as mci_miid, the musicinfo serial that loadNode
                // joins on.
                container2.put("mci_miid", Long.valueOf(mi.fileSize));
                container2.put("mci_mcid", Long.valueOf(aceAlbum.id));
                container2.put("mci_seq", Integer.valueOf(mi.trackIndex));

                dbTrans.database.insert("musiccatxinfo", null, container2);
            }

        }


        iterator = this.artistRoot.artistsByName.entrySet().iterator();


        while (iterator.hasNext()) {

            Map.Entry entry = (Map.Entry) iterator.next();


            String artistName = (String) entry.getKey();
            ArtistNode acaPlaylist = (ArtistNode) entry.getValue();

            container.put("mc_ref", artistName);


            container.put("mc_parent", Long.valueOf(acaPlaylist.parent.id));


            acaPlaylist.id = dbTrans.database.insert("musiccategory", null, container);


            this.nodesBySerial.put(Long.valueOf(acaPlaylist.id), acaPlaylist);


            Iterator it = acaPlaylist.albumsByKey.entrySet().iterator();


            while (it.hasNext()) {
                entry = (Map.Entry) it.next();


                String albumTitle = (String) entry.getKey();
                AlbumNode stage = (AlbumNode) entry.getValue();

                container.put("mc_ref", albumTitle);


                container.put("mc_parent", Long.valueOf(stage.parent.id));


                stage.id = dbTrans.database.insert("musiccategory", null, container);


                this.nodesBySerial.put(Long.valueOf(stage.id), stage);


                ContentValues container2 = new ContentValues();


                int idx = 0;

                for (Object element : stage.items) {
                    MusicInfo mi = (MusicInfo) element;
                    mi.trackIndex = ++idx;
                    container2.put("mci_group", this.group);
                    container2.put("mci_miid", Long.valueOf(mi.fileSize));
                    container2.put("mci_mcid", Long.valueOf(stage.id));
                    container2.put("mci_seq", Integer.valueOf(mi.trackIndex));

                    dbTrans.database.insert("musiccatxinfo", null, container2);
                }

            }


            // The artist's "all albums" node has no reference name.
            CueTrack aceAll = acaPlaylist.entry;

            // Put explicitly as null because the shared container would otherwise still hold the
            // last album title.
            container.put("mc_ref", (String) null);


            container.put("mc_parent", Long.valueOf(aceAll.parent.id));


            aceAll.id = dbTrans.database.insert("musiccategory", null, container);


            this.nodesBySerial.put(Long.valueOf(aceAll.id), aceAll);


            ContentValues container2 = new ContentValues();


            int index = 0;

            for (Object element : aceAll.items) {
                MusicInfo mi = (MusicInfo) element;
                mi.trackIndex = ++index;
                container2.put("mci_group", this.group);
                container2.put("mci_miid", Long.valueOf(mi.fileSize));
                container2.put("mci_mcid", Long.valueOf(aceAll.id));
                container2.put("mci_seq", Integer.valueOf(mi.trackIndex));

                dbTrans.database.insert("musiccatxinfo", null, container2);
            }
        }


        this.nodesBySerial.put(Long.valueOf(this.songRoot.id), this.songRoot);


        // Ends the session before initRootNodes, which reads the root serials assigned above.
        dbTrans.endSession(false);

        initRootNodes();
    }

    /**
     * Relinks song mindex, matched against item fileSize and mci_miid, to album and artist inside
     * one transaction. Existing links that no longer fit are deleted and their nodes and ancestors
     * cleared. Then the album node, the artist node with its all-albums entry and the artist's
     * album node are found or created, and each missing link is appended. Returns the serial of
     * the first node newly linked, or 0 if all three links already existed.
     */
    public long addToAlbum(long mindex, String album, String artist) {
        CueTrack t1;
        // Records which of the three target links already exist and still fit; a kept link sets
        // its flag so no duplicate is inserted.
        Map linkOpts = new HashMap();
        linkOpts.put("allalbum", Boolean.valueOf(false));
        linkOpts.put("artistalbum", Boolean.valueOf(false));
        linkOpts.put("album", Boolean.valueOf(false));


        SQLiteDatabase db = MusicDbHelper.acquire(this.context).getWritableDatabase();


        db.beginTransaction();

        Set matchedLinks = new HashSet();

        Set<CueTrack> nodesToRemove = new HashSet();


        // Collects every category this song is linked to in this group; the set drops duplicate
        // serials.
        Cursor cur = db.rawQuery("select mci_mcid from musiccatxinfo where mci_group=? and mci_miid=?", new String[]{this.group, String.valueOf(mindex)});

        while (cur.moveToNext()) {
            matchedLinks.add(Long.valueOf(cur.getLong(0)));
        }


        cur.close();


        boolean bMatched;

        for (Iterator<Long> iterator = matchedLinks.iterator(); iterator.hasNext(); ) {
            bMatched = false;


            Long linkId = iterator.next();


            CueTrack note = getNode(linkId.longValue());
            // Links to serials missing from nodesBySerial are left as they are, both in memory and
            // in the table.
            if (note == null) {

                continue;
            }


            // Check whether the existing link still fits the new album and artist.
            if (note instanceof AlbumNode) {
                for (Iterator<MusicInfo> iterator2 = note.items.iterator(); iterator2.hasNext(); ) {
                    MusicInfo mi = iterator2.next();
                    if (mi.fileSize == mindex) {
                        // All-albums nodes are tested first because they are TaggedCategory too,
                        // and they fit when the artist matches. An artist-album node needs both
                        // artist and album, and a plain album node needs only the album title.
                        if (isAllAlbum(note)) {
                            TaggedCategory stage = (TaggedCategory) note;
                            bMatched = stage.groupKey.equals(artist);


                            break;
                        }
                        if (note instanceof TaggedCategory) {
                            TaggedCategory stage = (TaggedCategory) note;
                            bMatched = (stage.groupKey.equals(artist) && stage.text.equals(album));


                            break;
                        }
                        if (!(note instanceof AlbumNode)) {
                            break;
                        }
                        bMatched = note.text.equals(album);

                        break;
                    }
                }
            }


            // A node that is not album-typed, or does not list the song, also lands here.
            if (!bMatched) {

                for (Iterator<MusicInfo> iterator2 = note.items.iterator(); iterator2.hasNext(); ) {
                    MusicInfo mi = iterator2.next();
                    if (mi.fileSize == mindex) {
                        iterator2.remove();


                        break;
                    }
                }

                db.delete("musiccatxinfo", "mci_group=? and mci_mcid=? and mci_miid=?", new String[]{this.group, String.valueOf(note.id), String.valueOf(mindex)});
                // The node and every ancestor are queued; the set keeps a shared ancestor such as
                // artistRoot to one clearMatchingInfo call.
                while (note != null) {

                    nodesToRemove.add(note);
                    note = note.parent;
                }

                continue;
            }
            if (isAllAlbum(note)) {
                linkOpts.put("allalbum", Boolean.valueOf(true));
            } else if (note instanceof TaggedCategory) {
                linkOpts.put("artistalbum", Boolean.valueOf(true));
            } else if (note instanceof AlbumNode) {
                linkOpts.put("album", Boolean.valueOf(true));
            }
        }

        for (CueTrack item : nodesToRemove) {
            item.clearMatchingInfo();
        }

        // A missing target node gets a row with this group and its parent's serial before being
        // registered, mirroring rebuildTree.
        AlbumNode songListNode = (AlbumNode) this.albumRoot.albumsByKey.get(album);
        if (songListNode == null) {
            songListNode = new AlbumNode(this, album);

            songListNode.parent = this.albumRoot;

            ContentValues container3 = new ContentValues();


            container3.put("mc_group", this.group);
            container3.put("mc_ref", album);


            container3.put("mc_parent", Long.valueOf(songListNode.parent.id));


            songListNode.id = db.insert("musiccategory", null, container3);


            this.albumRoot.albumsByKey.put(album, songListNode);


            this.nodesBySerial.put(Long.valueOf(songListNode.id), songListNode);
        }


        ArtistNode artistPlaylist = (ArtistNode) this.artistRoot.artistsByName.get(artist);

        if (artistPlaylist == null) {
            artistPlaylist = new ArtistNode(this, artist);

            artistPlaylist.parent = this.artistRoot;

            ContentValues container3 = new ContentValues();


            container3.put("mc_group", this.group);
            container3.put("mc_ref", artist);


            container3.put("mc_parent", Long.valueOf(artistPlaylist.parent.id));


            artistPlaylist.id = db.insert("musiccategory", null, container3);


            this.artistRoot.artistsByName.put(artist, artistPlaylist);


            this.nodesBySerial.put(Long.valueOf(artistPlaylist.id), artistPlaylist);

            t1 = artistPlaylist.entry;

            container3 = new ContentValues();
            container3.put("mc_group", this.group);
            // The all-albums entry row has no reference name, as in rebuildTree; t1 is the
            // artist's entry in both branches.
            container3.put("mc_ref", (String) null);
            container3.put("mc_parent", Long.valueOf(t1.parent.id));
            artistPlaylist.entry.id = db.insert("musiccategory", null, container3);

            this.nodesBySerial.put(Long.valueOf(t1.id), t1);
        } else {


            t1 = artistPlaylist.entry;
        }


        AlbumNode songEntryWithTags1 = (TaggedCategory) artistPlaylist.albumsByKey.get(album);
        if (songEntryWithTags1 == null) {
            songEntryWithTags1 = new TaggedCategory(this, album, artist, false);

            songEntryWithTags1.parent = artistPlaylist;

            ContentValues container3 = new ContentValues();


            container3.put("mc_group", this.group);
            container3.put("mc_ref", album);


            container3.put("mc_parent", Long.valueOf(songEntryWithTags1.parent.id));


            songEntryWithTags1.id = db.insert("musiccategory", null, container3);


            artistPlaylist.albumsByKey.put(album, songEntryWithTags1);


            this.nodesBySerial.put(Long.valueOf(songEntryWithTags1.id), songEntryWithTags1);
        }
        // result keeps the order album, all-albums, artist-album, which decides the returned
        // serial.
        List result = new ArrayList();


        if (!Boolean.TRUE.equals(linkOpts.get("album"))) {

            // Loading first makes items.size() the current link count, so the new link gets the
            // next sequence: four stored links give mci_seq 5, and a new empty node gives 1.
            getNode(songListNode.id);


            ContentValues container = new ContentValues();


            container.put("mci_group", this.group);
            container.put("mci_miid", Long.valueOf(mindex));
            container.put("mci_mcid", Long.valueOf(songListNode.id));
            container.put("mci_seq", Integer.valueOf(songListNode.items.size() + 1));


            db.insert("musiccatxinfo", null, container);


            // Clearing items makes the next getNode reload from the table and pick up the new link
            // in sequence order.
            songListNode.items.clear();
            linkOpts.put("album", Boolean.valueOf(true));


            result.add(songListNode);
        }


        if (!Boolean.TRUE.equals(linkOpts.get("allalbum"))) {
            getNode(t1.id);


            ContentValues container = new ContentValues();


            container.put("mci_group", this.group);
            container.put("mci_miid", Long.valueOf(mindex));
            container.put("mci_mcid", Long.valueOf(t1.id));
            container.put("mci_seq", Integer.valueOf(t1.items.size() + 1));


            db.insert("musiccatxinfo", null, container);


            t1.items.clear();
            linkOpts.put("allalbum", Boolean.valueOf(true));


            result.add(t1);
        }


        if (!Boolean.TRUE.equals(linkOpts.get("artistalbum"))) {
            getNode(songEntryWithTags1.id);


            ContentValues container = new ContentValues();


            container.put("mci_group", this.group);
            container.put("mci_miid", Long.valueOf(mindex));
            container.put("mci_mcid", Long.valueOf(songEntryWithTags1.id));
            container.put("mci_seq", Integer.valueOf(songEntryWithTags1.items.size() + 1));


            db.insert("musiccatxinfo", null, container);


            songEntryWithTags1.items.clear();
            linkOpts.put("artistalbum", Boolean.valueOf(true));


            result.add(songEntryWithTags1);
        }


        this.albumRoot.rebuildAlbums();
        this.artistRoot.rebuildArtists();

        db.setTransactionSuccessful();


        db.endTransaction();

        MusicDbHelper.release();


        if (!result.isEmpty()) {


            return ((AlbumNode) result.get(0)).id;
        }


        return 0L;
    }

    /**
     * Loads the shared static labels for this context and creates the four root nodes.
     * nodesBySerial stays empty, so getNode and setCurrentNode find nothing until rebuildTree
     * runs.
     */
    public CueSheet(Context context, String group) {
        this.context = context;
        this.group = group;
        labelAlbum = context.getString(R.string.label_album);
        labelArtist = context.getString(R.string.label_artist);
        labelSong = context.getString(R.string.label_song);
        labelAllAlbum = context.getString(R.string.label_all_album);
        this.albumRoot = new AlbumCategory(this);
        this.artistRoot = new ArtistCategory(this);
        this.songRoot = new SongListNode(this);
        this.playlistRoot = new SpecialCategoryNode(this);
    }

    /**
     * True only for a TaggedCategory with isFlagged set; every other node type gives false.
     */
    public static boolean isAllAlbum(CueTrack node) {
        return node instanceof TaggedCategory ? ((TaggedCategory) node).isFlagged : false;
    }

    /**
     * Returns the serial of the first album-type node, other than an all-albums node, whose items
     * include song mindex, loading each candidate along the way; with meta set, only per-artist
     * TaggedCategory nodes count. Map iteration order is unspecified, so when a song sits in both
     * an album node and an artist's album node, either may be returned. Returns 0 when nothing
     * matches.
     */
    public long findSongNode(long mindex, boolean meta) {
        for (Object obj : this.nodesBySerial.values()) {
            if (obj instanceof AlbumNode) {


                AlbumNode ace = (AlbumNode) obj;
                if (!(isAllAlbum(ace))) {
                    if (!meta || obj instanceof TaggedCategory) {


                        getNode(ace.id);

                        for (MusicInfo o : ace.items) {
                            if (o.fileSize == mindex) {
                                return ace.id;
                            }
                        }
                    }
                }
            }
        }
        return 0L;
    }


    /**
     * Builds a playable list for the current node: album-type nodes go through albumRoot and
     * AlbumCategory nodes through artistRoot. The four roots, any other type and a null current
     * node all yield null.
     */
    public MusicList createCurrentList() {
        CueTrack node = this.currentNode;


        if (node == this.playlistRoot || node == this.albumRoot || node == this.artistRoot || node == this.songRoot
                ) {
            return null;
        }
        if (node instanceof AlbumNode) {

            return this.albumRoot.buildList(node);
        }
        if (node instanceof AlbumCategory) {

            return this.artistRoot.buildList(node);
        }

        return null;
    }

    /**
     * Plain lookup by serial; unlike getNode it never loads items.
     */
    public CueTrack getNodeBySerial(long id) {

        return (CueTrack) this.nodesBySerial.get(Long.valueOf(id));
    }

    public CueTrack setCurrentNode(Long nodeId) {
        // A null serial means the top node at serial 0.
        if (nodeId == null) nodeId = Long.valueOf(0L);
        this.currentNode = getNode(nodeId.longValue());
        // Fall back to the root node when the requested one is unknown.
        if (this.currentNode == null) {
            this.currentNode = getNode(0L);
        }
        return this.currentNode;
    }

    /**
     * Requires a current node; that node's collect decides what is added to outSet.
     */
    public void applySelection(Set outSet) {
        this.currentNode.collect(outSet);
    }

    public CueTrack getCurrentNode() {
        return this.currentNode;
    }


    /**
     * Lookup with lazy item loading but no forced refresh; most callers in this class use this
     * entry point.
     */
    public CueTrack getNode(long pos) {
        String av = "getNode0 " + pos;


        return loadNode(pos, false);
    }

    public String getGroup() {
        return this.group;
    }

    /**
     * Replaces the current node with its parent and returns it; the current node must be non-null
     * first.
     */
    public CueTrack moveToParent() {
        return this.currentNode = this.currentNode.parent;
    }
}
