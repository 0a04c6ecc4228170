package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivityV2 extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, View.OnLongClickListener {
    NowPlayingImageView albumArtView = null;

    PlayerService playerService = null;
    ViewMode viewMode2 = ViewMode.FOLDER;
    ViewMode pageTypeOverride = ViewMode.NONE;
    private MediaButtonReceiver mediaButtonReceiver;
    ControlPanel controlPanel;
    DialogManager dialogManager = null;
    FolderAdapter folderBrowser2 = new FolderAdapter(this);
    MusicQueue musicQueue = new MusicQueue(this);
    /**
     * The cancel-task menu item is shown only while this is non-null.
     */
    static PlaybackTask scanTask;
    /**
     * Static, so the folder mode is shared by every instance of this activity.
     */
    static FolderMode viewMode = FolderMode.DEFAULT;
    final LinkedList<String> folderHistory = new LinkedList<>();
    final LinkedList<String> queueHistory = new LinkedList<>();

    ListView listView;
    DragSortListView queueListView;
    View contentView;
    ListTask listAdapter;
    Handler handler;
    private boolean autoPlayEnabled = true;

    private boolean flag29 = true; // playmode
    private boolean flag30 = true; // folder save
    CueEncoding cueEncoding;
    LinkedHashMap<String, StorageVolumeInfo> storageVolumes;
    String currentPath2;
    boolean flag1, awaitingTreeUri, flag4;
    private boolean flag35;
    private boolean bound;
    Object lock;

    static String formatFileSize(long size) {
        String text;
        // Each unit is used until the value would reach 1000 of it, so at most three integer
        // digits are shown. 1000 bytes prints as 0.98KB, and 1500 as 1.46KB.
        if (size < 1000L) {
            text = String.format("%,.2fByte", Double.valueOf(size));
        } else if (size < 1024000L) {
            text = String.format("%,.2fKB", size / 1024.0);
        } else {
            double megabytes = size / 1024.0 / 1024.0;
            if (size < 1048576000L) {
                text = String.format("%,.2fMB", megabytes);
            } else {
                text = String.format("%,.2fGB", megabytes / 1024.0);
            }
        }
        return text;
    }

    private void rebuildQueue(int position2, boolean shuffle) {
        try {
            ListTask mainAdapter = currentAdapter();
            // The service queue is rebuilt only when the tapped list differs from the one it was
            // last built from; otherwise only the start position changes.
            boolean needsFullRebuild = listAdapter == null || listAdapter != mainAdapter;
            if (needsFullRebuild)
                playerService.clearQueue(false);
            ArrayList<MusicInfo> items = currentSource();
            // positionMap maps a list row to its index in the service queue; -1 means the row has
            // no known queue index yet, so it is computed below.
            int newOutPosition = mainAdapter.positionMap[position2];
            LinkedList<MusicInfo> queueBuffer = new LinkedList<>();
            int count = 0;
            MusicInfo[] temp = null;
            // A full rebuild discards the old mapping, so the position is always recounted from
            // the new items.
            if (needsFullRebuild) newOutPosition = -1;
            if (needsFullRebuild || newOutPosition == -1) {
                for (int index = 0; index < items.size(); ++index) {
                    MusicInfo item = items.get(index);
                    File f = new File(item.path);
                    if (isAudioFile(f)) {
                        if (needsFullRebuild) {
                            queueBuffer.add(item);
                            // Only audio rows are rewritten; other rows keep their previous
                            // positionMap value and are never enqueued.
                            mainAdapter.positionMap[index] = count;
                        }
                        // If position2 is not an audio row, newOutPosition stays -1 and -1 is
                        // passed to the service as the queue position.
                        if (position2 == index) {
                            newOutPosition = count;
                            // Without a rebuild the loop only counts audio rows up to position2
                            // and stops there.
                            if (!needsFullRebuild)
                                break;
                        }
                        ++count;
                        // the queue is handed to the service in batches of 512 items
                        if (needsFullRebuild && count % 512 == 0) {
                            if (temp == null)
                                temp = new MusicInfo[512];
                            // The buffer holds exactly 512 items here, so toArray fills the whole
                            // reused array. For example, 1300 audio items go out as 512, 512 and
                            // then 276.
                            queueBuffer.toArray(temp);
                            playerService.addToQueue(temp, shuffle);
                            queueBuffer.clear();
                        }
                    }
                }
            }
            if (needsFullRebuild && queueBuffer.size() > 0) {
                // The remainder gets an array of its exact size, so no trailing null slots from a
                // larger array reach the service.
                temp = new MusicInfo[queueBuffer.size()];
                queueBuffer.toArray(temp);
                playerService.addToQueue(temp, shuffle);
            }

            playerService.setQueuePosition(newOutPosition);
            playerService.play();
            if (needsFullRebuild)
                musicQueue.refreshQueueList();
            // Remembered so a later call can tell whether the queue still matches this list;
            // highlightCurrentItem checks it as well.
            listAdapter = mainAdapter;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void buildOptionsMenu(Menu menu) {
        // The menu is cleared first, so rebuilding it never duplicates items.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        if (dialogManager.isActionModeActive()) {
            int sdkVersion = Build.VERSION.SDK_INT;
        }
        if (viewMode2 == ViewMode.NOPLAYING) {
            inflater.inflate(R.menu.actionbar_nowplaying, menu);
            MenuItem item = menu.findItem(R.id.menu_picturealpha);
            item.setVisible(albumArtView != null && albumArtView.getAlpha1() < 1.0f);
            item = menu.findItem(R.id.menu_lyricfontsize);
            item.setVisible(contentView.getVisibility() == View.VISIBLE);
        } else {
            if (viewMode2 == ViewMode.MUSICQUEUE) {
                if (queueListView.getSrcAdapter() instanceof FolderSource) {
                    inflater.inflate(R.menu.actionbar_musicqueuegroup1, menu);
                } else if (queueListView.getSrcAdapter() instanceof MusicQueueAdapter) {
                    inflater.inflate(R.menu.actionbar_musicqueuegroup, menu);
                } else if (queueListView.getSrcAdapter() instanceof PlaylistSource) {
                    inflater.inflate(R.menu.actionbar_musicqueue1, menu);
                } else {
                    inflater.inflate(R.menu.actionbar_musicqueue, menu);
                    MenuItem item = menu.findItem(R.id.menu_sort);
                    item.setVisible(!musicQueue.isNowPlaying());
                }
            } else if (viewMode2 == ViewMode.FOLDER) {
                inflater.inflate(R.menu.actionbar_folderlist, menu);
                MenuItem item = menu.findItem(R.id.menu_cueencoding);
                File file = new File(folderBrowser2.getCurrentPath());
                // The cue encoding item is shown only when the current path is a file rather than
                // a directory.
                if (file.isFile()) {
                    String debugMessage = "onCreateOptionsMenu 2 " + cueEncoding.getLabel(getBaseContext());
                    item.setVisible(true);
                    item.setTitle(cueEncoding.getLabel(getBaseContext()));
                } else {
                    item.setVisible(false);
                }
                boolean anyFolders = file.isDirectory();

                menu.findItem(R.id.menu_canceltask).setVisible(scanTask != null);
                // Paste is offered only when actions are pending and the current path is a
                // directory.
                menu.findItem(R.id.menu_filepaste).setVisible(dialogManager.activity.pendingActions != null && anyFolders);
                menu.findItem(R.id.menu_foldernew).setVisible(anyFolders && viewMode != FolderMode.Flat);
                menu.findItem(R.id.menu_rescan).setVisible(viewMode == FolderMode.Flat);
            }
        }

        // The shared menus are inflated after the page-specific ones.
        inflater.inflate(R.menu.actionbar1, menu);
        inflater.inflate(R.menu.actionbar2, menu);
        inflater.inflate(R.menu.actionbar0, menu);
        // flag29 and flag30 decide whether the play mode and folder save items sit in the action
        // bar or in the overflow menu.
        menu.findItem(R.id.menu_playmode).setShowAsAction(flag29 ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.menu_foldersave).setShowAsAction(flag30 ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        updateMenuIcons(menu);
    }

    // Returns -1 if the file is missing, 0 if no tree permission is needed,
    // 1 if the tree permission is already granted and 2 if it still has to be requested.
    private int checkWritableAccess(File file, StorageVolumeInfo[] volumeInfo1, boolean requestSave) {
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_file_no_exist), Toast.LENGTH_LONG).show();
            return -1;
        }
        boolean needsTreePermission = false;
        Map.Entry<String, StorageVolumeInfo> matchingVolume = null;
        StorageVolumeInfo volume = null;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                String canonicalPath = file.getCanonicalPath();
                if (!canonicalPath.isEmpty())
                    for (Map.Entry<String, StorageVolumeInfo> entry : storageVolumes.entrySet()) {
                        // Keys are tried in the map's insertion order and the first prefix wins,
                        // so with nested mount points that order decides the volume.
                        if (canonicalPath.startsWith(entry.getKey())) {
                            matchingVolume = entry;
                            break;
                        }
                    }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (matchingVolume != null) {
                volume = matchingVolume.getValue();
            }
            if (volume != null && volume.removable) {
                needsTreePermission = true;
                if (requestSave) {
                    File file2 = null;
                    try {
                        // The probe name is the first candidate, counting up from the number 0,
                        // that does not exist yet.
                        for (int l = 0; l < Short.MAX_VALUE; ++l) {
                            String key = matchingVolume.getKey();
                            file2 = new File(ensureTrailingSlash(key) + "tempfile.xxxxx" + l);
                            if (!file2.exists()) break;
                        }

                        // a volume on which a temporary file can be created needs no tree permission
                        if (file2 == null) {
                            needsTreePermission = false;
                        } else if (file2.createNewFile()) {
                            file2.delete();
                            needsTreePermission = false;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        int result = 0;
        // With an empty fsUuid no grant path can be built, so the result stays 0 even for a
        // removable volume.
        if (needsTreePermission && volume != null && !volume.fsUuid.isEmpty()) {
            boolean z = true;
            for (UriPermission up2 : getContentResolver().getPersistedUriPermissions()) {
                Uri uri2 = up2.getUri();
                if (uri2 != null) {
                    String debugMessage = "UriPermission " + uri2.toString() + " " + uri2.getPath() + " " + uri2.getAuthority() + " " + uri2.getScheme();
                    if (uri2.getScheme().equals("content")
                            && uri2.getAuthority().equals("com.android.externalstorage.documents")
                            && uri2.getPath().equals("/tree/" + volume.fsUuid + ":")
                            && up2.isWritePermission()) {
                        result = 1;
                        z = false;
                    }
                }
            }
            if (z) result = 2;
        }

        // Reset on every call except the early return for a missing file, which leaves flag1
        // unchanged.
        flag1 = false;
        if (needsTreePermission) {
            if (result == 1 || result == 2) {
                flag1 = true;
                if (volumeInfo1 != null) {
                    // The array is an out parameter; the caller receives the volume that still
                    // needs or already has the grant.
                    volumeInfo1[0] = volume;
                }
            }
        }
        return result;
    }

    private void highlightMusicInfo(MusicInfo musicInfo, boolean scrollToItem) {
        boolean sameGroupAndCue;
        if (viewMode2 != ViewMode.MUSICQUEUE)
            controlPanel.selectPage(ViewMode.MUSICQUEUE.getValue());

        CueSheet topCategory = musicQueue.category;
        boolean isCueFile = topCategory != null;
        // For a cue sheet the group alone is not enough; the current cue node must also have the
        // same modified time.
        boolean sameGroup = musicQueue.getCurrentGroup().equals(musicInfo.rootName) && (!isCueFile || topCategory.getCurrentNode().modifiedTime == musicInfo.modifiedTime);
        sameGroupAndCue = sameGroup;
        if (!sameGroupAndCue) {
            // Back history belongs to the group shown before, so it is cleared when the group
            // changes.
            queueHistory.clear();
            musicQueue.showChildCategory(musicInfo.rootName, musicInfo.modifiedTime);
            dialogManager.refreshMenu();
        }

        if (scrollToItem) {
            final int playingItemPosition = highlightCurrentItem(true);

            // After the group was switched the list is rebuilt, so the row is jumped to directly;
            // within 20 rows it scrolls smoothly, and farther away the scroll is posted to the
            // handler.
            if (!sameGroupAndCue) {
                queueListView.setSelection(playingItemPosition);
            } else if (Math.abs(queueListView.getFirstVisiblePosition() - playingItemPosition) < 20)
                queueListView.smoothScrollToPosition(playingItemPosition);
            else
                handler.post(new HighlightRunnable(this, playingItemPosition));
        }
    }

    private DocumentFile findDocumentFile(File file, boolean useParentFolder) {
        ArrayList<String> pathSegments = new ArrayList<String>();
        Uri contentUri = Uri.parse(buildDocumentUri(file, pathSegments));
        DocumentFile mainFolder = DocumentFile.fromTreeUri(this, contentUri), resultFolder = mainFolder;

        for (int segmentIndex = 0; segmentIndex < pathSegments.size(); ++segmentIndex) {
            String segment = pathSegments.get(segmentIndex);
            DocumentFile matchedSegment = null;
            for (DocumentFile f : resultFolder.listFiles()) {
                if (segment.equals(f.getName())) {
                    matchedSegment = f;
                    break;
                }
            }

            if (matchedSegment == null) {
                // A missing last segment is created as a file with MIME type "audio" unless the
                // parent folder is wanted; all other missing segments become directories. With
                // segments "Music" and "a.flac" and neither present, both are created.
                if (segmentIndex >= pathSegments.size() - 1 && !useParentFolder) {
                    resultFolder = resultFolder.createFile("audio", (String) pathSegments.get(segmentIndex));
                } else {
                    resultFolder = resultFolder.createDirectory((String) pathSegments.get(segmentIndex));
                }
            } else
                resultFolder = matchedSegment;

            // If creating a segment fails, the walk stops and null is returned.
            if (resultFolder == null) break;
        }

        return resultFolder;
    }

    private int highlightCurrentItem(boolean scrollToItem) {
        // Returns -1 until the service and both list adapters exist.
        if (playerService == null || listView.getAdapter() == null || queueListView.getSrcAdapter() == null) return -1;

        long startTime = SystemClock.uptimeMillis();

        refreshTabView();

        // The scroll is posted 350 ms later, after the list update below.
        if (scrollToItem)
            handler.postDelayed(new ScrollRunnable(this), 350);

        int playingPosition = -1;
        // The whole lookup and highlight update runs while holding lock.
        synchronized (lock) {
            MusicInfo currentMusic = null;
            boolean hasCurrentMusic;
            try {
                currentMusic = playerService.getCurrentMusic();
                // A track with an empty rootName counts as having no group and is looked up in the
                // folder list instead of the queue.
                hasCurrentMusic = currentMusic != null && currentMusic.rootName.length() > 0;
            } catch (RemoteException e1) {
                e1.printStackTrace();
                hasCurrentMusic = false;
            }

            boolean nowPlaying = hasCurrentMusic && queueListView.getSrcAdapter() instanceof MusicQueueAdapter;
            ArrayList matchingItems2;
            ListTask ls;
            if (!hasCurrentMusic) {
                matchingItems2 = folderBrowser2;
                ls = (ListTask) listView.getAdapter();
                if (!musicQueue.isNowPlaying()) {
                    if (!(queueListView.getSrcAdapter() instanceof MusicQueueAdapter))
                        ((ListTask) queueListView.getSrcAdapter()).setHighlightPosition(-1);
                    else {
                        ((ListTask) queueListView.getSrcAdapter()).setSelectedPositions(new ArrayList<Integer>());
                    }
                }
            } else {
                if (musicQueue.category != null)
                    matchingItems2 = musicQueue.category.getCurrentNode().items;
                else
                    matchingItems2 = musicQueue;
                ls = (ListTask) queueListView.getSrcAdapter();
                ((ListTask) listView.getAdapter()).setHighlightPosition(-1);
                ((ListTask) listView.getAdapter()).setSelectedPositions(new ArrayList<Integer>());
            }

            Map<Integer, String> selectedKeys = new LinkedHashMap<Integer, String>();
            int highlightPosition;

            // While the list is scrolling and no scroll was requested, highlights are left as they
            // are and -1 is reported.
            if (!scrollToItem && ls.isScrolling()) {
                highlightPosition = -1;
            } else {
                int queuePosition;
                boolean update;
                if (currentMusic != null) {
                    if (!nowPlaying) {
                        if (matchingItems2 != folderBrowser2 && musicQueue.isNowPlaying()) {
                            queuePosition = -1;
                            update = false;
                        } else {
                            queuePosition = -1;
                            if (listAdapter == ls) { // make sure the queue list was not built from another folder
                                try {
                                    queuePosition = playerService.getQueuePosition();
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }

                                // Reverse lookup through positionMap: the first list row whose
                                // queue index equals the service's current position.
                                for (int j = 0; j < matchingItems2.size(); ++j) {
                                    if (ls.positionMap[j] == queuePosition) {
                                        playingPosition = j;
                                        break;
                                    }
                                }
                            }

                            boolean highlightMatch = true;
                            boolean resolveMatch = true;
                            if (matchingItems2 == folderBrowser2) {
                                String currentRootName;
                                if (currentMusic.hasDirectoryPath()) {
                                    currentRootName = currentMusic.directoryPath;
                                } else {
                                    int offset = currentMusic.path.lastIndexOf("/");
                                    currentRootName = currentMusic.path.substring(0, offset);
                                }
                                // ensureTrailingSlash makes "/a/b" and "/a/b/" compare equal and
                                // keeps "/a/bc" from counting as inside "/a/b".
                                if (!ensureTrailingSlash(currentRootName).equals(ensureTrailingSlash(folderBrowser2.getCurrentPath()))) {
                                    // When the track's folder is not the one shown, no row gets
                                    // the playing highlight; only enclosing folders can still be
                                    // selected.
                                    highlightMatch = false;
                                } else if (!ensureTrailingSlash(currentRootName).startsWith(ensureTrailingSlash(folderBrowser2.getCurrentPath())))
                                    resolveMatch = false;
                            }

                            // The scan stops at the first playing match, so rows after it are not
                            // checked for selection.
                            for (int j = 0; (highlightMatch || resolveMatch) && j < matchingItems2.size() && playingPosition < 0; ++j) {
                                MusicInfo info = (MusicInfo) matchingItems2.get(j);

                                if (highlightMatch && playingPosition == -1) {
                                    // Folder rows are matched with matchesTrack, queue rows by id.
                                    if (!hasCurrentMusic) {
                                        if (info.matchesTrack(currentMusic, true))
                                            playingPosition = j;
                                    } else if (info.id == currentMusic.id) {
                                        playingPosition = j;
                                    }
                                }

                                // Folder entries whose path contains the track's path or
                                // directoryPath are collected as selected.
                                if (resolveMatch && !hasCurrentMusic && !info.hasDirectoryPath()) {
                                    if (currentMusic.hasDirectoryPath()) {
                                        if (currentMusic.directoryPath.equals(info.path) || currentMusic.directoryPath.startsWith(ensureTrailingSlash(info.path))) {
                                            selectedKeys.put(j, info.path);
                                        }
                                    } else {
                                        if (currentMusic.path.startsWith(ensureTrailingSlash(info.path))) {
                                            selectedKeys.put(j, info.path);
                                        }
                                    }
                                }
                            }
                            update = true;
                        }
                    } else {
                        MusicQueueAdapter queueAdapter = (MusicQueueAdapter) queueListView.getSrcAdapter();
                        // In the grouped queue view the group row matching rootName is marked; for
                        // a cue source every row whose id belongs to a track of the current cue
                        // file is marked.
                        if (!(queueAdapter instanceof FolderSource)) {
                            for (int j = 0; j < queueAdapter.getCount(); ++j) {
                                if (queueAdapter.getItem(j).equals(currentMusic.rootName)) {
                                    selectedKeys.put(j, currentMusic.rootName);
                                    break;
                                }
                            }
                        } else {
                            List<CueTrack> tracks = musicQueue.category.findTracks(currentMusic.rootName, currentMusic.modifiedTime);
                            for (int j = 0; j < queueAdapter.getCount(); ++j) {
                                MusicInfo item = (MusicInfo) queueAdapter.getItem(j);
                                for (CueTrack track : tracks) {
                                    if (track.id == item.id) {
                                        selectedKeys.put(j, item.name);
                                        break;
                                    }
                                }
                            }
                        }
                        queuePosition = -1;
                        playingPosition = -1;
                        update = true;
                    }
                } else {
                    queuePosition = -1;
                    playingPosition = -1;
                    update = true;
                }

                if (update) {
                    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
                    if (!hasCurrentMusic && viewMode == FolderMode.Flat) {
                        // in flat mode only the entry with the longest path is selected
                        int maxNameLen = 0;
                        // The comparison is strict, so among entries of equal length the first one
                        // found is kept.
                        for (Map.Entry<Integer, String> el : selectedKeys.entrySet()) {
                            if (maxNameLen < el.getValue().length()) {
                                if (selectedPositions.isEmpty())
                                    selectedPositions.add(el.getKey());
                                else
                                    selectedPositions.set(0, el.getKey());
                                maxNameLen = el.getValue().length();
                            }
                        }
                    } else
                        selectedPositions.addAll(selectedKeys.keySet());

                    ls.setHighlightPosition(playingPosition);
                    ls.setSelectedPositions(selectedPositions);
                    ls.refresh();
                }

                String debugMessage = "highlightSelectedItem " + (SystemClock.uptimeMillis() - startTime) + " " + playingPosition + " " + selectedKeys.size();
                // From here highlightPosition holds the row in the list and playingPosition holds
                // the queue position for the now-playing list.
                highlightPosition = playingPosition;
                playingPosition = queuePosition;
            }

            if (musicQueue.isNowPlaying()) {
                ListTask listSrc = (ListTask) queueListView.getSrcAdapter();
                if (scrollToItem || !listSrc.isScrolling()) {
                    try {
                        // -1 means no queue position was found above, so the service is asked
                        // directly.
                        if (playingPosition == -1)
                            playingPosition = playerService.getQueuePosition();
                        listSrc.setHighlightPosition(playingPosition);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    listSrc.refresh();
                }
            }

            // Outside the queue page the caller gets the row in the folder list.
            if (viewMode2 != ViewMode.MUSICQUEUE) {
                return highlightPosition;
            }
            if (!musicQueue.isNowPlaying()) {
                playingPosition = highlightPosition;
            }
        }
        return playingPosition;
    }

    private void collectFolderPaths(final List<String[]> items) {
        FolderPathCollector folderPathCollector = new FolderPathCollector(this, false, false);
        ArrayList<String> list = folderPathCollector.getAll();
        String folderName;
        String folderPath;
        for (int i = 0; i < list.size(); ++i) {
            folderPath = list.get(i);
            if (storageVolumes.containsKey(folderPath) && storageVolumes.get(folderPath) != null)
                folderName = storageVolumes.get(folderPath).description;
            else if (folderPath.equals("/"))
                folderName = getResources().getString(R.string.ROOTFOLDER);
            else {
                int slashIndex = folderPath.lastIndexOf('/');
                if (slashIndex >= 0)
                    folderName = folderPath.substring(slashIndex + 1);
                else
                    folderName = folderPath;
            }

            // Entries with an empty name are skipped; a path ending in "/", such as "/storage/",
            // yields an empty last segment.
            if (!folderName.isEmpty())
                items.add(new String[]{folderName, folderPath, "1"});
        }
        folderPathCollector.close(false);
    }

    private boolean gotoFolderMusicItem(MusicInfo musicInfo, boolean scrollToItem) {
        boolean inCueFileMode = false;
        String selectedPath = musicInfo.hasDirectoryPath() ? musicInfo.directoryPath : musicInfo.path;
        File selectedFile = new File(selectedPath);
        // A missing file shows a toast and returns false without changing the page.
        if (!selectedFile.exists()) {
            Toast.makeText(getApplicationContext(), selectedPath + getString(R.string.prompt_msg_not_found), Toast.LENGTH_SHORT).show();
            return inCueFileMode;
        }
        boolean isPlayable = isPlayableFile(selectedFile, false, false);
        List<CueTrack> tracks = null;
        // Parsed as isPlayable || (hasDirectoryPath && !isCueFile); cue tracks are loaded only in
        // those cases.
        if (isPlayable || musicInfo.hasDirectoryPath() && !isCueFile(selectedFile)) {
            tracks = loadCueTracks(musicInfo, null);
        }

        // A plain file with no cue tracks is shown through its parent folder, and true is returned
        // for that case only.
        if (!musicInfo.hasDirectoryPath() && !selectedFile.isDirectory() && !isCueFile(selectedFile) && tracks == null) {
            selectedFile = selectedFile.getParentFile();
            inCueFileMode = true;
        }

        if (viewMode2 != ViewMode.FOLDER)
            controlPanel.selectPage(ViewMode.FOLDER.getValue());

        boolean inSameFolder = selectedFile.getPath().equals(folderBrowser2.getCurrentPath());
        if (!inSameFolder) {
            folderBrowser2.showFolder(selectedFile, tracks);
            // Back history belongs to the folder shown before, so it is cleared when the folder
            // changes.
            folderHistory.clear();
            dialogManager.refreshMenu();
        }
        if (scrollToItem) {
            String debugMessage = "highlightSelectedItem in gotoFolderMusicItem " + inSameFolder;
            int playingItemPosition = highlightCurrentItem(true);
            ListView lv = listView;

            // Same scrolling rule as in highlightMusicInfo: jump after a folder change, smooth
            // scroll within 20 rows, otherwise post it.
            if (!inSameFolder) {
                lv.setSelection(playingItemPosition);
            } else if (Math.abs(lv.getFirstVisiblePosition() - playingItemPosition) < 20)
                listView.smoothScrollToPosition(playingItemPosition);
            else
                handler.post(new ScrollToItemRunnable(this, playingItemPosition));
        }

        return inCueFileMode;
    }
}
