/*
 * Supplies search-box suggestions for the player. An empty query returns the saved recent queries
 * with an added flags column and a trailing clear-history row. A non-empty query fills a
 * MatrixCursor from, in this order, the list currently shown in MainActivityV2 (read according to
 * its adapter type), the MediaStore audio table, and a recursive folder scan. query sets the
 * shared fields (cursor, lowercase query text, activity, start time, row counter) before calling
 * searchMediaStore, scanFolder and addSuggestion, which all read them, and the loops poll
 * isSearchStopped so that a slow or outdated search ends early.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentResolver;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    /**
     * Result of the current non-empty query; it is recreated by each query and appended to only
     * through addSuggestion.
     */
    private MatrixCursor suggestionCursor;
    private String queryText;
    private MainActivityV2 activity;
    /**
     * Uptime in milliseconds when the current query began; isSearchStopped measures its time
     * limits from here.
     */
    private long queryStartTime = 0;
    /**
     * Value for the _id column, reset to 0 per query and incremented for each added row.
     */
    private int rowId;

    /**
     * The authority must match the provider's declaration; DATABASE_MODE_QUERIES stores only the
     * query text in the history.
     */
    public MySuggestionProvider() {
        // 设置数据库类型
        setupSuggestions("com.pelreren.simlosslessplay.MySuggestionProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }

    /**
     * Adds each entry passing MainActivityV2.dirFilter as a suggestion that shows its location,
     * then recurses into subdirectories. Any directory whose canonical path equals currentPath is
     * skipped at every depth, because that folder was already searched from the current list. The
     * 1500 ms check ends the whole level, and an error in one subdirectory is printed while the
     * rest continue.
     */
    private void scanFolder(File folder, String currentPath) {
        try {
            File[] fileEntries = folder.listFiles(MainActivityV2.dirFilter);
            if (fileEntries != null && fileEntries.length > 0) {
                Arrays.sort(fileEntries, MainActivityV2.reverseNameComparator);
                for (File file : fileEntries) {
                    if (isSearchStopped(1500)) return;
                    addSuggestion(new MusicInfo(file.getName(), file.getPath(), true), true, -1);
                    if (file.isDirectory()) {
                        try {
                            String cp0 = file.getCanonicalPath();
                            if (currentPath == null || !cp0.equals(currentPath))
                                scanFolder(file, currentPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selectionArgs[0].length() == 0) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            try {
                // The names must follow the column order of the cursor from super.query, with
                // suggest_flags appended as the last column.
                String[] names = new String[]{
                        "suggest_format",
                        "suggest_icon_1",
                        "suggest_text_1",
                        "suggest_intent_query",
                        "_id",
                        "suggest_flags"
                };
                MatrixCursor mc = new MatrixCursor(names);
                while (cursor.moveToNext()) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < cursor.getColumnCount(); ++i) {
                        if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                            list.add(cursor.getLong(i));
                        } else {
                            list.add(cursor.getString(i));
                        }
                    }
                    // Each history row gets suggest_flags 1; the clear-history row below gets 0
                    // and is added only when there is some history.
                    list.add(1);
                    Object[] values = new Object[list.size()];
                    list.toArray(values);
                    mc.addRow(values);
                }
                if (mc.getCount() > 0) {
                    mc.addRow(new Object[]{
                            0,
                            null,
                            getContext().getString(R.string.clear_search_history),
                            null,
                            null,
                            0
                    });
                }
                // If copying fails before this point, the history cursor is returned unchanged,
                // without the flags or the clear row.
                cursor.close();
                cursor = mc;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cursor;
        }
        queryStartTime = SystemClock.uptimeMillis();
        // Lowercased with Locale.US so the contains checks in addSuggestion behave the same under
        // every device locale.
        queryText = selectionArgs[0].toLowerCase(Locale.US);
        activity = SimPlayApp.getMainActivity();
        rowId = 0;
        String queryMessage = "SearchableActivity MySuggestionProvider query " + queryText;
        // Keys are storage volume root paths, used below for prefix and equality tests; volumes
        // whose value is null are not scanned at the end.
        LinkedHashMap<String, String> mds = activity.getStorageVolumes();
        // This column order must match the row arrays built in addSuggestion;
        // suggest_intent_extra_data carries the encoded file details.
        suggestionCursor = new MatrixCursor(new String[]{
                "_id",
                "suggest_text_1",
                "suggest_text_2",
                "suggest_icon_1",
                "suggest_intent_extra_data",
                "suggest_intent_query"
        });
        // At most one mode is chosen from the current adapter: GroupListAdapter means folder mode
        // and BasicListAdapter means playlist mode. A MusicQueue source means queue mode for group
        // "", or sources mode for "NOWPLAYING_PLAYLIST", which still uses the plain-list branch
        // but passes each index as the track number.
        boolean sources = false, playlist = false, isfolder = false, isqueue = false;
        FileListAdapter2 source = activity.currentAdapter();
        String currentPath = "";
        if (source != null) {
            ArrayList<MusicInfo> files = activity.currentSource();
            if (source instanceof GroupListAdapter) isfolder = true;
            else if (source instanceof BasicListAdapter) playlist = true;
            else if (files instanceof MusicQueue) {
                MusicQueue queue = (MusicQueue) files;
                if (queue.getCurrentGroup().equals("")) isqueue = true;
                else if (queue.getCurrentGroup().equals("NOWPLAYING_PLAYLIST")) sources = true;
            }
            // Searches both the current node's built list and the sheet's current list. An entry
            // with no genre but a positive modifiedTime takes its genre from the text of the node
            // with that serial, and its artist from the node's groupKey for a TaggedCategory. The
            // entry is cloned first so the lists the activity holds keep their own fields.
            if (isfolder) {
                CueSheet cueSheet = activity.getQueueItem();
                ArrayList<MusicInfo> list = cueSheet.getCurrentNode().buildList();
                if (list != null) {
                    for (MusicInfo file : list) {
                        if (isSearchStopped(3000)) break;
                        if (file.genre == null && file.modifiedTime > 0) {
                            CueTrack entry = cueSheet.getNodeBySerial(file.modifiedTime);
                            if (entry != null) {
                                String genre = entry.text;
                                String gp = "";
                                if (entry instanceof TaggedCategory)
                                    gp = ((TaggedCategory) entry).groupKey;
                                file = file.clone();
                                file.genre = genre;
                                file.artistName = gp;
                            }
                        }
                        addSuggestion(file, false, -1);
                    }
                }
                list = cueSheet.createCurrentList();
                if (list != null) {
                    for (MusicInfo file : list) {
                        if (isSearchStopped(3000)) break;
                        if (file.genre == null && file.modifiedTime > 0) {
                            CueTrack entry = cueSheet.getNodeBySerial(file.modifiedTime);
                            if (entry != null) {
                                String genre = entry.text;
                                String gp = "";
                                if (entry instanceof TaggedCategory)
                                    gp = ((TaggedCategory) entry).groupKey;
                                file = file.clone();
                                file.genre = genre;
                                file.artistName = gp;
                            }
                        }
                        addSuggestion(file, false, -1);
                    }
                }
            } else if (playlist) {
                // Genre and group key are read once from the current node and applied to each
                // entry lacking a genre, whatever its modifiedTime.
                CueSheet cueSheet = activity.getQueueItem();
                CueTrack entry = cueSheet.getCurrentNode();
                String genre = entry.text;
                String gp = "";
                if (entry instanceof TaggedCategory)
                    gp = ((TaggedCategory) entry).groupKey;
                for (int i = 0; i < files.size(); ++i) {
                    if (isSearchStopped(3000)) break;

                    MusicInfo file = files.get(i);
                    if (file.genre == null) {
                        file = file.clone();
                        file.genre = genre;
                        file.artistName = gp;
                    }
                    addSuggestion(file, false, -1);
                }
                ArrayList<MusicInfo> list = cueSheet.createCurrentList();
                if (list != null) {
                    for (MusicInfo file : list) {
                        if (isSearchStopped(3000)) break;
                        if (file.genre == null && file.modifiedTime > 0) {
                            entry = cueSheet.getNodeBySerial(file.modifiedTime);
                            if (entry != null) {
                                genre = entry.text;
                                gp = "";
                                if (entry instanceof TaggedCategory)
                                    gp = ((TaggedCategory) entry).groupKey;
                                file = file.clone();
                                file.genre = genre;
                                file.artistName = gp;
                            }
                        }
                        addSuggestion(file, false, -1);
                    }
                }
            } else if (isqueue) {
                List<String> groups = activity.getQueueSource().getGroupNames();
                String groupsMessage = "mysuggest g " + groups.size();
                // Each group's rows are read from the database; nopath makes the second line show
                // the location, which is the group title when rootName is set.
                MusicInfoDao songDb = new MusicInfoDao(activity, false, true);
                for (String name : groups) {
                    if (isSearchStopped(3000)) break;
                    Cursor cursor1 = songDb.queryQueueGroup(name);
                    while (!isSearchStopped(3000) && cursor1.moveToNext()) {
                        MusicInfo info1 = songDb.readMusicInfo(cursor1, true);
                        addSuggestion(info1, true, -1);
                    }
                    cursor1.close();
                }
                // A transaction left open by MusicInfoDao is committed and ended before the reader
                // is released.
                if (songDb.inTransaction) {
                    songDb.database.setTransactionSuccessful();
                    songDb.database.endTransaction();
                }
                MusicDbHelper.release();
            } else {
                String filesMessage = "mysuggest f " + files.size();
                for (int i = 0; i < files.size(); ++i) {
                    if (isSearchStopped(3000)) break;
                    addSuggestion(files.get(i), false, sources ? i : -1);
                }
            }
            searchMediaStore();
            // In a non-flat folder view, top-level directory entries of the listing are scanned
            // recursively when their canonical path lies under a storage volume root.
            if (files instanceof FolderAdapter && MainActivityV2.getViewMode() != FolderViewMode.Flat) {
                for (MusicInfo file : files) {
                    File fp = new File(file.filePath);
                    if (!file.hasDirectoryPath() && fp.isDirectory()) {
                        for (Map.Entry<String, String> entry : mds.entrySet()) {
                            try {
                                if (fp.getCanonicalPath().startsWith(entry.getKey())) {
                                    scanFolder(fp, null);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The folder being browsed, canonicalized where possible, is skipped by the volume
                // scan below; in other modes currentPath stays "".
                currentPath = activity.getFolderSource().getCurrentPath();
                File fp = new File(currentPath);
                try {
                    currentPath = fp.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            searchMediaStore();
        }
        String currentPathMessage = "SearchableActivity MySuggestionProvider query currpath " + currentPath;
        // Flat view scans the folder behind each MusicInfoxFile with a 1500 ms limit. Other views
        // scan each volume root that has a non-null value and is not the current folder, passing
        // currentPath so that the recursion skips that folder as well.
        if (MainActivityV2.getViewMode() == FolderViewMode.Flat) {
            List<MusicInfo> songlist = activity.getSongList();
            if (songlist != null) {
                for (MusicInfo file : songlist) {
                    if (isSearchStopped(1500)) break;
                    if (file instanceof MusicDbHelper.MusicInfoxFile)
                        scanFolder(((MusicDbHelper.MusicInfoxFile) file).file, null);
                }
            }
        } else {
            for (Map.Entry<String, String> entry : mds.entrySet()) {
                if (entry.getValue() != null && !currentPath.equals(entry.getKey())) {
                    scanFolder(new File(entry.getKey()), currentPath);
                }
            }
        }
        return suggestionCursor;
    }

    /**
     * Matches the query anywhere in the display name, artist or album with SQL LIKE, e.g. "love"
     * becomes "%love%", sorted by title_key. A row is kept only when AudioDecoder knows the
     * extension and the path is a regular file. The MediaStore album is stored in genre, so the
     * second line reads "artist - album".
     */
    private void searchMediaStore() {
        String newencoded = "%" + queryText.trim() + "%";
        ContentResolver cr = activity.getContentResolver();
        Cursor cur = cr.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_display_name", "_data", "title", "artist", "album"},
                "_display_name like ? or artist like ? or album like ? ",
                new String[]{newencoded, newencoded, newencoded}, "title_key");
        while (cur.moveToNext() && !isSearchStopped(3000)) {
            String path = cur.getString(cur.getColumnIndex("_data"));
            if (AudioDecoder.codecForExtension(path) != null) {
                String title = cur.getString(cur.getColumnIndex("_display_name"));
                MusicInfo file = new MusicInfo(title, path, true);
                if (file.isRegularFile()) {
                    file.albumTitle = cur.getString(cur.getColumnIndex("title"));
                    file.artistName = cur.getString(cur.getColumnIndex("artist"));
                    file.genre = cur.getString(cur.getColumnIndex("album"));
                    addSuggestion(file, false, -1);
                }
            }
        }
        cur.close();
    }

    /**
     * Keeps the file when its title, artist or genre contains the lowercase query; e.g. "blue"
     * keeps the title "Kind of Blue". The title must be non-null.
     */
    private void addSuggestion(MusicInfo file, boolean nopath, int trackno) {
        if (!file.title.toLowerCase(Locale.US).contains(queryText)) {
            if (file.artistName == null || !file.artistName.toLowerCase(Locale.US).contains(queryText)) {
                if (file.genre == null || !file.genre.toLowerCase(Locale.US).contains(queryText))
                    return;
            }
        }
        MusicQueue queue = activity.getQueueSource();
        // Files without a rootName show their directory path, or else their file path; otherwise
        // the queue's group title is shown.
        String location = file.rootName.isEmpty() ? (file.hasDirectoryPath()
                ? file.directoryPath : file.filePath)
                : queue.getGroupTitle(file.rootName);
        // "file_path\/directory_path\/track_no\/channels\/bitsPerSample"
        String extraData = file.filePath + "\\/"
                + (file.directoryPath == null ? "" : file.directoryPath) + "\\/" +
                trackno + "\\/" + file.channelCount + "\\/" + file.bitsPerSample;
        // The fields are joined by a backslash followed by a slash: "/m/a.flac" with no directory,
        // track -1, 2 channels and 16 bits gives "/m/a.flac\/\/-1\/2\/16"; a rootName appends
        // root, size and modified time.
        if (!file.rootName.isEmpty())
            extraData += "\\/" + file.rootName + "\\/" + file.fileSize + "\\/" + file.modifiedTime;
        // The second line is the location when nopath is set, otherwise "artist - genre" with
        // missing parts left blank, or "" if both are null. The icon is a folder, a cue sheet or
        // an audio track, or 0 for none.
        suggestionCursor.addRow(new Object[]{
                rowId++,
                file.title,
                nopath ? location :
                        ((file.artistName == null &&
                                file.genre == null) ? "" :
                                (String.format("%s - %s",
                                        file.artistName == null ? "" : file.artistName,
                                        file.genre == null ? "" : file.genre))),
                file.isDirectoryPath() ? R.drawable.ic_folder : MainActivityV2.isCueFile(new File(file.filePath)) ? R.drawable.ic_cuefile : file.isRegularFile() ? R.drawable.ic_audiotrack : 0,
                extraData,
                file.title
        });
    }

    /**
     * A search stops once its time budget has passed, when SearchableActivity is active, or when
     * the activity's search keyword no longer equals this query ignoring case.
     */
    private boolean isSearchStopped(long maxTime) {
        if (SystemClock.uptimeMillis() - queryStartTime > maxTime) return true;
        if (SimPlayApp.isActivityActive(SearchableActivity.class)) return true;
        int sdkInt = Build.VERSION.SDK_INT;
        return !queryText.equalsIgnoreCase(activity.getSearchKeyword());
    }
}
