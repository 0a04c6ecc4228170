package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MainActivityV2 extends android.support.v7.app.u implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, View.OnLongClickListener {
    static PlaybackTask scanTask;
    private static boolean autoScrollEnabled = true;
    private static float blackBackgroundAlpha = -1.0F;
    static FilesSortMode defaultSortType;
    static FilesSortMode dirSortOrder = MainActivityV2.defaultSortType = FilesSortMode.DEFAULT;
    static FolderViewMode viewMode = FolderViewMode.DEFAULT;
    private static final int[] playModeIcons = {R.drawable.ic_normal, R.drawable.ic_repeat,
            R.drawable.ic_repeat_one, R.drawable.ic_shuffle};
    public static final FileFilter dirFilter = new AudioFileFilter();
    public static final FileFilter audioFilter = new MediaFileFilter();
    public static final FileFilter lyricFilter = new AudioFileFilter2();
    public static final FileFilter imageFilter = new ImageFileFilter();
    public static final FileFilter hiddenFilter = new VisibleAudioFileFilter();
    static final Comparator nameComparator = new FileSortComparator2(false);
    public static final Comparator reverseNameComparator = new FileSortComparator2(true);
    public static final Comparator timeComparator = new FileNameComparator();
    /**
     * Splits a name into a non-digit prefix and the digits that follow, e.g. "Track12" gives
     * "Track" and "12".
     */
    private static Pattern nameNumberPattern = Pattern.compile("([^\\d]*)([\\d]*)");
    ListView listView;
    DragSortListView queueListView;
    SeekBar progressSeekBar;
    TextView titleText;
    TextView artistText;
    ProgressBar loadingBar;
    private String currentPath;
    private SearchBarController folderBrowser;
    private String loadedPath;
    Cancellable cancelFlag;
    View contentView;
    LrcView lrcView;
    LinearLayout bottomLayout;
    private int backgroundColor2;
    Handler handler;
    int lyricHighlightFontSize;
    int lyricNormalFontSize;
    List flatMusicList;
    ListTask listAdapter;
    boolean isPlaying;
    boolean awaitingTreeUri;
    boolean flag3;
    boolean flag4;
    String currentArtist;
    String selectedSdCardPath;
    String pendingPath;
    String pendingText;
    private MediaButtonReceiver mediaButtonReceiver;
    private AutoScrollTextView titleText2;
    HorizontalScrollView pathScrollView;
    ProgressDialog progressDialog;
    LinearLayout bottomBar;
    private boolean bound;
    AppCompatImageView albumImage2;
    ViewPager viewPager;
    ControlPanel controlPanel;
    String currentDirectory = "";
    int selectedIndex = 0;
    View backgroundView = null;
    View albumContainer = null;
    NowPlayingImageView albumArtView = null;
    private ImageView albumImage = null;
    private boolean hasPendingUpdate = false;
    long lastSelectedId = -1L;
    int listPosition = 0;
    PlayerService playerService = null;
    SimPlaySrvCallback playerListener = null;
    String currentPath2 = "";
    ViewMode viewMode2 = ViewMode.FOLDER;
    ViewMode pageTypeOverride = ViewMode.NONE;
    FileOperations dialogManager = null;
    boolean isInitialized = false;
    FolderAdapter folderBrowser2 = new FolderAdapter(this);
    MusicQueue musicQueue = new MusicQueue(this);
    final LinkedList folderHistory = new LinkedList<>();
    final LinkedList queueHistory = new LinkedList<>();
    boolean autoPlay = false;
    boolean flag6 = false;
    boolean flag7 = false;
    boolean flag8 = false;
    boolean flag9 = true;
    boolean flag10 = true;
    boolean flag11 = false;
    private boolean autoPlayEnabled = true;
    private boolean flag13 = false;
    private boolean dividersHidden = true;
    private boolean useAlbumArtColor = true;
    private boolean flag16 = true;
    private boolean flag17 = true;
    boolean flag18 = false;
    boolean flag19 = true;
    boolean flag20 = false;
    private boolean flag21 = true;
    private boolean flag22 = true;
    boolean flag23 = true;
    boolean flag24 = false;
    boolean flag25 = true;
    private boolean flag26 = false;
    private boolean flag27 = false;
    private boolean flag28 = true;
    private boolean flag29 = true;
    private boolean flag30 = true;
    private String defaultPlayModeName = "Normal";
    private boolean defaultPutPlaylistToTop = true;
    private boolean defaultHidePlaylist = false;
    private boolean flag33 = false;
    private boolean flag34 = false;
    /**
     * backgroundAlpha -1 is outside 0..255, so getTransparentColor is used until an alpha is set.
     */
    private int backgroundColor = -10720320;
    private int backgroundAlpha = -1;
    int listViewFontColor = -1;
    int listViewIconColor = -1;
    float lyricPictureAlpha;
    boolean isDarkTheme;
    CueEncoding cueEncoding;
    LinkedHashMap storageVolumes;
    DialogInterface activeDialog;
    private int playModeIndex;
    boolean menuOptionEnabled;
    private boolean isBound;
    LinkedList pendingActions;
    ServiceConnection serviceConnection;
    Object lock;
    Runnable onPlayRunnable;
    Runnable hideControlsRunnable;
    private int backgroundColor3;
    boolean isLayoutListenerAdded;
    private boolean flag35;
    Map actionHandlers;

    static {
        if (Build.VERSION.SDK_INT < 21) {
            android.support.v7.app.w.a(true);
        }
    }

    /**
     * Index cycles 0..3 and wraps to 0; it indexes both playModeIcons and PlayMode.values(), so
     * both must keep the same length and order.
     */
    private void switchPlayMode() {
        if (++playModeIndex >= playModeIcons.length) {
            playModeIndex = 0;
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        PlayMode[] modes = PlayMode.values();
        String newModeName = modes[playModeIndex].name();
        // The preference is committed before the service call, so the new mode is kept even if the
        // service call throws RemoteException.
        edit.putString("PlayMode", newModeName);
        edit.commit();
        Toast.makeText(getApplicationContext(), modes[playModeIndex].getLabel(), 0).show();
        try {
            this.playerService.setPlayMode(newModeName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The menu is refreshed even when the service call failed.
        this.dialogManager.refreshMenu();
    }

    /**
     * A running scanTask means work is still in progress, so the user is asked before exiting;
     * otherwise the app exits at once.
     */
    final void confirmExit() {
        if (scanTask != null) {
            android.support.v7.app.s bulid = new android.support.v7.app.s(this);
            bulid.b(getString(R.string.prompt_msg_exit));
            bulid.a(android.R.drawable.ic_dialog_alert);
            bulid.a(getString(R.string.prompt_msg_tasknodone_is_exit));
            bulid.c(getString(R.string.prompt_msg_yes), new StopTaskDialogListener(this));
            bulid.a(getString(R.string.prompt_msg_no), new MainCancelClickListener22(this));
            bulid.a(new DialogCancelListener3(this));
            this.activeDialog = bulid.c();
        } else {
            // State is saved only when no cancelFlag is set, matching saveStateIfNeeded.
            if (this.cancelFlag == null) {
                saveState();
            }
            new ExitAppTask(this).execute(new Void[0]);
        }
    }

    /**
     * Switches tabs only when the queue is not already shown.
     */
    static void showNowPlayingQueue(MainActivityV2 activity) {
        ViewMode current = activity.viewMode2;
        ViewMode queueMode = ViewMode.MUSICQUEUE;
        if (current != queueMode) {
            activity.controlPanel.selectTab(queueMode.getTabIndex());
        }
        // The now-playing list is reloaded only when another playlist is open; queueHistory is
        // cleared first so back navigation cannot return into the previous playlist.
        if (!activity.musicQueue.getPlaylistName().equals("NOWPLAYING_PLAYLIST")) {
            activity.queueHistory.clear();
            MusicQueue.loadPlaylist(activity.musicQueue, "NOWPLAYING_PLAYLIST", null);
        }
    }

    /**
     * Builds the home entries: in Flat mode the flat folder table, otherwise the root, the storage
     * volumes and the saved folders.
     */
    final List getHomeFileList() {
        List arrayList;
        if (viewMode == FolderViewMode.Flat) {
            arrayList = this.flatMusicList;
            new StringBuilder("getHomeFileList0 ").append(arrayList).toString();
            // The flat list is read from the database once and cached in flatMusicList; later
            // calls reuse the cache.
            if (arrayList == null) {
                DbTransaction db = new FlatFolderDb(this, false, false);
                ArrayList arrayList2 = new ArrayList<>();
                Cursor rawQuery = db.database.rawQuery("select * from folderflat", null);
                arrayList2.ensureCapacity(rawQuery.getCount());
                while (rawQuery.moveToNext()) {
                    File file = new File(rawQuery.getString(rawQuery.getColumnIndex("ff_path")));
                    // Rows whose folder no longer exists or is not a directory are skipped, but
                    // they stay in the table.
                    if (file.exists() && file.isDirectory()) {
                        arrayList2.add(new SimPlayDbHelper$MusicInfoxFile(file));
                    }
                }
                rawQuery.close();
                this.flatMusicList = arrayList2;
                // The transaction is closed only if the helper opened one; the cursor is already
                // closed by this point.
                if (db.inTransaction) {
                    db.database.setTransactionSuccessful();
                    db.database.endTransaction();
                }
                DbReaderCloser.release();
                arrayList = arrayList2;
            } else {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((MusicInfo) it.next()).genre = null;
                }
            }
            int size = arrayList.size();
            new StringBuilder("getHomeFileList1 ").append(size).toString();
            // The list is sorted on every call, including a cached one, which is sorted in place.
            Collections.sort(arrayList, nameComparator);
        } else {
            arrayList = new ArrayList<>();
            // The root entry appears only when "/" is readable.
            if (new File("/").canRead()) {
                arrayList.add(new MusicInfo(getResources().getString(R.string.ROOTFOLDER), "/", false));
            }
            this.storageVolumes = null;
            this.storageVolumes = getStorageVolumes();
            for (Map.Entry entry : (Set<Map.Entry>) this.storageVolumes.entrySet()) {
                StorageVolumeInfo value = (StorageVolumeInfo) entry.getValue();
                // Volumes mapped to null are left out here and also not treated as volumes below.
                if (value != null) {
                    arrayList.add(new MusicInfo(value.description, (String) entry.getKey(), true));
                }
            }
            CursorScanner dbTransaction = new CursorScanner(this, false, false);
            ArrayList arrayList3 = dbTransaction.getAll();
            if (dbTransaction.inTransaction) {
                dbTransaction.database.setTransactionSuccessful();
                dbTransaction.database.endTransaction();
            }
            DbReaderCloser.release();
            for (String str2 : (ArrayList<String>) arrayList3) {
                // "/" is skipped because the root entry is handled above.
                if (!str2.equals("/")) {
                    if (!this.storageVolumes.containsKey(str2) || this.storageVolumes.get(str2) == null) {
                        // 47 is '/'; the label is the last path segment, e.g.
                        // "/storage/emulated/0/Music" gives "Music", and a path without '/' is
                        // used whole.
                        int lastIndexOf = str2.lastIndexOf(47);
                        String substring = lastIndexOf >= 0 ? str2.substring(lastIndexOf + 1) : str2;
                        arrayList.add(new MusicInfo(substring, str2, true));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the first checked item in adapter order, or null when nothing is checked.
     */
    final MusicInfo getSelectedMusicInfo() {
        ListTask currentAdapter = currentAdapter();
        ArrayList list = currentAdapter.tracks;
        for (int i_1 = 0; i_1 < currentAdapter.getCount(); i_1++) {
            if (currentAdapter.checkedItems[i_1]) {
                return (MusicInfo) list.get(i_1);
            }
        }
        return null;
    }

    final void restorePlayMode() {
        // Does nothing until playerService is set.
        if (this.playerService != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a PlayMode
            // constant.
            playModeIndex = PlayMode.valueOf(getPrefs().getString("PlayMode", PlayMode.Normal.toString())).ordinal();
            try {
                this.playerService.previous();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.dialogManager.refreshMenu();
        }
    }

    final void updateBackground() {
        new StringBuilder("updateBackground ").append(this.useAlbumArtColor).toString();
        int mainColor;
        int translucentColor;
        int markedColor;
        int barColor;
        // A GenerateColor tag on backgroundView selects the album-art layout; without it the plain
        // album image and fixed colors are used.
        if (this.backgroundView.getTag(R.id.GenerateColor) != null) {
            this.albumContainer.setPadding(0, 0, 0, 0);
            this.albumArtView.setVisibility(0);
            this.albumImage.setVisibility(8);
            if (this.useAlbumArtColor) {
                mainColor = (Integer) this.backgroundView.getTag(R.id.GenerateColor);
                translucentColor = getTransparentColor(mainColor);
                markedColor = (Integer) this.backgroundView.getTag(R.id.GenerateWithMarkColor);
            } else {
                mainColor = this.backgroundColor;
                int alpha = this.backgroundAlpha;
                // An alpha of 0..255 gives black at that alpha, e.g. 128 << 24 = 0x80000000; the
                // default of -1 falls back to getTransparentColor.
                if (alpha >= 0 && alpha <= 255) {
                    translucentColor = alpha << 24;
                } else {
                    translucentColor = getTransparentColor(mainColor);
                }
                markedColor = blendColors(mainColor, translucentColor);
            }
            // With ViewMode.NOPLAYING the seek bar and action bar take the translucent color
            // instead of the blended one.
            if (this.viewMode2 == ViewMode.NOPLAYING) {
                barColor = translucentColor;
            } else {
                barColor = markedColor;
            }
            // -16777216 is opaque black (0xFF000000), used for the dark theme.
            this.albumArtView.setBkColor(this.isDarkTheme ? -16777216 : markedColor);
            this.albumArtView.setTag(R.id.GenerateWithMarkColor, Integer.valueOf(markedColor));
            // The layout listener is added only once per activity, guarded by
            // isLayoutListenerAdded.
            if (!this.isLayoutListenerAdded) {
                this.albumArtView.getViewTreeObserver().addOnGlobalLayoutListener(new MarkLayoutListener(this));
                this.isLayoutListenerAdded = true;
            }
        } else {
            // The mark color tag is cleared so no stale album color is read later.
            this.albumArtView.setTag(R.id.GenerateWithMarkColor, null);
            this.albumContainer.setPadding(0, 0, 0, toPixels(4));
            this.albumArtView.setVisibility(8);
            this.albumImage.setVisibility(0);
            mainColor = ContextCompat.getColor(this, R.color.background_album);
            translucentColor = ContextCompat.getColor(this, R.color.background_album_semitrans);
            int color = this.backgroundColor;
            int alpha = this.backgroundAlpha;
            markedColor = blendColors(color, alpha >= 0 && alpha <= 255 ? alpha << 24 : getTransparentColor(color));
            ViewGroup.LayoutParams layoutParams = this.albumContainer.getLayoutParams();
            // -2 is WRAP_CONTENT, so the container shrinks back to its content.
            layoutParams.height = -2;
            this.albumContainer.setMinimumHeight(0);
            if (Build.VERSION.SDK_INT < 16) {
                this.albumContainer.setTag(Integer.valueOf(0));
            }
            this.albumContainer.setLayoutParams(layoutParams);
            barColor = markedColor;
        }
        getWindow().getDecorView().setBackgroundColor(markedColor);
        findViewById(R.id.actionTab).setBackgroundColor(markedColor);
        findViewById(R.id.seclayout).setBackgroundColor(mainColor);
        findViewById(R.id.seekbar).setBackgroundColor(barColor);
        findViewById(R.id.actionbar1).setBackgroundColor(barColor);
        this.albumContainer.setBackgroundColor(translucentColor);
        updateNavigationBarColor();
    }

    // Decides whether an edit-menu item is enabled for the current selection.
    static boolean isMenuItemEnabled(MainActivityV2 activity, int itemId) {
        // With no adapter every item stays disabled.
        ListTask adapter = activity.currentAdapter();
        boolean enabled = false;
        if (adapter != null) {
            int checkedCount = adapter.checkedCount;
            switch (itemId) {
                // Selection items need no checked rows.
                case R.id.menu_edit_cancelselect:
                case R.id.menu_edit_fullselect:
                case R.id.menu_edit_invertselect:
                    break;
                case R.id.menu_edit_delete:
                    if (checkedCount > 0) {
                        // Delete is disabled if any checked library entry under a GroupNode is
                        // locked.
                        if (activity.currentAdapter() instanceof LibraryListTask && activity.musicQueue.browser != null
                                && activity.musicQueue.browser.current() instanceof GroupNode) {
                            for (int i = 0; i < adapter.getCount(); i++) {
                                if (adapter.checkedItems[i] && LibraryBrowser.isLocked(
                                        (LibraryItem) ((MusicInfo) activity.currentList().get(i)).libraryItem)) {
                                    return enabled;
                                }
                            }
                        }
                        break;
                    }
                    return enabled;
                case R.id.menu_edit_edittags:
                    {
                        int sdkInt = Build.VERSION.SDK_INT;
                        MusicInfo info = activity.getSelectedMusicInfo();
                        // Tag editing needs exactly one real file that canEditTags accepts.
                        if (checkedCount == 1 && info != null && !info.isVirtual() && canEditTags(new File(info.path))) {
                            break;
                        }
                        return enabled;
                    }
                case R.id.menu_edit_filecopy:
                case R.id.menu_edit_filecut:
                case R.id.menu_edit_filedelete:
                case R.id.menu_edit_filerename:
                    // File operations need a current folder path that is not empty and not a file;
                    // rename also needs exactly one checked item.
                    if (checkedCount <= 0 || activity.folderBrowser2.getCurrentPath().isEmpty()
                            || new File(activity.folderBrowser2.getCurrentPath()).isFile()
                            || itemId == R.id.menu_edit_filerename && checkedCount != 1) {
                        return enabled;
                    }
                    break;
                case R.id.menu_edit_gotoalbumlist:
                    if (checkedCount != 1 || activity.musicQueue.browser == null
                            || activity.musicQueue.browser.current().parent == null
                            || !(activity.musicQueue.browser.current().parent instanceof AlbumNode)
                            && !(activity.musicQueue.browser.current() instanceof SongNode)) {
                        return enabled;
                    }
                    break;
                case R.id.menu_edit_gotoartistlist:
                    {
                        LibraryBrowser browser = activity.musicQueue.browser;
                        if (browser != null && checkedCount == 1) {
                            LibraryNode node = browser.current();
                            LibraryNode parent = node.parent;
                            if (parent != null && (parent instanceof GroupNode
                                    && (!(parent instanceof AlbumNode) || LibraryBrowser.hasArtistParent(node))
                                    || node instanceof SongNode)) {
                                break;
                            }
                        }
                        return enabled;
                    }
                case R.id.menu_edit_gotofolderlist:
                case R.id.menu_edit_rename:
                    if (checkedCount != 1) {
                        return enabled;
                    }
                    break;
                case R.id.menu_edit_prop:
                    {
                        if (checkedCount <= 0) {
                            return enabled;
                        }
                        ViewMode mode = activity.viewMode2;
                        // With one item, properties are disabled only in the unnamed ("") queue
                        // playlist; with several, only in FOLDER mode when the path is a directory
                        // or empty.
                        if (checkedCount != 1
                                ? mode != ViewMode.FOLDER || !new File(activity.folderBrowser2.getCurrentPath()).isDirectory()
                                        && !activity.folderBrowser2.getCurrentPath().isEmpty()
                                : mode == ViewMode.MUSICQUEUE && activity.musicQueue.getPlaylistName().equals("")) {
                            return enabled;
                        }
                        break;
                    }
                case R.id.menu_edit_savefolder:
                    // Saving folders needs at least one checked folder and either a non-empty path
                    // or Flat mode.
                    if (adapter.checkedFolderCount() <= 0
                            || activity.folderBrowser2.getCurrentPath().isEmpty() && viewMode != FolderViewMode.Flat) {
                        return enabled;
                    }
                    break;
                case R.id.menu_edit_savefolderdelete:
                    // Removing saved folders is allowed only on the non-flat home list.
                    if (checkedCount <= 0 || !activity.folderBrowser2.getCurrentPath().isEmpty()
                            || viewMode == FolderViewMode.Flat) {
                        return enabled;
                    }
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.checkedItems[i]) {
                            MusicInfo info = (MusicInfo) activity.folderBrowser2.get(i);
                            // Any checked storage volume disables the item, because volumes are
                            // not saved folders.
                            if (activity.storageVolumes.containsKey(info.path) && activity.storageVolumes.get(info.path) != null) {
                                return enabled;
                            }
                        }
                    }
                    break;
                case R.id.menu_edit_share:
                    // Sharing needs checked entries that are all files, with no folders or
                    // non-file entries.
                    if (checkedCount > 0 && adapter.checkedFolderCount() <= 0 && adapter.checkedNonFileCount <= 0) {
                        break;
                    }
                    return enabled;
                default:
                    if (checkedCount <= 0) {
                        return enabled;
                    }
                    break;
            }
            enabled = true;
        }
        return enabled;
    }

    static void openDirectory(MainActivityV2 activity, String path) {
        // currentDirectory must be set before the reload, which reads it.
        activity.currentDirectory = path;
        activity.reloadCurrentList();
    }

    // Smooth-scrolls to nearby positions and jumps straight to far ones.
    static void scrollToPosition(MainActivityV2 activity, int position) {
        // Ordinal 1 scrolls listView and ordinal 2 scrolls queueListView; any other mode is
        // ignored.
        int ordinal = activity.viewMode2.ordinal();
        ListView view;
        if (ordinal != 1) {
            if (ordinal != 2) {
                return;
            }
            int abs = Math.abs(activity.queueListView.getFirstVisiblePosition() - position);
            view = activity.queueListView;
            // A gap of fewer than 20 rows is animated; e.g. first visible 5 and target 30 is 25,
            // so the list jumps with setSelection.
            if (abs < 20) {
                view.smoothScrollToPosition(position);
                return;
            }
        } else {
            int abs = Math.abs(activity.listView.getFirstVisiblePosition() - position);
            view = activity.listView;
            if (abs < 20) {
                view.smoothScrollToPosition(position);
                return;
            }
        }
        view.setSelection(position);
    }

    /**
     * The menu is refreshed so the new flag takes effect right away.
     */
    static void setMenuOptionEnabled(MainActivityV2 activity, boolean enabled) {
        activity.menuOptionEnabled = enabled;
        activity.dialogManager.refreshMenu();
    }

    static void saveStateIfNeeded(MainActivityV2 activity) {
        if (activity.cancelFlag == null) {
            activity.saveState();
        }
    }

    static void dismissProgressDialog(MainActivityV2 activity) {
        ProgressDialog dialog = activity.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
