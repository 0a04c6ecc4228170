/*
 * Stores and reads track rows in the musicinfo table under three modes, told apart by the
 * NowPlayingSource ordinal kept in mi_mode: a single now-playing item, a now-playing list, and
 * named queue groups. Static helpers open their own MusicInfoDao, run one operation and call
 * endSession. Instance methods work on the database of a session that is already open and do not
 * end it. insertMusicInfo and readMusicInfo map MusicInfo fields to and from columns. Now-playing
 * rows are tied to a pmc_mcid value through playingmusiccat, queue rows are tied to categories
 * through musiccatxinfo, and each delete path clears the link rows of its mode along with the
 * musicinfo rows.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicInfoDao extends DbTransaction {
    MusicInfoDao(final Context context, final boolean readOnly, final boolean start) {
        super(context, readOnly, start);
    }

    /**
     * Opens its own session and returns the now-playing item, or null when no such row exists,
     * ending the session before returning.
     */
    public static MusicInfo loadNowPlayingItem(final Context context) {
        MusicInfoDao dao = new MusicInfoDao(context, false, false);

        MusicDbHelper.MusicInfoEx info = dao.getNowPlayingItem();
        dao.endSession(false);
        return info;
    }

    /**
     * Removes the now-playing item row and its playingmusiccat link, both selected by the
     * NOWPLAYINGITEM ordinal, so a later loadNowPlayingItem returns null.
     */
    public static void clearNowPlayingItem(final Context context) {
        MusicInfoDao dao = new MusicInfoDao(context, true, false);
        dao.database.delete(
                "musicinfo",
                "mi_mode=?",
                new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGITEM.ordinal())}
        );
        dao.database.delete(
                "playingmusiccat",
                "pmc_mimode=?",
                new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGITEM.ordinal())}
        );
        dao.endSession(false);
    }

    /**
     * Reads every row of one queue group, in mi_seq then mi_serial order, into a list of
     * MusicInfoEx built with updateTable set; an unknown group gives an empty list.
     */
    public static ArrayList loadQueueGroup(final Context context, final String groupName) {
        MusicInfoDao dao = new MusicInfoDao(context, false, true);
        ArrayList result = new ArrayList();

        Cursor cursor = dao.queryQueueGroup(groupName);
        result.ensureCapacity(cursor.getCount());
        while (cursor.moveToNext()) {
            result.add(dao.readMusicInfo(cursor, true));
        }

        // The cursor is closed before the session is ended.
        cursor.close();
        dao.endSession(false);
        return result;
    }

    /**
     * Inserts one musicinfo row for the given mode and returns the row ID from
     * SQLiteDatabase.insert, which the other methods use as mi_serial and which is -1 if the
     * insert fails. Queue rows always store -1 in mi_refmusicqueueid; other modes store
     * info.fileSize there, and readMusicInfo reads it back for those modes.
     */
    private long insertMusicInfo(final NowPlayingSource srcType, final MusicInfo info) {
        ContentValues cvs = new ContentValues();
        cvs.put("mi_mode", srcType.ordinal());
        cvs.put("mi_musicqueuegroup", info.rootName);
        cvs.put("mi_displayname", info.title);
        cvs.put("mi_filepath", info.filePath);
        cvs.put("mi_cuefilepath", info.directoryPath);
        cvs.put("mi_starttime", info.channelCount);
        cvs.put("mi_endTime", info.bitsPerSample);
        cvs.put("mi_musicsec", info.cueIndex);
        cvs.put("mi_refmusicqueueid",
                (srcType == NowPlayingSource.MUSICQUEUE) ? -1L : info.fileSize);
        cvs.put("mi_tagtitle", info.albumTitle);
        cvs.put("mi_tagartist", info.artistName);
        cvs.put("mi_tagalbum", info.genre);
        return database.insert("musicinfo", null, cvs);
    }

    /**
     * Deletes one row of the given mode and group together with its musiccatxinfo links; for the
     * two now-playing modes it also removes the playingmusiccat link keyed by mode and serial.
     */
    private void deleteMusicEntry(final int srcType, final String queueGroup, final long miSerial) {
        database.delete(
                "musicinfo",
                "mi_mode=? and mi_musicqueuegroup=? and mi_serial=?",
                new String[]{
                        Integer.toString(srcType),
                        queueGroup,
                        Long.toString(miSerial)
                }
        );
        database.delete(
                "musiccatxinfo",
                "mci_group=? and mci_miid=?",
                new String[]{
                        queueGroup, Long.toString(miSerial)
                }
        );
        if ((srcType == NowPlayingSource.NOWPLAYINGITEM.ordinal()) ||
                (srcType == NowPlayingSource.NOWPLAYINGLIST.ordinal())) {
            database.delete(
                    "playingmusiccat",
                    "pmc_mimode=? and pmc_miserial=?",
                    new String[]{
                            Integer.toString(srcType),
                            Long.toString(miSerial)
                    }
            );
        }
    }

    /**
     * For each path, removes every queue row in any group whose mi_filepath matches, with its link
     * rows, through deleteMusicEntry.
     */
    public void removeByFilePaths(Set<String> filePaths) {
        for (String filePath : filePaths) {
            int srcType = NowPlayingSource.MUSICQUEUE.ordinal();
            // Serial and group pairs are gathered first and deleted only after the cursor is
            // closed, so the query's rows are fully read before any of them are removed.
            List<Map.Entry<Long, String>> toRemove = new ArrayList<>();
            Cursor cursor = database.rawQuery(
                    "select mi_serial, mi_musicqueuegroup from musicinfo where mi_filepath=? and mi_mode=?",
                    new String[]{
                            filePath, Integer.toString(srcType)
                    }
            );
            while(cursor.moveToNext()) {
                toRemove.add(
                        new AbstractMap.SimpleEntry<>(
                                cursor.getLong(0),
                                cursor.getString(1)
                        )
                );
            }
            cursor.close();

            for(Map.Entry<Long, String> entry : toRemove) {
                deleteMusicEntry(srcType, entry.getValue(), entry.getKey());
            }
        }
    }

    /**
     * Deletes one now-playing list row and its playingmusiccat link; because srcType is fixed to
     * NOWPLAYINGLIST, the link delete always runs.
     */
    public void removeFromNowPlayingList(final long miSerial) {
        int srcType = NowPlayingSource.NOWPLAYINGLIST.ordinal();
        database.delete(
                "musicinfo",
                "mi_mode=? and mi_serial=?",
                new String[]{
                        Integer.toString(srcType),
                        Long.toString(miSerial)
                }
        );
        if ((srcType == NowPlayingSource.NOWPLAYINGITEM.ordinal()) ||
                (srcType == NowPlayingSource.NOWPLAYINGLIST.ordinal())) {
            database.delete(
                    "playingmusiccat",
                    "pmc_mimode=? and pmc_miserial=?",
                    new String[]{
                            Integer.toString(srcType),
                            Long.toString(miSerial)
                    }
            );
        }
    }

    /**
     * Adds a row to the queue group named by info.rootName and returns its serial; mi_seq is not
     * written here, and updateQueueSequence sets it.
     */
    public long addToQueue(final MusicInfo info) {
        return insertMusicInfo(NowPlayingSource.MUSICQUEUE, info);
    }

    /**
     * Builds a MusicInfoEx from the current cursor row, then adjusts fields according to the row's
     * mode. The cursor must include the musicinfo columns, and mi_seq is read only for queue and
     * list rows.
     */
    public MusicDbHelper.MusicInfoEx readMusicInfo(final Cursor cursor, final boolean updateTable) {
        MusicDbHelper.MusicInfoEx info =
                new MusicDbHelper.MusicInfoEx(
                        cursor.getLong(cursor.getColumnIndex("mi_serial")),
                        cursor.getString(cursor.getColumnIndex("mi_displayname")),
                        cursor.getString(cursor.getColumnIndex("mi_filepath")),
                        cursor.getString(cursor.getColumnIndex("mi_cuefilepath")),
                        cursor.getInt(cursor.getColumnIndex("mi_starttime")),
                        cursor.getInt(cursor.getColumnIndex("mi_endTime")),
                        cursor.getString(cursor.getColumnIndex("mi_musicqueuegroup")),
                        cursor.getLong(cursor.getColumnIndex("mi_serial")),
                        cursor.getInt(cursor.getColumnIndex("mi_musicsec")),
                        cursor.getString(cursor.getColumnIndex("mi_tagtitle")),
                        cursor.getString(cursor.getColumnIndex("mi_tagartist")),
                        cursor.getString(cursor.getColumnIndex("mi_tagalbum")),
                        updateTable
                );
        // pmc_mcid is only present when the query joins playingmusiccat
        try {
            // getColumnIndexOrThrow throws when the column is absent, and the catch turns that
            // into a modifiedTime of 0.
            info.modifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow("pmc_mcid"));
        } catch (Exception e) {
            info.modifiedTime = 0;
        }

        int srcType = cursor.getInt(cursor.getColumnIndex("mi_mode"));
        if (srcType == NowPlayingSource.NOWPLAYINGLIST.ordinal()) {
            // For list rows, the value held in fileSize is copied to addedTime before fileSize is
            // overwritten below; updateNowPlayingSequence matches that value against mi_serial.
            info.addedTime = info.fileSize;
        }
        // fileSize ends as -1 when rootName is empty. Otherwise queue rows keep the value the
        // constructor gave it, and other modes take mi_refmusicqueueid: for example, a now-playing
        // item with a non-empty group and mi_refmusicqueueid 42 ends with fileSize 42.
        long refId = info.rootName.isEmpty() ? -1L :
                ((srcType == NowPlayingSource.MUSICQUEUE.ordinal()) ?
                        info.fileSize : cursor.getLong(cursor.getColumnIndex("mi_refmusicqueueid")));
        info.fileSize = refId;
        if ((srcType == NowPlayingSource.MUSICQUEUE.ordinal()) ||
                (srcType == NowPlayingSource.NOWPLAYINGLIST.ordinal())) {
            info.trackIndex = cursor.getInt(cursor.getColumnIndex("mi_seq"));
        }

        return info;
    }

    /**
     * Sets the sort position of one list row, found by info.addedTime, which readMusicInfo fills
     * for rows whose mi_mode is NOWPLAYINGLIST.
     */
    public void updateNowPlayingSequence(final MusicInfo info, final int seq) {
        database.execSQL(
                "update musicinfo set mi_seq = ? where mi_mode = ? and mi_serial = ?",
                new String[] {
                        String.valueOf(seq),
                        String.valueOf(NowPlayingSource.NOWPLAYINGLIST.ordinal()),
                        String.valueOf(info.addedTime)
                }
        );
    }

    /**
     * Sets the sort position of one queue row, found by info.fileSize, which readMusicInfo leaves
     * unchanged for queue rows with a non-empty group and sets to -1 otherwise.
     */
    public void updateQueueSequence(final MusicInfo info, final int seq) {
        database.execSQL(
                "update musicinfo set mi_seq = ? where mi_mode = ? and mi_serial = ?",
                new String[] {
                        String.valueOf(seq),
                        String.valueOf(NowPlayingSource.MUSICQUEUE.ordinal()),
                        String.valueOf(info.fileSize)
                }
        );
    }

    /**
     * Empties the now-playing list and all its playingmusiccat links; the now-playing item is left
     * untouched.
     */
    public void clearNowPlayingList() {
        database.delete(
                "musicinfo",
                "mi_mode=?",
                new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGLIST.ordinal())}
        );
        database.delete(
                "playingmusiccat",
                "pmc_mimode=?",
                new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGLIST.ordinal())}
        );
    }

    /**
     * Removes the group's queue rows, its musiccategory rows and its musiccatxinfo links; the
     * category and link deletes match on group alone, without a mode check.
     */
    public void clearQueueGroup(final String queueGroup) {
        database.delete(
                "musicinfo",
                "mi_mode=? and mi_musicqueuegroup=?",
                new String[]{
                        Integer.toString(NowPlayingSource.MUSICQUEUE.ordinal()),
                        queueGroup
                }
        );

        database.delete(
                "musiccategory",
                "mc_group=?",
                new String[]{queueGroup}
        );

        database.delete(
                "musiccatxinfo",
                "mci_group=?",
                new String[]{queueGroup}
        );
    }

    /**
     * Each serial goes through deleteMusicEntry with the queue mode, so its link rows are removed
     * too; an empty list changes nothing.
     */
    public void removeFromQueueGroup(final String queueGroup, final List<Long> miSerials) {
        for(long miSerial : miSerials) {
            deleteMusicEntry(NowPlayingSource.MUSICQUEUE.ordinal(), queueGroup, miSerial);
        }
    }

    /**
     * Inserts a list row, then a playingmusiccat row tying its serial to info.modifiedTime, which
     * readMusicInfo later reads back as pmc_mcid through the join in queryNowPlayingList.
     */
    public long addToNowPlayingList(MusicInfo info) {
        long miSerial = insertMusicInfo(NowPlayingSource.NOWPLAYINGLIST, info);
        ContentValues cvs = new ContentValues();
        cvs.put("pmc_mimode", NowPlayingSource.NOWPLAYINGLIST.ordinal());
        cvs.put("pmc_miserial", miSerial);
        cvs.put("pmc_mcid", info.modifiedTime);
        database.insert("playingmusiccat", null, cvs);

        return miSerial;
    }

    /**
     * Returns an open cursor that the caller must close; rows are ordered by mi_seq, with
     * mi_serial breaking ties.
     */
    public Cursor queryQueueGroup(final String queueGroup) {
        return database.rawQuery(
                "select * from musicinfo where mi_mode=? and mi_musicqueuegroup=? order by mi_seq, mi_serial",
                new String[]{
                    Integer.toString(NowPlayingSource.MUSICQUEUE.ordinal()),
                    queueGroup
                }
        );
    }

    /**
     * Counts the rows in one queue group using a session of its own, and returns 0 if the query
     * yields no row.
     */
    public static int countMusicQueueGroup(final Context context, final String queueGroup) {
        int result = 0;
        MusicInfoDao dao = new MusicInfoDao(context, false, false);

        Cursor cursor =  dao.database.rawQuery(
                "select count(*) from musicinfo where mi_mode=? and mi_musicqueuegroup=?",
                new String[]{
                        Integer.toString(NowPlayingSource.MUSICQUEUE.ordinal()),
                        queueGroup
                }
        );
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        dao.endSession(false);

        return result;
    }

    /**
     * The left outer join keeps the item even when it has no playingmusiccat row, in which case
     * the pmc columns are null. Only the first matching row is read, and null is returned when
     * there is none.
     */
    public MusicDbHelper.MusicInfoEx getNowPlayingItem() {
        MusicDbHelper.MusicInfoEx result = null;

        Cursor cursor = database.rawQuery(
                "select * from musicinfo left outer join playingmusiccat on pmc_miserial = mi_serial where mi_mode=?",
                new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGITEM.ordinal())}
        );
        if (cursor.moveToFirst()) {
            result = readMusicInfo(cursor, false);
        }
        cursor.close();

        return result;
    }

    /**
     * Returns an open cursor over the list rows joined with their links, in mi_seq then mi_serial
     * order; readMusicInfo turns each row into a MusicInfoEx, and the caller must close the
     * cursor.
     */
    public Cursor queryNowPlayingList() {
        return database.rawQuery(
                "select * from musicinfo left outer join playingmusiccat on pmc_miserial = mi_serial where mi_mode=? order by mi_seq, mi_serial",
                new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGLIST.ordinal())}
        );
    }

    /**
     * Reuses the existing now-playing item row when there is one, overwriting its columns and
     * keeping its rowId as the serial; otherwise it inserts a new row. The playingmusiccat row for
     * the mode is then updated or inserted the same way, pointing at that serial with
     * info.modifiedTime.
     */
    public void saveNowPlayingItem(final MusicInfo info) {
        long miSerial;

        MusicDbHelper.MusicInfoEx nowPlayingItem = getNowPlayingItem();
        if (nowPlayingItem != null) {
            ContentValues cvs = new ContentValues();
            cvs.put("mi_mode", NowPlayingSource.NOWPLAYINGITEM.ordinal());
            cvs.put("mi_musicqueuegroup", info.rootName);
            cvs.put("mi_displayname", info.title);
            cvs.put("mi_filepath", info.filePath);
            cvs.put("mi_cuefilepath", info.directoryPath);
            cvs.put("mi_starttime", info.channelCount);
            cvs.put("mi_endTime", info.bitsPerSample);
            cvs.put("mi_refmusicqueueid", info.fileSize);
            cvs.put("mi_musicsec", info.cueIndex);
            cvs.put("mi_tagtitle", info.albumTitle);
            cvs.put("mi_tagartist", info.artistName);
            cvs.put("mi_tagalbum", info.genre);
            // The update matches on mode alone, so every row with the now-playing item mode gets
            // the new values.
            database.update(
                    "musicinfo",
                    cvs,
                    "mi_mode=?",
                    new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGITEM.ordinal())}
            );
            miSerial = nowPlayingItem.rowId;
        } else {
            miSerial = insertMusicInfo(NowPlayingSource.NOWPLAYINGITEM, info);
        }

        // This query only checks whether a link row exists; pmc_serial itself is never read.
        Cursor cursor = database.rawQuery(
                "select pmc_serial from playingmusiccat where pmc_mimode=?",
                new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGITEM.ordinal())}
        );
        ContentValues cvs = new ContentValues();
        cvs.put("pmc_mimode", NowPlayingSource.NOWPLAYINGITEM.ordinal());
        cvs.put("pmc_miserial", miSerial);
        cvs.put("pmc_mcid", info.modifiedTime);
        if (cursor.moveToNext()) {
            database.update(
                    "playingmusiccat",
                    cvs,
                    "pmc_mimode=?",
                    new String[]{Integer.toString(NowPlayingSource.NOWPLAYINGITEM.ordinal())}
            );
        } else {
            database.insert("playingmusiccat", null, cvs);
        }

        cursor.close();
    }
}
