/*
 * Background job with two modes, chosen by the constructor. One mode runs a FileOperations rename,
 * paste or delete alongside a FileScanner. The other expands the marked entries of a list adapter,
 * along with folders and cue sheets, into a flat track list. That list is then written to a
 * MusicQueue playlist on the worker thread, handed to the PlayerService in onPostExecute, or, in
 * folderMode, stored as one folderflat row per folder holding audio. Collaborators sit behind weak
 * references that checkRefs re-reads in each phase. The no-argument cancel raises a flag that the
 * scan and insert loops poll.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PlaybackTask extends AsyncTask {
    /**
     * Set only by attachActivity; while it is unset, checkRefs leaves activity null.
     */
    private WeakReference activityRef;
    /**
     * Kept as a direct reference, not through a WeakReference. When it is non-null, gathered
     * tracks go to the player in onPostExecute; otherwise they go to musicQueue in the background.
     */
    private PlayerService service;
    /**
     * Passed to MusicQueue.addSongs together with playNow and flag.
     */
    private boolean append;
    private boolean flag;
    private FileListAdapter2 listTask;
    /**
     * With a service, true replaces the queue and starts playback from index 0, and false appends.
     */
    private boolean playNow;
    private MusicList queueProvider;
    private MusicQueue musicQueue;
    /**
     * Switches gathering from tracks to one entry per folder that holds filtered files, written to
     * the folderflat table.
     */
    private boolean folderMode;
    /**
     * Built by doInBackground and read again by onPostExecute on the UI thread.
     */
    private LinkedList<MusicInfo> resultList;
    /**
     * One-slot array handed to the track loaders so that a decoder they leave in slot 0 can be
     * shared across files; it is reset once after gathering ends.
     */
    private AudioDecoder[] decoders;
    private boolean cancelled;
    private String playlistName;
    /**
     * Number of folders found in folderMode, or the song count reported by addSongs; the queue
     * branch of onPostExecute refreshes views only when it is positive.
     */
    private int count;
    private MainActivityV2 activity;
    private WeakReference listRef;
    private WeakReference providerRef;
    private WeakReference queueRef;
    private WeakReference fileOpsRef;
    private FileOperations fileOps;
    private MusicInfo musicInfo;
    /**
     * Created only in the file-operation branch; cancel stops its scan if it exists.
     */
    private FileScanner metaReader;
    /**
     * Set by a delete; makes onPostExecute do a full list refresh.
     */
    private boolean reloadRequired;
    /**
     * Set by a rename; shortens the scan wait and skips the list reload.
     */
    private boolean renamed;

    /**
     * File-operation mode. Only fileOpsRef is set here (activityRef comes later through
     * attachActivity), so checkRefs checks just those two and doInBackground takes the
     * FileOperations branch.
     */
    public PlaybackTask(FileOperations fileOperations) {
        cancelled = false;
        playlistName = null;
        count = 0;
        resultList = null;
        fileOpsRef = new WeakReference<FileOperations>(fileOperations);
    }

    /**
     * musicInfo is the entry that gets deleted when execute receives a null clipboard parameter.
     */
    public PlaybackTask(FileOperations fileOperations, MusicInfo song) {
        this(fileOperations);
        musicInfo = song;
    }

    public PlaybackTask(FileListAdapter2 listTask, MusicList queueProvider,
                        MusicQueue musicQueue, PlayerService playerService, boolean playNow, boolean append,
                        boolean folderMode) {
        // Same as the full constructor with flag false.
        this(listTask, queueProvider, musicQueue, playerService, playNow, append, folderMode, false);
    }

    /**
     * Gathering mode. musicQueue and playerService may be null; with both null, doInBackground
     * gathers tracks but builds no message.
     */
    public PlaybackTask(FileListAdapter2 listTask, MusicList queueProvider,
                        MusicQueue musicQueue, PlayerService playerService, boolean playNow, boolean append,
                        boolean folderMode, boolean flag) {
        cancelled = false;
        playlistName = null;
        count = 0;
        resultList = null;
        listRef = new WeakReference<FileListAdapter2>(listTask);
        providerRef = new WeakReference<MusicList>(queueProvider);
        // Without a queue, queueRef stays null and checkRefs skips it.
        if (musicQueue != null) {
            queueRef = new WeakReference<MusicQueue>(musicQueue);
        }
        if (playerService != null) {
            service = (PlayerService) new WeakReference<PlayerService>(playerService).get();
        }
        this.playNow = playNow;
        this.append = append;
        this.folderMode = folderMode;
        this.flag = flag;
    }

    /**
     * Recursively appends a readable folder's contents to items, in reverseNameComparator order.
     * Plain files become simple entries. Playable files and cue sheets expand into tracks, and
     * their audio paths are recorded lowercased with Locale.US, so case folding does not depend on
     * the device locale. Pending entries pass through removeDuplicates before the first
     * subdirectory is descended and again at the end, so files listed before that subdirectory
     * come ahead of its contents.
     */
    private void addFolderContents(File folder, LinkedList items) {
        if (!folder.canRead()) {
            return;
        }
        LinkedList pending = new LinkedList<MusicInfo>();
        HashSet<String> paths = new HashSet<String>();
        File[] children = folder.listFiles(MainActivityV2.audioFilter);
        if (children != null && children.length > 0) {
            Arrays.sort(children, MainActivityV2.reverseNameComparator);
            for (File child : children) {
                if (cancelled) {
                    break;
                }
                if (child.isDirectory()) {
                    if (pending != null) {
                        removeDuplicates(pending, paths);
                        items.addAll(pending);
                        // Nulling pending keeps the final flush from appending these entries a
                        // second time.
                        pending = null;
                    }
                    addFolderContents(child, items);
                } else {
                    List tracks = null;
                    if (activity.isPlayableFile(child, true, false)) {
                        tracks = activity.loadTracksForFile(child, decoders, true, false);
                    }
                    // A file that yields no tracks and is not a cue sheet is listed as a plain
                    // entry. Cue sheets fall through to MusicInfo.loadTracks.
                    if (tracks == null && !MainActivityV2.isCueFile(child)) {
                        MusicInfo info = new MusicInfo(child.getName(), child.getPath(), true);
                        pending.add(info);
                    } else {
                        if (tracks == null) {
                            tracks = MusicInfo.loadTracks(child, new CueEncoding[]{null},
                                    activity.getPrefs(), activity.getCuePrefs());
                        }
                        if (tracks != null && tracks.size() > 0) {
                            Iterator iter = tracks.iterator();
                            while (iter.hasNext()) {
                                MusicInfo track = (MusicInfo) iter.next();
                                // Tracks whose referenced audio file fails isAudioFile are
                                // dropped.
                                if (MainActivityV2.isAudioFile(new File(track.filePath))) {
                                    pending.add(track);
                                    paths.add(track.filePath.toLowerCase(Locale.US));
                                }
                            }
                        }
                    }
                }
            }
        }
        if (pending != null) {
            removeDuplicates(pending, paths);
            items.addAll(pending);
        }
    }

    /**
     * For each path in paths, removes the first entry in list order whose lowercased path matches
     * and that is neither a directory path nor a cue sheet, then forgets that path so later
     * entries with it stay. Example: pending [x.flac plain, track 1 of x.flac, track 2 of x.flac]
     * with paths {x.flac} loses only the plain entry. Stops early when cancelled.
     */
    private void removeDuplicates(LinkedList items, HashSet paths) {
        Iterator iter = items.iterator();
        while (!cancelled && iter.hasNext()) {
            MusicInfo info = (MusicInfo) iter.next();
            if (!info.hasDirectoryPath()) {
                File f = new File(info.filePath);
                if (!MainActivityV2.isCueFile(f)) {
                    String path = info.filePath.toLowerCase(Locale.US);
                    if (paths.contains(path)) {
                        iter.remove();
                        paths.remove(path);
                    }
                }
            }
        }
    }

    /**
     * Turns each weak reference that was set into a strong field, and returns false as soon as one
     * referent has been collected. Fields checked before that point are already updated; later
     * ones keep their old values. References that were never set are skipped.
     */
    private boolean checkRefs() {
        if (listRef != null) {
            listTask = (FileListAdapter2) listRef.get();
            if (listTask == null) {
                return false;
            }
        }
        if (providerRef != null) {
            queueProvider = (MusicList) providerRef.get();
            if (queueProvider == null) {
                return false;
            }
        }
        if (queueRef != null) {
            musicQueue = (MusicQueue) queueRef.get();
            if (musicQueue == null) {
                return false;
            }
        }
        if (activityRef != null) {
            activity = (MainActivityV2) activityRef.get();
            if (activity == null) {
                return false;
            }
        }
        if (fileOpsRef != null) {
            fileOps = (FileOperations) fileOpsRef.get();
            if (fileOps == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * This overload is distinct from AsyncTask.cancel(boolean). It raises the cancelled flag and
     * tells the helpers to stop, so the task still finishes and onPostExecute runs and reads the
     * flag.
     */
    public void cancel() {
        cancelled = true;
        if (fileOps != null) {
            fileOps.cancel();
        }
        // Without a service, the queue is marked stopped; doInBackground clears that mark before
        // gathering.
        if (service == null && musicQueue != null) {
            musicQueue.setStopped(true);
        }
        if (metaReader != null) {
            metaReader.cancelScan();
        }
    }

    /**
     * Call before execute. Otherwise activity stays null and onPostExecute returns without
     * touching the UI.
     */
    public void attachActivity(MainActivityV2 activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // When a referent is gone the task returns no message, and resultList stays null.
        if (!checkRefs()) {
            MainActivityV2.scanTask = null;
            return null;
        }
        String message = null;
        // fileOps stays null in gathering mode because only the file-operation constructor sets
        // fileOpsRef.
        if (fileOps == null) {
            if (service == null && musicQueue != null) {
                musicQueue.setStopped(false);
            }
            // params[0] is the target playlist name handed to MusicQueue.addSongs.
            playlistName = (String) params[0];
            LinkedList<MusicInfo> selected = new LinkedList<MusicInfo>();
            // An entry counts only when the adapter marks it and its checkedItems flag is set. How
            // it is expanded depends on the adapter class.
            for (int i = 0; !cancelled && i < listTask.getCount(); i++) {
                if (listTask.isMarked(i) && listTask.checkedItems[i]) {
                    if (listTask instanceof GroupListAdapter) {
                        selected.addAll(((MusicQueue) queueProvider).loadItems(musicQueue.category.getGroup(),
                                ((MusicInfo) listTask.getItem(i)).fileSize, false, false));
                    } else if (listTask instanceof BasicListAdapter) {
                        selected.add((MusicInfo) ((MusicQueue) queueProvider).category.getCurrentNode().items.get(i));
                    } else if (listTask instanceof MusicQueueAdapter) {
                        selected.addAll(((MusicQueue) queueProvider).loadItems((String) listTask.getItem(i), 0L, false, false));
                    } else {
                        File f = new File(((MusicInfo) queueProvider.get(i)).filePath);
                        // Operator precedence groups this as (regular file with supported audio)
                        // or directory.
                        if (f.isFile() && AudioDecoder.isSupportedAudio(((MusicInfo) queueProvider.get(i)).filePath) || f.isDirectory()) {
                            selected.add((MusicInfo) queueProvider.get(i));
                        }
                    }
                }
            }
            // The activity's mParseOnlySingleEmbeddedCue setting enables the loadCueTracks probe
            // below.
            boolean matchCase = activity.mParseOnlySingleEmbeddedCue;
            // Clearing it releases the strong reference that checkRefs took, for the rest of the
            // task.
            queueProvider = null;
            // move directory entries to the end, keeping their order
            int size = selected.size();
            // Example: [D1, f1, D2, f2] becomes [f1, f2, D1, D2]. A moved directory leaves idx
            // unchanged, so the next entry slides into its place. processed bounds the walk to the
            // original size, so moved entries are not visited again.
            int idx = 0;
            int processed = 0;
            while (processed < size) {
                MusicInfo info = selected.get(idx);
                if (info.isDirectoryPath()) {
                    selected.add(info);
                    selected.remove(idx);
                } else {
                    idx++;
                }
                processed++;
            }
            resultList = new LinkedList<MusicInfo>();
            if (folderMode) {
                for (MusicInfo item : selected) {
                    if (cancelled) {
                        break;
                    }
                    File f = new File(item.filePath);
                    if (f.exists() && f.isDirectory()) {
                        // Selections that are missing or not directories are ignored in this mode.
                        addFlatFolders(f, resultList);
                    }
                }
                // A folder reached from two selected roots (a saved folder inside a storage
                // volume) is kept once.
                HashSet<String> flatPaths = new HashSet<String>();
                for (Iterator<MusicInfo> iter = resultList.iterator(); iter.hasNext(); ) {
                    if (!flatPaths.add(iter.next().filePath)) {
                        iter.remove();
                    }
                }
                new StringBuilder("lMusicInfo size:").append(resultList.size()).toString();
                // The folderflat table is emptied and refilled inside one DbTransaction, and
                // endSession receives the cancelled flag.
                DbTransaction transaction = new DbTransaction(activity, true, true);
                transaction.database.execSQL("delete from folderflat");
                for (MusicInfo item : resultList) {
                    if (cancelled) {
                        break;
                    }
                    String path = item.filePath;
                    ContentValues values = new ContentValues();
                    values.put("ff_path", path);
                    transaction.database.insert("folderflat", null, values);
                }
                transaction.endSession(cancelled);
                // The activity receives the list directly from the worker thread; the folder view
                // is redrawn later in onPostExecute.
                activity.flatMusicList = resultList;
                count = resultList.size();
                message = String.format(activity.getString(R.string.prompt_msg_total_folders),
                        Integer.valueOf(count));
            } else {
                LinkedList pending = new LinkedList<MusicInfo>();
                HashSet<String> paths = new HashSet<String>();
                decoders = new AudioDecoder[]{null};
                for (MusicInfo item : selected) {
                    if (cancelled) {
                        break;
                    }
                    File f = new File(item.filePath);
                    List tracks = null;
                    // Single files with an empty rootName are probed for embedded cue tracks only
                    // when the setting is on.
                    if (matchCase && item.rootName.isEmpty()
                            && !item.hasDirectoryPath()
                            && activity.isPlayableFile(f, true, true)) {
                        tracks = activity.loadCueTracks(item, decoders);
                    }
                    // Entries without tracks that are directory paths or not cue sheets: selected
                    // folders are expanded in place, other existing items are cloned into pending,
                    // and missing files are dropped.
                    if (tracks == null && (item.hasDirectoryPath() || !MainActivityV2.isCueFile(f))) {
                        if (f.exists()) {
                            if (!item.hasDirectoryPath() && f.isDirectory()) {
                                // Flushes pending before recursing, as addFolderContents does, so
                                // earlier files precede the folder's contents.
                                if (pending != null) {
                                    removeDuplicates(pending, paths);
                                    resultList.addAll(pending);
                                    pending = null;
                                }
                                addFolderContents(f, resultList);
                            } else {
                                MusicInfo copy = item.clone();
                                pending.add(copy);
                            }
                        }
                        continue;
                    }
                    // Reached only for cue sheets whose tracks the probe did not supply.
                    if (tracks == null) {
                        tracks = MusicInfo.loadTracks(f, new CueEncoding[]{null},
                                activity.getPrefs(), activity.getCuePrefs());
                    }
                    if (tracks == null || tracks.size() <= 0) {
                        continue;
                    }
                    Iterator iter = tracks.iterator();
                    while (iter.hasNext()) {
                        MusicInfo track = (MusicInfo) iter.next();
                        if (MainActivityV2.isAudioFile(new File(track.filePath))) {
                            pending.add(track);
                            paths.add(track.filePath.toLowerCase(Locale.US));
                        }
                    }
                }
                if (pending != null) {
                    removeDuplicates(pending, paths);
                    resultList.addAll(pending);
                }
                // Resets the decoder a loader may have left in slot 0, once every file has been
                // read.
                if (decoders[0] != null) {
                    decoders[0].reset();
                }
                // With a service only the message is prepared here; enqueueing happens on the UI
                // thread in onPostExecute.
                if (service != null) {
                    if (resultList.size() <= 0) {
                        message = activity.getString(R.string.prompt_msg_songs_not_found);
                    } else if (playNow) {
                        message = String.format(
                                activity.getString(R.string.prompt_msg_play_n_songs),
                                Integer.valueOf(resultList.size()));
                    } else {
                        message = String.format(
                                activity.getString(R.string.prompt_msg_add_n_songs_ready_play),
                                Integer.valueOf(resultList.size()));
                    }
                } else if (musicQueue != null) {
                    // The queue path writes the playlist from this thread; count is whatever
                    // addSongs reports, or 0 if cancelled.
                    count = 0;
                    if (!cancelled) {
                        count = musicQueue.addSongs(resultList, playlistName, playNow, append, flag);
                    }
                    message = String.format(activity.getString(R.string.prompt_msg_already_sent_n_songs),
                            Integer.valueOf(count));
                }
            }
        } else {
            metaReader = new FileScanner(activity);
            // Two params mean a rename: the old entry, a Map.Entry, is recorded as deleted and the
            // new file is scanned. One param holds the clipboard text for a paste, or null to
            // delete musicInfo.
            if (params.length == 2) {
                metaReader.addDeletedFile((Map.Entry) params[0]);
                metaReader.scan((File) params[1]);
                message = activity.getString(R.string.prompt_msg_rename_succeed);
                renamed = true;
            } else {
                String clipboard = (String) params[0];
                if (clipboard != null) {
                    message = fileOps.pasteFiles(clipboard, metaReader);
                } else {
                    message = fileOps.deleteFiles(musicInfo, metaReader);
                    reloadRequired = true;
                }
            }
            // setCancelled runs before the wait. The bound passed to awaitScan is 5000 after a
            // rename and 30000 otherwise, and cancelScan then ends any scan still running.
            metaReader.setCancelled();
            metaReader.awaitScan(renamed ? 5000L : 30000L);
            metaReader.cancelScan();
        }
        // Also cleared on the early exit above, so the static slot does not keep pointing at a
        // finished task.
        MainActivityV2.scanTask = null;
        return message;
    }

    /**
     * Sends the audio entries of items to the player in chunks of 512. Full chunks reuse one
     * array, and the remainder goes in an exact-size array. Example: 1100 audio tracks go out as
     * 512, 512 and 76. A RemoteException is printed and drops the remaining chunks.
     * activity.listAdapter is cleared first.
     */
    private void enqueueInBatches(LinkedList items, boolean autoNext) {
        activity.listAdapter = null;
        try {
            LinkedList batch = new LinkedList<MusicInfo>();
            int counter = 0;
            MusicInfo[] buffer = null;
            Iterator iter = items.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                MusicInfo track = (MusicInfo) iter.next();
                if (MainActivityV2.isAudioFile(new File(track.filePath))) {
                    batch.add(track);
                    counter++;
                    // counter only counts accepted tracks and batch is cleared after each send, so
                    // batch holds exactly 512 entries here and fills buffer completely.
                    if (counter % 512 == 0) {
                        if (buffer == null) {
                            buffer = new MusicInfo[512];
                        }
                        batch.toArray(buffer);
                        service.enqueueSongs(buffer, autoNext);
                        batch.clear();
                    }
                }
            }
            if (batch.size() > 0) {
                MusicInfo[] remaining = new MusicInfo[batch.size()];
                batch.toArray(remaining);
                service.enqueueSongs(remaining, autoNext);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one MusicInfoxFile per run of files in a folder and recurses into subdirectories in
     * reverseNameComparator order. An entry is created at the first file of a run and emitted
     * before the next subdirectory's entries or at the end. A folder whose filtered listing holds
     * only directories adds no entry of its own.
     */
    private void addFlatFolders(File folder, LinkedList items) {
        if (!folder.canRead()) {
            return;
        }
        MusicDbHelper.MusicInfoxFile groupEntry = null;
        File[] children = folder.listFiles(MainActivityV2.audioFilter);
        if (children != null && children.length > 0) {
            Arrays.sort(children, MainActivityV2.reverseNameComparator);
            for (File child : children) {
                if (cancelled) {
                    break;
                }
                if (child.isDirectory()) {
                    if (groupEntry != null) {
                        items.add(groupEntry);
                        groupEntry = null;
                    }
                    addFlatFolders(child, items);
                } else if (groupEntry == null) {
                    groupEntry = new MusicDbHelper.MusicInfoxFile(folder);
                }
            }
        }
        if (groupEntry != null) {
            items.add(groupEntry);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        String message = (String) result;
        // Re-resolves the weak references; if the activity has gone away, the method ends before
        // any UI work.
        checkRefs();
        if (activity == null) {
            return;
        }
        // The wait indicator hidden here mirrors whichever one onPreExecute showed for the mode.
        if (folderMode) {
            MainActivityV2.dismissProgressDialog(activity);
        } else {
            activity.loadingBar.setVisibility(View.GONE);
        }
        if (folderMode) {
            // In folderMode the browser gets showFolder with null arguments and the history is
            // cleared before a plain refresh.
            activity.folderBrowser2.showFolder(null, null);
            activity.folderHistory.clear();
            activity.refreshList(false);
        } else if (fileOpsRef != null) {
            if (!cancelled && message != null) {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            // A delete forces a full refresh. A paste calls reloadKeepingPosition plus a plain
            // refresh. A rename leaves the lists as they are.
            if (reloadRequired) {
                activity.refreshList(true);
            } else if (!renamed) {
                activity.folderBrowser2.reloadKeepingPosition();
                activity.refreshList(false);
            }
        } else if (service != null) {
            // resultList stays null when doInBackground found a referent gone.
            if (!cancelled && resultList != null) {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                if (resultList.size() > 0) {
                    try {
                        // autoPlay is cleared first, so the playNow path also passes false as
                        // autoNext.
                        activity.autoPlay = false;
                        if (playNow) {
                            // The queue is replaced only when stop succeeds. If prepare fails,
                            // onPlayComplete runs instead of play.
                            if (service.stop()) {
                                service.clearQueue(false);
                                enqueueInBatches(resultList, activity.autoPlay);
                                service.setCurrentIndex(0);
                                if (service.prepare()) {
                                    service.play();
                                } else {
                                    service.onPlayComplete();
                                }
                            }
                        } else {
                            enqueueInBatches(resultList, false);
                            // When appending while paused, the playlist is saved explicitly.
                            if (PlayerState.valueOf(service.getPlayState()) == PlayerState.MPS_PAUSE) {
                                service.savePlayList();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // The queue list's first visible row is captured before refreshQueueList and
                    // restored afterwards, but only when appending while the now-playing playlist
                    // is shown.
                    int firstVisible = 0;
                    if (!playNow) {
                        firstVisible = activity.queueListView.getFirstVisiblePosition();
                    }
                    activity.musicQueue.refreshQueueList();
                    if (!playNow && firstVisible > 0
                            && activity.musicQueue.getCurrentGroup().equals("NOWPLAYING_PLAYLIST")) {
                        activity.queueListView.setSelection(firstVisible);
                    }
                    activity.refreshList(false);
                }
            }
        } else if (queueRef != null) {
            // This toast shows even after a cancel, unlike in the file and service branches.
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            if (count > 0) {
                // The queue list is rebuilt when no group is shown or the shown one is the target
                // playlist.
                if (activity.musicQueue.getCurrentGroup().isEmpty()
                        || playlistName.equals(activity.musicQueue.getCurrentGroup())) {
                    activity.musicQueue.setAdapter(null);
                }
                activity.refreshList(false);
            }
        }
        activity.dismissDialog();
        MainActivityV2.refreshFolderView(activity);
    }

    /**
     * Shows a progress dialog in folderMode and the inline loading bar otherwise. Nothing is shown
     * if a reference is already gone, though doInBackground still runs and returns early.
     */
    @Override
    protected void onPreExecute() {
        if (!checkRefs()) {
            return;
        }
        if (folderMode) {
            MainActivityV2.showProgressDialog(activity, R.string.prompt_msg_please_wait,
                    R.string.prompt_msg_loaddata);
        } else {
            activity.loadingBar.setVisibility(View.VISIBLE);
            MainActivityV2.refreshFolderView(activity);
        }
    }
}
