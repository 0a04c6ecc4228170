/*
 * Shows the home entries, a folder's contents or a cue sheet's tracks as MusicInfo items and
 * handles taps on them in the folder tab. loadFiles fills the list and records currentPath;
 * loadPath, showFolder and reloadKeepingPosition then bind a new FileListAdapter2 to the
 * activity's list view. A tap toggles selection while action mode is on; otherwise it opens
 * folders and cue sheets (saving scroll state in folderHistory first), plays audio or shows
 * images. A long press starts selection or offers to save a folder.
 */
package com.pelreren.simlosslessplay;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

class FolderAdapter extends MusicList implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    final MainActivityV2 activity;
    /**
     * An empty string means the home list; only loadFiles sets it.
     */
    String currentPath = "";

    // Reloads the current folder and restores the list's scroll position.
    void reloadKeepingPosition() {
        // The index plus the first row's top offset lets setSelectionFromTop restore a partly
        // scrolled row; 0 is used when no row is laid out.
        int firstVisiblePosition = this.activity.listView.getFirstVisiblePosition();
        int top = this.activity.listView.getChildAt(0) != null ? this.activity.listView.getChildAt(0).getTop() : 0;
        // This replaces the items and builds a new FileListAdapter2, which discards the list's own scroll
        // state.
        loadPath(this.currentPath);
        this.activity.listView.setSelectionFromTop(firstVisiblePosition, top);
    }

    /**
     * Unlike loadPath, this takes the file and the optional track list from the caller instead of
     * loading them.
     */
    final void showFolder(File folder, List namesOverride) {
        loadFiles(folder, namesOverride);


        // Builds a fresh FileListAdapter2 over the reloaded items and the same list view.
        new FileListAdapter2(this.activity, this, this.activity.listView).detach();
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        List overrideNames;
        FileListAdapter2 adp = (FileListAdapter2) this.activity.listView.getAdapter();
        MusicInfo itm = (MusicInfo) this.get(position);

        // In action mode a tap only toggles the check on local items, and every tap returns
        // without opening anything.
        if (this.activity.dialogManager.isActionModeActive()) {

            if (itm.isLocal) {
                adp.setItemChecked(position, !adp.checkedItems[position], true);
                this.activity.dialogManager.refreshMenu();
                this.activity.dialogManager.updateSelectCount();
            }
            return;
        } else if (itm.hasDirectoryPath()) {

            this.activity.autoPlay = false;
            this.activity.playPosition(position);
            return;
        }

        String path = null;
        // Inside a folder the path is rebuilt from currentPath and the title, so /sdcard/Music
        // plus A.flac gives /sdcard/Music/A.flac; on the home list the item's own filePath is
        // used.
        if (!this.currentPath.isEmpty()) {
            path = itm.title;
            path = this.currentPath + "/" + path;
        } else {
            path = itm.filePath;
        }

        File file = new File(path);

        if (file.exists()) {


            overrideNames = null;
            boolean bCue = this.activity.isPlayableFile(file, false, false);
            if (bCue) {
                // A non-null track list makes the file open like a folder even when it is neither
                // a directory nor a cue file.
                overrideNames = this.activity.loadCueTracks(itm, null);
            }

            if (file.isDirectory() || MainActivityV2.isCueFile(file) || overrideNames != null) {
                // History is saved before navigating so the previous list and its scroll state can
                // be restored.
                this.activity.folderHistory.add(new ListScrollState(this.activity.listView, currentPath));
                String oldPath =currentPath;
                this.activity.folderBrowser2.showFolder(file, overrideNames);

                this.activity.refreshList(false);

                // oldPath is captured before showFolder can change currentPath; leaving the home
                // list or opening a track list refreshes the tabs.
                if (oldPath.isEmpty() || MainActivityV2.isCueFile(file) || overrideNames != null) {
                    this.activity.refreshTabView();
                    // A track list offers the cue encoding in the options menu.
                    MainActivityV2.refreshFolderView(this.activity);
                }
            } else if (MainActivityV2.isAudioFile(file)) {
                this.activity.autoPlay = false;

                this.activity.playPosition(position);
            } else if (MainActivityV2.isImageFile(file)) {
                try {


                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri uri = null;
                    // From Android N on, a file URI handed to another app fails, so a FileProvider
                    // content URI with a read grant is used; older versions take the file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this.activity, this.activity.getApplicationContext().getPackageName() + ".provider", file);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "image/*");

                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this.activity.getBaseContext(), "Не удается открыть средство просмотра изображений", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        } else {

            // A missing file is reported through openDirectory, with its path in the message.
            MainActivityV2 mainActivityV2 = this.activity;
            MainActivityV2.openDirectory(mainActivityV2, String.format(mainActivityV2.getString(R.string.prompt_msg_file_no_exist_1), new Object[]{path}));
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        MusicInfo itm = (MusicInfo) this.get(position);

        // Local items enter or extend multi-selection; non-local listable items get a one-option
        // dialog instead.
        if (itm.isLocal) {

            FileListAdapter2 adp = this.activity.currentAdapter();

            // The first long press starts action mode with every item unchecked and pins the page
            // type to FOLDER; later presses only toggle.
            if (!this.activity.dialogManager.isActionModeActive()) {

                this.activity.dialogManager.enterActionMode();

                adp.setSelectionMode(true);
                adp.setAllChecked(false);


                this.activity.pageTypeOverride = ViewMode.FOLDER;
            }

            adp.setItemChecked(position, !adp.checkedItems[position], true);
            this.activity.dialogManager.refreshMenu();
            this.activity.dialogManager.updateSelectCount();
        } else if (this.activity.isListable(itm)) {

            AlertDialog.Builder sb = new AlertDialog.Builder(this.activity);


            sb.setTitle(R.string.prompt_msg_please_select);

            sb.setItems(new String[]{this.activity.getString(R.string.menu_edit_savefolder)}, new PlaylistAddClickListener(this, position));


            sb.show();
        }
        // Returning true consumes the long press, so no ordinary click follows.
        return true;
    }

    void loadPath(String path) {
        if (!path.isEmpty()) {
            File dir = new File(path);
            // A null track list from loadTracksForFile lets loadFiles fall back to cue parsing or
            // a folder listing.
            loadFiles(dir, this.activity.loadTracksForFile(dir, null, false, true));
        } else {
            loadFiles(null, null);
        }

        new FileListAdapter2(this.activity, this, this.activity.listView).detach();
    }


    FolderAdapter(MainActivityV2 activity) {
        this.activity = activity;
    }


    /**
     * Fills the list from one source, checked in this order: the home list for a null file,
     * nothing for a missing file, the given albums, a parsed cue file, or the folder's entries.
     * currentPath is empty in the first two cases and holds the file's path otherwise.
     */
    public void loadFiles(File file, List albums) {
        this.notifyListener();
        if (file == null) {
            this.currentPath = "";

            List<MusicInfo> homeFileList = this.activity.getHomeFileList();
            this.addAll(homeFileList);


            return;
        }
        if (!file.exists()) {
            this.currentPath = "";


            return;
        }
        this.currentPath = file.getPath();
        if (albums != null) {
            this.addAll(albums);
        } else if (MainActivityV2.isCueFile(file)) {
            CueEncoding encoding = null;
            // A one-element array serves as an out-parameter so loadTracks can return the detected
            // encoding beside the songs; the encoding is stored on the activity even when no songs
            // come back.
            CueEncoding[] encodingOut = {null};
            List songs = MusicInfo.loadTracks(file, encodingOut, activity.getPrefs(), activity.getCuePrefs());
            if (songs != null) {
                addAll(songs);
            }
            encoding = encodingOut[0];
            this.activity.cueEncoding = encoding;
        } else {


            try {
                // listFiles gives null for a non-directory or an I/O error, which leaves the list
                // empty; entries are sorted by name before they are added.
                File[] files = file.listFiles(MainActivityV2.lyricFilter);
                if (files != null && files.length > 0) {
                    Arrays.sort(files, MainActivityV2.nameComparator);
                    this.ensureCapacity(files.length);
                    for (File f : files) {
                        this.add(new MusicInfo(f.getName(), f.getPath(), this.activity.isBrowsable(f)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public String getCurrentPath() {
        return this.currentPath;
    }
}
