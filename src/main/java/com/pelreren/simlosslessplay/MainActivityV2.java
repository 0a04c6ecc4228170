/*
 * Runs the player's main screen: a three-page pager holding the folder list, the play-queue list
 * and the now-playing view. viewMode2 names the page shown, so currentAdapter, currentSource, the
 * menus and the back key all act on that page. Menu and click handlers either call the service
 * behind playerService, whose calls may throw RemoteException, or start a PlaybackTask held in the
 * static scanTask, of which only one may exist at a time. highlightCurrentItem,
 * updateNowPlayingView and updateBackground bring the lists, lyrics and colors back in line after
 * each change. listAdapter records which list the service queue was last built from, so
 * rebuildQueue can reuse that queue. Writes to removable volumes go through document-tree grants:
 * checkWritableAccess decides whether one is needed, and onActivityResult resumes the pending
 * rename, folder creation or paste once the user picks the tree.
 */
package com.pelreren.simlosslessplay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main screen. It serves as the listener for seek bar changes, clicks and long clicks. The scan
 * task, sort orders and view mode are static, so every instance of this activity shares them.
 * <p>
 * isBound is true only when storage access was granted at creation. When it is false, onCreate
 * returned early, so no views, handler or service binding exist, and the lifecycle methods below
 * must check it first.
 */
@SuppressLint("NewApi")
public class MainActivityV2 extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Static, so a running scan outlives this activity instance. onCreate hands it to the new
     * instance and shows the loading bar.
     * The cancel-task menu item is shown only while this is non-null.
     * While this is non-null, renameFile refuses to start another rename.
     */
    static PlaybackTask scanTask;
    /**
     * Mirrors the IsShowPictureFile preference. onResume reloads the folder list when it changes,
     * and other code reads it through isAutoScrollEnabled.
     */
    private static boolean autoScrollEnabled = true;
    /**
     * A negative value lets getTransparentColor derive the overlay's alpha from the color's
     * brightness. Otherwise onResume loads a fraction from BlackBackgroundAlpha, so 0.5 gives an
     * alpha of 127, that is 0x7F000000.
     */
    private static float blackBackgroundAlpha = -1.0F;
    /**
     * 默认排序方式
     */
    static FilesSortMode defaultSortType;
    /**
     * The chained assignment gives both static sort orders DEFAULT. onResume replaces them from
     * DirsSortMode and FilesSortMode, and the sort dialog reads their ordinals in pairs.
     */
    static FilesSortMode dirSortOrder = MainActivityV2.defaultSortType = FilesSortMode.DEFAULT;
    /**
     * In Flat mode getHomeFileList returns the scanned folder list from the database instead of
     * the root, volume and saved-folder entries, and several menu items and back navigation change
     * with it.
     */
    static FolderViewMode viewMode = FolderViewMode.DEFAULT;
    /**
     * Indexed by playModeIndex, which switchPlayMode also uses as a PlayMode ordinal, so entry i
     * must be the icon of PlayMode.values()[i]. The array length bounds the cycling.
     */
    private static final int[] playModeIcons = {R.drawable.ic_normal, R.drawable.ic_repeat,
            R.drawable.ic_repeat_one, R.drawable.ic_shuffle};
    public static final FileFilter dirFilter = new AudioFileFilter();
    public static final FileFilter audioFilter = new MediaFileFilter();
    public static final FileFilter lyricFilter = new PlayableFileFilter();
    public static final FileFilter imageFilter = new VisibleAudioFileFilter();
    public static final FileFilter hiddenFilter = new VisibleAudioFileFilter();
    /**
     * nameComparator sorts the flat folder list on every call to getHomeFileList.
     */
    static final Comparator nameComparator = new FolderEntryComparator(false);
    public static final Comparator reverseNameComparator = new FolderEntryComparator(true);
    public static final Comparator timeComparator = new FileNameComparator();
    /**
     * Each find() yields a run of non-digits followed by a run of digits, so disc2track10 splits
     * into (disc, 2) and (track, 10). The empty match at the end of the input is skipped by
     * splitNameAndNumber.
     */
    private static Pattern nameNumberPattern = Pattern.compile("([^\\d]*)([\\d]*)");
    ListView listView;
    DragSortListView queueListView;
    SeekBar progressSeekBar;
    TextView titleText;
    TextView artistText;
    ProgressBar loadingBar;
    /**
     * Holds the CustomImage preference: the path of an image that updateCurrentPath shows on the
     * now-playing page when no album art loads.
     */
    private String currentPath;
    private SearchBarController folderBrowser;
    /**
     * Equals currentPath only after that image has loaded; updateCurrentPath then recolors without
     * decoding again. A failed load or loaded embedded art resets it to null.
     */
    private String loadedPath; //loadedpath already loaded
    /**
     * While this is non-null, confirmExit and saveStateIfNeeded skip saveState, onBackPressed and
     * the folder-save button do nothing, onResume skips its refresh, and enqueueSongs stops early
     * once the task asks to stop.
     */
    RestorePlayListTask restoreTask;
    View contentView;
    LrcView lrcView; // lyricview
    LinearLayout bottomLayout;
    private int listBgColor;
    Handler handler;
    int lyricHighlightFontSize;
    int lyricNormalFontSize;
    /**
     * Cache of the Flat-mode home list. Null makes getHomeFileList reload the folderflat table,
     * and the rescan menu item clears it before scanning again.
     */
    List flatMusicList;
    FileListAdapter2 listAdapter;
    /**
     * Set by each checkWritableAccess call that finds the file. It is true only when the target is
     * on a removable volume whose tree access is either granted or still to be requested.
     */
    boolean useDocumentTree;
    /**
     * Checked and cleared by onActivityResult for request 261. Only while it is set does that
     * result re-check access to the first pending item before pasting.
     */
    boolean awaitingTreeUri;
    /**
     * Set in onActivityResult for request 261 to whether the first pending item needs a document
     * tree, that is, whether its access result is above 0.
     */
    boolean srcUseDocumentTree;
    boolean destUseDocumentTree;
    boolean mOpenOptionFlag;
    boolean mFromFolderBrowserClick;
    String currentArtist;
    String selectedSdCardPath;
    /**
     * The path whose volume decides, in onActivityResult, which tree the user must pick. For
     * request 264 it is also the folder to create through that tree.
     */
    String pendingPath;
    /**
     * Argument of the PlaybackTask that onActivityResult starts for request 261.
     */
    String currentPath2;
    String mArtistName;
    String mAlbumTitle;
    /**
     * Registered only while the activity launched by the edit-tags item is open. onActivityResult
     * for request 265 or onDestroy unregisters it, so registerReceiver runs at most once per
     * registration.
     */
    private MediaButtonReceiver mediaButtonReceiver;
    private AutoScrollTextView titleText2;
    HorizontalScrollView pathScrollView;
    ProgressDialog mProgressDialog;
    LinearLayout bottomBar;
    private boolean bound;
    AppCompatImageView albumImage2;
    ViewPager viewPager;
    TabPagerAdapter controlPanel;
    /**
     * currentDirectory and selectedIndex supply the title and the icon resource that
     * refreshTabView shows for the page with ordinal 3. openDirectory sets the title.
     */
    String currentDirectory = "";
    int selectedIndex = 0;
    View backgroundView = null;
    View albumContainer = null;
    NowPlayingImageView albumArtView = null;
    private ImageView albumImage = null;
    /**
     * True while message 0x100 (256) from resumePlayback is queued. cancelPendingUpdate removes
     * that message and clears the flag.
     */
    private boolean hasPendingUpdate = false;
    /**
     * While this is set, onResume skips reloading the custom image. updateCurrentPath clears it
     * after a successful load.
     */
    private boolean artUpdatePending = false;
    /**
     * Both fields are reset by resumePlayback each time it queues a new update message.
     */
    long playStartMillis = -1L;
    int listPosition = 0;
    PlayerService playerService = null;
    SimPlaySrvCallback playerListener = null;
    /**
     * File path of the song whose cover was last read. While the same song is shown,
     * updateNowPlayingView skips rereading the cover and can reuse the loaded lyrics.
     */
    String mPrevAlbumPath = "";
    /**
     * The page shown. refreshTabView and scrollToPosition switch on its ordinal, handling 1 with
     * the folder list and 2 with the queue list.
     */
    ViewMode viewMode2 = ViewMode.FOLDER;
    /**
     * Set through setPendingTab when selection mode starts on a page.
     */
    ViewMode pageTypeOverride = ViewMode.NONE;
    FileOperations dialogManager = null;
    boolean isInitialized = false;
    /**
     * Holds the folder page's entries and serves as listView's click handler. Its current path is
     * empty while the root list is shown.
     */
    FolderAdapter folderBrowser2 = new FolderAdapter(this);
    /**
     * Holds the queue page's entries and serves as the queue list's click, drop and drag handler.
     * An empty current group means the group list is shown.
     */
    MusicQueue musicQueue = new MusicQueue(this);
    /**
     * Back-navigation stacks of ListScrollState entries. onBackPressed restores the last entry's
     * key and scroll offset and then removes it; the stack is cleared whenever the page jumps
     * elsewhere.
     */
    final LinkedList folderHistory = new LinkedList<>();
    final LinkedList queueHistory = new LinkedList<>();
    /**
     * Saved as IsPlayMusicInMusicQueue and passed as the flag argument of the service's
     * enqueueSongs calls. Several paths clear it after the queue is replaced.
     */
    boolean autoPlay = false;
    boolean mHideTime = false;
    boolean mHideArtist = false;
    boolean mHideAlbum = false;
    boolean mSingleline = true;
    boolean mShowArtistAndAlbum = true;
    boolean mSleepModeOnlySettingThisTime = false;
    private boolean autoPlayEnabled = true;
    private boolean mIsHiddenTabtitleBar = false;
    /**
     * dividersHidden and useAlbumArtColor mirror IsHiddenListviewDivider and IsSetColorByImage.
     * updateDividers reads the first; updateBackground and getTagColor read the second.
     */
    private boolean dividersHidden = true;
    private boolean useAlbumArtColor = true;
    private boolean mIsDisplayCustomImage = true;
    /**
     * The two cue flags gate isPlayableFile(File, boolean, boolean): the first applies to ordinary
     * calls and the second when the file is flagged lossy, unless force is passed.
     */
    boolean mParseOnlySingleEmbeddedCue = true;
    boolean mParseMultiEmbeddedCue = false;
    /**
     * Mirror IsPutPlaylistToTop and IsHidePlaylist. The default copies below snapshot them when
     * settings open, so onActivityResult can tell whether the group list must be reloaded.
     */
    boolean putPlaylistToTop = true;
    boolean hidePlaylist = false;
    private boolean mIsShowLocalLyric = true;
    private boolean mIsNowplayingTextMarquee = true;
    boolean mIsShowShowNowPlayingButton = true;
    boolean mIsShowVolumeButton = false;
    boolean mIsShowSleepCatButton = true;
    private boolean mIsStatusChange = false;
    private boolean mIsNavigationChange = false;				// 透明なバーにする
    private boolean mIsTextColorChangeByTheme = true;
    private boolean mIsShowPlayModeButton = true; // playmode
    private boolean mIsShowFolderSaveButton = true; // folder save
    private String mNpAImageScaleType = "Normal";
    private boolean defaultPutPlaylistToTop = true;
    private boolean defaultHidePlaylist = false;
    /**
     * Set when the settings screen is opened, and cleared after onActivityResult compares the
     * playlist options.
     */
    private boolean prefsChanged = false;
    /**
     * Set once embedded album art has loaded. onResume then only recolors instead of loading the
     * custom image over the art.
     */
    private boolean mFlagNeedUpdateFlag = false;
    /**
     * -10720320 is the same int as 0xff5c6bc0, the fallback onResume uses when DefaultColor cannot
     * be parsed.
     */
    private int backgroundColor = -10720320;
    /**
     * Alpha for the overlay. Values 0 to 255 are shifted into the top byte, so 128 gives
     * 0x80000000; -1 or any value outside that range falls back to getTransparentColor.
     */
    private int backgroundAlpha = -1;
    /**
     * Both colors stay -1 until onResume loads the preferences. A change to either color reloads
     * the lists with refreshList(true).
     */
    int listViewFontColor = -1;
    int mListviewIconColor = -1;
    /**
     * 歌词面板透明度
     */
    float lyricPictureAlpha;
    /**
     * Mirrors LyricPictureBkIsBlack. When it is set, updateBackground paints the now-playing art
     * view black; otherwise it uses the marked color.
     */
    boolean isDarkTheme;
    /**
     * Encoding reported by the last loadCueTracks call. While the folder page has a file open, the
     * folder menu uses its label as an item title.
     */
    CueEncoding cueEncoding;
    /**
     * Maps canonical mount paths to volume info, in insertion order. A null value marks a readable
     * path with no info, such as /storage. Lookups that need info check for null, and prefix
     * searches take the first key that fits.
     */
    LinkedHashMap<String, StorageVolumeInfo> storageVolumes;
    /**
     * The exit confirmation dialog, kept so dismissDialog can close it.
     */
    DialogInterface activeDialog;
    private int playModeIndex;
    /**
     * Chooses the pause or play icon in updateMenuIcons; setMenuOptionEnabled writes it.
     */
    boolean isPlaying;
    private boolean isBound;
    /**
     * True between onPause and onResume; resumePlayback queues nothing while it is set.
     */
    private boolean isPaused;
    /**
     * Items waiting to be pasted. The paste menu item shows only while this is non-null, and
     * onActivityResult for request 261 checks access to its first item.
     */
    LinkedList pendingActions;
    ServiceConnection serviceConnection;
    /**
     * Guards the body of highlightCurrentItem.
     */
    Object lock;
    Runnable onPlayRunnable;
    Runnable hideControlsRunnable;
    /**
     * Navigation bar color captured from the window before isInitialized is set. It is restored
     * whenever the transparent-bar option is off.
     */
    private int navigationBarColor;
    /**
     * Ensures updateBackground adds the mark layout listener only once.
     */
    boolean isLayoutListenerAdded;
    /**
     * Snapshot of hasPendingUpdate taken when a seek drag starts. onStopTrackingTouch uses it to
     * restart updates when playback is neither playing nor paused.
     */
    private boolean containsPending;
    /**
     * Callbacks keyed by request code, for example 262 for a rename retry. onActivityResult runs
     * them after the user grants a document tree.
     */
    Map actionHandlers;
    boolean dialogHidedExtraSelector;

    static {
        // AppCompat needs this switch to load vector drawables from resources before Lollipop. As
        // a static block, it runs once per process, before the first instance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

  /**
   * Sets the remaining defaults: lyric picture alpha 0.7, a dark background, automatic cue
   * encoding and play mode 0. It also creates the service connection and the runnables, each
   * handed this activity.
   */
  public MainActivityV2() {
    ImageView.ScaleType type = ImageView.ScaleType.FIT_CENTER;
    ImageView.ScaleType type1 = ImageView.ScaleType.CENTER_CROP;
    lyricPictureAlpha = 0.7F;
    isDarkTheme = true;
    cueEncoding = CueEncoding.AUTO;
    storageVolumes = null;
    activeDialog = null;
    playModeIndex = 0;
    isPlaying = false;
    bound = false;
    pendingActions = null;
    serviceConnection = new MainServiceConnection(this);
    lock = new Object();
    onPlayRunnable = new AdapterNotifyRunnable(this);
    hideControlsRunnable = new NotifyAdapterRunnable(this);
    navigationBarColor = Color.BLACK;
    isLayoutListenerAdded = false;
    containsPending = false;
    actionHandlers = new HashMap<>();
  }

    /**
     * Moves the play mode on by one. Index 3 becomes 4, reaches playModeIcons.length and wraps to
     * 0. The mode name is written with commit before the service is told, and the menu is rebuilt
     * afterwards to swap the icon.
     */
    private void switchPlayMode() {
        if (++playModeIndex >= playModeIcons.length) {
            playModeIndex = 0;
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        PlayMode[] modes = PlayMode.values();
        String newModeName = modes[playModeIndex].name();
        edit.putString("PlayMode", newModeName);
        edit.commit();
        Toast.makeText(getApplicationContext(), modes[playModeIndex].getLabel(), Toast.LENGTH_SHORT).show();
        try {
            this.playerService.setPlayMode(newModeName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.dialogManager.refreshMenu();
    }

    /**
     * While a scan task is running, the user must confirm exiting; the dialog is stored in
     * activeDialog so dismissDialog can close it. Otherwise state is saved and ExitAppTask runs at
     * once.
     */
    final void confirmExit() {
        if (scanTask != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.prompt_msg_exit));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(getString(R.string.prompt_msg_tasknodone_is_exit));
            builder.setPositiveButton(getString(R.string.prompt_msg_yes), new StopTaskDialogListener(this));
            builder.setNegativeButton(getString(R.string.prompt_msg_no), new ExitNoClickListener(this));
            builder.setOnCancelListener(new ExitDialogCancelListener(this));
            this.activeDialog = builder.show();
        } else {
            // State is saved only when no restoreTask is set, matching saveStateIfNeeded.
            if (this.restoreTask == null) {
                saveState();
            }
            new ExitAppTask(this).execute(new Void[0]);
        }
    }

    /**
     * Opens the queue page on the now-playing group. Queue history is cleared before switching,
     * because its saved scroll positions belong to the group being left.
     */
    static void showNowPlayingQueue(MainActivityV2 activity) {
        ViewMode current = activity.viewMode2;
        ViewMode queueMode = ViewMode.MUSICQUEUE;
        if (current != queueMode) {
            activity.controlPanel.selectTab(queueMode.getValue());
        }
        if (!activity.musicQueue.getCurrentGroup().equals("NOWPLAYING_PLAYLIST")) {
            activity.queueHistory.clear();
            activity.musicQueue.switchGroup("NOWPLAYING_PLAYLIST", null);
        }
    }

    /**
     * Builds the folder page's root list. In Flat mode it reuses flatMusicList or reads it once
     * from the folderflat table, dropping rows whose directory no longer exists. Otherwise it
     * lists the root, each mounted volume and each saved folder.
     */
    final List getHomeFileList() {
        List arrayList;
        if (viewMode == FolderViewMode.Flat) {
            arrayList = this.flatMusicList;
            new StringBuilder("getHomeFileList0 ").append(arrayList).toString();
            if (arrayList == null) {
                // The transaction is committed and ended only when DbTransaction opened one, and
                // the helper is released either way.
                DbTransaction db = new DbTransaction(this, false, false);
                ArrayList arrayList2 = new ArrayList<>();
                Cursor rawQuery = db.database.rawQuery("select * from folderflat", null);
                arrayList2.ensureCapacity(rawQuery.getCount());
                while (rawQuery.moveToNext()) {
                    File file = new File(rawQuery.getString(rawQuery.getColumnIndex("ff_path")));
                    if (file.exists() && file.isDirectory()) {
                        arrayList2.add(new MusicDbHelper.MusicInfoxFile(file));
                    }
                }
                rawQuery.close();
                this.flatMusicList = arrayList2;
                if (db.inTransaction) {
                    db.database.setTransactionSuccessful();
                    db.database.endTransaction();
                }
                MusicDbHelper.release();
                arrayList = arrayList2;
            } else {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((MusicInfo) it.next()).genre = null;
                }
            }
            int size = arrayList.size();
            new StringBuilder("getHomeFileList1 ").append(size).toString();
            // The list is sorted on every call, so a cached list is sorted again.
            Collections.sort(arrayList, nameComparator);
        } else {
            arrayList = new ArrayList<>();
            // The root entry is added only when / is readable.
            if (new File("/").canRead()) {
                arrayList.add(new MusicInfo(getResources().getString(R.string.ROOTFOLDER), "/", false));
            }
            // Clearing the field first makes getStorageVolumes rescan the mounts instead of
            // returning its cache.
            this.storageVolumes = null;
            this.storageVolumes = getStorageVolumes();
            for (Map.Entry entry : this.storageVolumes.entrySet()) {
                StorageVolumeInfo value = (StorageVolumeInfo) entry.getValue();
                if (value != null) {
                    arrayList.add(new MusicInfo(value.description, (String) entry.getKey(), true));
                }
            }
            SaveFolderDb dbTransaction = new SaveFolderDb(this, false, false);
            ArrayList arrayList3 = dbTransaction.getAll();
            if (dbTransaction.inTransaction) {
                dbTransaction.database.setTransactionSuccessful();
                dbTransaction.database.endTransaction();
            }
            MusicDbHelper.release();
            // Saved folders that are volumes with info were already added, and / was added above,
            // so both are skipped here. Others are labelled by their last segment, so
            // /mnt/usb/Music shows as Music; 47 is the character code of '/'.
            for (String str2 : (ArrayList<String>) arrayList3) {
                if (!str2.equals("/")) {
                    if (!this.storageVolumes.containsKey(str2) || this.storageVolumes.get(str2) == null) {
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
     * Returns the first checked entry of the current page, or null when nothing is checked. With
     * several entries checked, only the lowest position counts.
     */
    final MusicInfo getSelectedMusicInfo() {
        FileListAdapter2 currentAdapter = currentAdapter();
        ArrayList list = currentAdapter.tracks;
        for (int i_1 = 0; i_1 < currentAdapter.getCount(); i_1++) {
            if (currentAdapter.checkedItems[i_1]) {
                return (MusicInfo) list.get(i_1);
            }
        }
        return null;
    }

    /**
     * Reloads the saved play mode, Normal by default, so the menu icon matches it, and asks the
     * service to reread its preferences. Nothing happens before the service connects.
     */
    final void restorePlayMode() {
        if (this.playerService != null) {
            playModeIndex = PlayMode.valueOf(getPrefs().getString("PlayMode", PlayMode.Normal.toString())).ordinal();
            try {
                this.playerService.reloadPreferences();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.dialogManager.refreshMenu();
        }
    }

    /**
     * Colors the screen from one of two sources. With a GenerateColor tag on the now-playing view,
     * colors come from that tag and its mark-color tag, or from backgroundColor darkened by
     * backgroundAlpha when useAlbumArtColor is off. Without the tag, they come from the album
     * color resources. For example, 0xff5c6bc0 with backgroundAlpha 128 blends to 0xff2e3560.
     */
    final void updateBackground() {
        new StringBuilder("updateBackground ").append(this.useAlbumArtColor).toString();
        int mainColor;
        int translucentColor;
        int markedColor;
        int barColor;
        if (this.backgroundView.getTag(R.id.GenerateColor) != null) {
            this.albumContainer.setPadding(0, 0, 0, 0);
            this.albumArtView.setVisibility(View.VISIBLE);
            this.albumImage.setVisibility(View.GONE);
            if (this.useAlbumArtColor) {
                mainColor = (Integer) this.backgroundView.getTag(R.id.GenerateColor);
                translucentColor = getTransparentColor(mainColor);
                markedColor = (Integer) this.backgroundView.getTag(R.id.GenerateWithMarkColor);
            } else {
                mainColor = this.backgroundColor;
                int alpha = this.backgroundAlpha;
                if (alpha >= 0 && alpha <= 255) {
                    translucentColor = alpha << 24;
                } else {
                    translucentColor = getTransparentColor(mainColor);
                }
                markedColor = blendColors(mainColor, translucentColor);
            }
            // On the now-playing page the bars are translucent over the art; on the other pages
            // they take the solid marked color.
            if (this.viewMode2 == ViewMode.NOPLAYING) {
                barColor = translucentColor;
            } else {
                barColor = markedColor;
            }
            this.albumArtView.setBkColor(this.isDarkTheme ? Color.BLACK : markedColor);
            this.albumArtView.setTag(R.id.GenerateWithMarkColor, Integer.valueOf(markedColor));
            // The layout listener is added only once per activity, however often the background is
            // recolored.
            if (!this.isLayoutListenerAdded) {
                this.albumArtView.getViewTreeObserver().addOnGlobalLayoutListener(new MarkLayoutListener(this));
                this.isLayoutListenerAdded = true;
            }
        } else {
            this.albumArtView.setTag(R.id.GenerateWithMarkColor, null);
            // Without art, the container gets a 4 dp bottom padding and wraps its content,
            // replacing the sizing used while art is shown.
            this.albumContainer.setPadding(0, 0, 0, toPixels(4));
            this.albumArtView.setVisibility(View.GONE);
            this.albumImage.setVisibility(View.VISIBLE);
            mainColor = ContextCompat.getColor(this, R.color.background_album);
            translucentColor = ContextCompat.getColor(this, R.color.background_album_semitrans);
            int color = this.backgroundColor;
            int alpha = this.backgroundAlpha;
            markedColor = blendColors(color, alpha >= 0 && alpha <= 255 ? alpha << 24 : getTransparentColor(color));
            ViewGroup.LayoutParams layoutParams = this.albumContainer.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.albumContainer.setMinimumHeight(0);
            // Before Jelly Bean, the container's tag is also reset to 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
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
        // Each case either returns false early or breaks out to set enabled to true. The three
        // select items are enabled whenever the page has an adapter, and with no adapter every
        // item is disabled.
        FileListAdapter2 adapter = activity.currentAdapter();
        boolean enabled = false;
        if (adapter != null) {
            int checkedCount = adapter.checkedCount;
            switch (itemId) {
                case R.id.menu_edit_cancelselect:
                case R.id.menu_edit_fullselect:
                case R.id.menu_edit_invertselect:
                    break;
                case R.id.menu_edit_delete:
                    if (checkedCount > 0) {
                        // Delete is disabled if any checked library entry under the current node is
                        // an all-album entry.
                        if (activity.currentAdapter() instanceof BasicListAdapter && activity.musicQueue.category != null
                                && activity.musicQueue.category.getCurrentNode() instanceof CueTrack) {
                            for (int i = 0; i < adapter.getCount(); i++) {
                                if (adapter.checkedItems[i] && CueSheet.isAllAlbum(
                                        (CueTrack) ((MusicInfo) activity.currentSource().get(i)).metadata)) {
                                    return enabled;
                                }
                            }
                        }
                        break;
                    }
                    return enabled;
                // Tags can be edited for exactly one checked entry that has no directory path and
                // is an existing file with a known audio codec or in the download folder.
                case R.id.menu_edit_edittags:
                    {
                        int sdkInt = Build.VERSION.SDK_INT;
                        MusicInfo info = activity.getSelectedMusicInfo();
                        if (checkedCount == 1 && info != null && !info.hasDirectoryPath() && isAudioFile(new File(info.filePath))) {
                            break;
                        }
                        return enabled;
                    }
                // File operations need a real folder: the current path must be non-empty, so not
                // the root list, and must not be a file opened as a folder. Rename also needs
                // exactly one entry.
                case R.id.menu_edit_filecopy:
                case R.id.menu_edit_filecut:
                case R.id.menu_edit_filedelete:
                case R.id.menu_edit_filerename:
                    if (checkedCount <= 0 || activity.folderBrowser2.getCurrentPath().isEmpty()
                            || new File(activity.folderBrowser2.getCurrentPath()).isFile()
                            || itemId == R.id.menu_edit_filerename && checkedCount != 1) {
                        return enabled;
                    }
                    break;
                // Going to the album list needs one checked entry in a category whose current node
                // has a parent. In addition, either that parent must be an AlbumCategory or the
                // node must be a SongListNode.
                case R.id.menu_edit_gotoalbumlist:
                    if (checkedCount != 1 || activity.musicQueue.category == null
                            || activity.musicQueue.category.getCurrentNode().parent == null
                            || !(activity.musicQueue.category.getCurrentNode().parent instanceof AlbumCategory)
                            && !(activity.musicQueue.category.getCurrentNode() instanceof SongListNode)) {
                        return enabled;
                    }
                    break;
                // Going to the artist list needs one checked entry and a current node with a
                // parent. It is then allowed when that parent is not an AlbumCategory, when the
                // node is the all-album node, or when the node is a SongListNode.
                case R.id.menu_edit_gotoartistlist:
                    {
                        CueSheet browser = activity.musicQueue.category;
                        if (browser != null && checkedCount == 1) {
                            CueTrack node = browser.getCurrentNode();
                            CueTrack parent = node.parent;
                            if (parent != null && (parent instanceof CueTrack
                                    && (!(parent instanceof AlbumCategory) || CueSheet.isAllAlbum(node))
                                    || node instanceof SongListNode)) {
                                break;
                            }
                        }
                        return enabled;
                    }
                // These two items need exactly one checked entry.
                case R.id.menu_edit_gotofolderlist:
                case R.id.menu_edit_rename:
                    if (checkedCount != 1) {
                        return enabled;
                    }
                    break;
                // Properties for a single entry are refused only on the queue page's top-level
                // group list. For several entries they need the folder page showing a directory or
                // the root list.
                case R.id.menu_edit_prop:
                    {
                        if (checkedCount <= 0) {
                            return enabled;
                        }
                        ViewMode mode = activity.viewMode2;
                        if (checkedCount != 1
                                ? mode != ViewMode.FOLDER || !new File(activity.folderBrowser2.getCurrentPath()).isDirectory()
                                        && !activity.folderBrowser2.getCurrentPath().isEmpty()
                                : mode == ViewMode.MUSICQUEUE && activity.musicQueue.getCurrentGroup().equals("")) {
                            return enabled;
                        }
                        break;
                    }
                // Saving needs at least one checked folder. At the root list it is allowed only in
                // Flat mode.
                case R.id.menu_edit_savefolder:
                    if (adapter.folderCount <= 0
                            || activity.folderBrowser2.getCurrentPath().isEmpty() && viewMode != FolderViewMode.Flat) {
                        return enabled;
                    }
                    break;
                // Saved folders can be removed only from the explorer root list, and only when no
                // checked entry is a mounted volume with info.
                case R.id.menu_edit_savefolderdelete:
                    if (checkedCount <= 0 || !activity.folderBrowser2.getCurrentPath().isEmpty()
                            || viewMode == FolderViewMode.Flat) {
                        return enabled;
                    }
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.checkedItems[i]) {
                            MusicInfo info = (MusicInfo) activity.folderBrowser2.get(i);
                            if (activity.storageVolumes.containsKey(info.filePath) && activity.storageVolumes.get(info.filePath) != null) {
                                return enabled;
                            }
                        }
                    }
                    break;
                // Sharing needs checked entries that include no folder and none of the entries
                // fileCount counts.
                case R.id.menu_edit_share:
                    if (checkedCount > 0 && adapter.folderCount <= 0 && adapter.fileCount <= 0) {
                        break;
                    }
                    return enabled;
                // Every other item needs at least one checked entry.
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

    /**
     * Sets the title shown for page ordinal 3 and redraws the tab bar.
     */
    static void openDirectory(MainActivityV2 activity, String path) {
        activity.currentDirectory = path;
        activity.refreshTabView();
    }

    // Smooth-scrolls to nearby positions and jumps straight to far ones.
    static void scrollToPosition(MainActivityV2 activity, int position) {
        // Pages other than ordinals 1 and 2 are ignored. Within 20 rows the list scrolls smoothly;
        // from first visible row 100, position 130 is 30 rows away and is reached at once with
        // setSelection.
        int ordinal = activity.viewMode2.ordinal();
        ListView view;
        if (ordinal != 1) {
            if (ordinal != 2) {
                return;
            }
            int abs = Math.abs(activity.queueListView.getFirstVisiblePosition() - position);
            view = activity.queueListView;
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
     * Only the play/pause icon follows the flag; the menu is rebuilt to show it.
     */
    static void setMenuOptionEnabled(MainActivityV2 activity, boolean enabled) {
        activity.isPlaying = enabled;
        activity.dialogManager.refreshMenu();
    }

    /**
     * Skipped while restoreTask is set, the same rule confirmExit keeps before saving.
     */
    static void saveStateIfNeeded(MainActivityV2 activity) {
        if (activity.restoreTask == null) {
            activity.saveState();
        }
    }

    /**
     * The dialog stays in mProgressDialog so showProgressDialog can reuse it.
     */
    static void dismissProgressDialog(MainActivityV2 activity) {
        ProgressDialog dialog = activity.mProgressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

	/**
	 * Runs an action-mode item on the checked entries. folderAdapter is the folder list's adapter,
	 * tmp the queue list's adapter, and adapter the one of the page shown. Nothing happens on the
	 * now-playing page, where currentAdapter returns null.
	 */
	final void handleEditMenuItem(int menuId) {

		FileListAdapter2 folderAdapter = (FileListAdapter2) listView.getAdapter();
		FileListAdapter2 tmp = (FileListAdapter2) queueListView.getSrcAdapter();
		FileListAdapter2 adapter = currentAdapter();
		if (adapter == null)
			return;
		switch (menuId) {
		case R.id.menu_edit_addtomusicqueue: {
			if (adapter.checkedCount > 0) {

				// The first choice creates a new group. When the entries come from the queue page,
				// the group it is showing is left out, so entries are not offered their own group.
				List<String> groupNames = new ArrayList<String>();
				groupNames.add(getString(R.string.menu_addmusicqueuegroup));
				for (String n : (List<String>) musicQueue.getGroupNames()) {
					if (adapter == tmp && musicQueue.getCurrentGroup().equals(n)) {
						continue;
					}
					groupNames.add(musicQueue.getGroupTitle(n));
				}
				String title = getString(R.string.prompt_msg_send_to_play_queue);
				String[] items = new String[groupNames.size()];
				groupNames.toArray(items);
				View v = LayoutInflater.from(MainActivityV2.this).inflate(
						R.layout.view_dialog_addtoqueue_custom, new LinearLayout(this), false);
				RadioGroup m = (RadioGroup) v.findViewById(R.id.radioGroup1);
				RadioButton checkRadio = (RadioButton) v.findViewById(R.id.radio1);
				CheckBox cb = (CheckBox) v.findViewById(R.id.cbNoDuplicate);
				CheckBox cb2 = (CheckBox) v.findViewById(R.id.cbCategory);

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this, R.style.MyAlertDialogTheme);
				builder.setTitle(title);
				builder.setItems(items, new ChoiceDialogClickListener(this, checkRadio, cb2, items, cb));

				builder.setView(v);

				builder.show();
				m.setOnCheckedChangeListener(new RadioEnableListener(this, cb2, checkRadio));
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_add_song_please), Toast.LENGTH_SHORT).show();
			}

		}
			break;
		case R.id.menu_edit_addtoplaylist:
		case R.id.menu_edit_play: {
			// Play and add-to-playlist share one task. It reads the queue or folder entries
			// depending on the page and targets the now-playing group; only the play flag differs.
			// A task already running blocks both.
			final boolean flag1 = menuId == R.id.menu_edit_play;

			if (scanTask == null) {
				scanTask = new PlaybackTask(viewMode2 == ViewMode.MUSICQUEUE ? tmp : folderAdapter,
						viewMode2 == ViewMode.MUSICQUEUE ? musicQueue
								: folderBrowser2, musicQueue, playerService, flag1, false, false);
				scanTask.attachActivity(this);
				scanTask.execute("NOWPLAYING_PLAYLIST");
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
			}
			// Action mode ends whether or not the task was started.
			dialogManager.exitActionMode();
		}
			break;
		case R.id.menu_edit_cancelselect:
			adapter.setAllChecked(false);
			MainActivityV2.this.dialogManager.updateSelectCount();
			break;
		case R.id.menu_edit_delete: {
			// Branches on the queue adapter's type. GroupListAdapter is tested before
			// MusicQueueAdapter because a GroupListAdapter also passes the MusicQueueAdapter test.
			// Both group branches confirm through a dialog, while the song branches delete at
			// once.
			if (tmp instanceof GroupListAdapter) {
				if (tmp.checkedCount <= 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.prompt_msg_select_playqueue_please), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (scanTask == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);
					builder.setTitle(getString(R.string.prompt_msg_delete_playqueue));
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage(String.format(getString(R.string.prompt_msg_delete_n_playqueue),
							tmp.checkedCount));
					builder.setPositiveButton(getString(R.string.prompt_msg_ok), new DeleteConfirmClickListener(this, tmp));
					builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new DeleteConfirmCancelListener(this));
					builder.show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.prompt_msg_task_doing_cannot_delete_playqueue),
							Toast.LENGTH_SHORT).show();
				}
			} else if (tmp instanceof MusicQueueAdapter) {
				if (tmp.checkedCount <= 0) {

					Toast.makeText(getApplicationContext(),
							getString(R.string.prompt_msg_select_playqueue_please), Toast.LENGTH_SHORT)
							.show();
					break;

				}

				boolean bAction = false;
				if (scanTask != null) {

					Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_task_doing_cannot_delete_playqueue), Toast.LENGTH_SHORT).show();
				} else
					bAction = true;
				if (bAction) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);
					builder.setTitle(getString(R.string.prompt_msg_delete_playqueue));
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setMessage(String.format(getString(R.string.prompt_msg_delete_n_playqueue),
							tmp.checkedCount));
					builder.setPositiveButton(getString(R.string.prompt_msg_ok), new DeleteQueueClickListener(this, tmp));
					builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new DeleteQueueCancelListener(this));
					builder.show();
				}
			} else if (tmp instanceof BasicListAdapter) {
				if (scanTask == null) {
					// Checked songs in a category are identified by their fileSize values. The
					// HashSet drops repeats, so the toast counts distinct values.
					List<MusicInfo> tracks = tmp.tracks;
					final Set<Long> selectedItems = new HashSet<Long>();
					for (int i = 0; i < tmp.getCount(); ++i) {
						if (tmp.checkedItems[i]) {
							selectedItems.add(tracks.get(i).fileSize);
						}
					}

					if (selectedItems.size() > 0) {
						musicQueue.category.applySelection(selectedItems);
					}
					Toast.makeText(
							getApplicationContext(),
							String.format(getString(R.string.prompt_msg_delete_n_song_done),
									selectedItems.size()), Toast.LENGTH_SHORT).show();
					MainActivityV2.this.dialogManager.exitActionMode();
					musicQueue.setAdapter(null);
					this.highlightCurrentItem(false);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.prompt_msg_task_doing_cannot_delete_song),
							Toast.LENGTH_SHORT).show();
				}

			} else {

				if (scanTask == null) {

					List<MusicInfo> songs = tmp.tracks;

					if (musicQueue.isNowPlaying()) {
						// the now-playing queue is edited through the player service by position
						final List<Integer> selectedItems = new ArrayList<Integer>();
						for (int i = 0; i < tmp.getCount(); ++i) {
							if (tmp.checkedItems[i]) {
								selectedItems.add(i);
							}
						}

						// autoPlay is cleared here and listAdapter is nulled below, so the next
						// play rebuilds the service queue instead of trusting old position maps.
						if (selectedItems.size() > 0) {
							autoPlay = false;
							int[] indexs = new int[selectedItems.size()];
							Iterator<Integer> it = selectedItems.iterator();
							int i = 0;
							while (it.hasNext()) {
								indexs[i++] = it.next();
							}
							try {
								playerService.removeByIndexes(indexs, true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

						Toast.makeText(
								getApplicationContext(),
								String.format(getString(R.string.prompt_msg_delete_n_song_done),
										selectedItems.size()), Toast.LENGTH_SHORT).show();

						listAdapter = null;
					} else {
						// In a stored group, the fileSize values of the checked songs go to
						// saveQueue together with the current group.
						final List<Long> selectedItems = new LinkedList<Long>();

						for (int i = 0; i < tmp.getCount(); ++i) {
							if (tmp.checkedItems[i]) {
								selectedItems.add(songs.get(i).fileSize);
							}
						}
						if (selectedItems.size() > 0) {
							musicQueue.saveQueue(selectedItems, musicQueue.getCurrentGroup());

						}
						Toast.makeText(
								getApplicationContext(),
								String.format(getString(R.string.prompt_msg_delete_n_song_done),
										selectedItems.size()), Toast.LENGTH_SHORT).show();
					}
					// Resetting the queue adapter makes the list reload from the changed data
					// before the highlight is recomputed.
					MainActivityV2.this.dialogManager.exitActionMode();
					musicQueue.setAdapter(null);
					this.highlightCurrentItem(false);

				} else
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.prompt_msg_task_doing_cannot_delete_song),
							Toast.LENGTH_SHORT).show();

			}
		}
			break;
		case R.id.menu_edit_edittags:
			// Needs a selected entry. The launch below targets an explicit component in another
			// package and passes the title, the path and the service's play state as extras.
			MusicInfo selectedMusic=this.getSelectedMusicInfo();
			if(selectedMusic==null) break;
			try{
				 ComponentName comp = new ComponentName(
							"com.pelreren.musictageditor",
							"com.pelreren.musictageditor.SongDetailActivity");


					Intent intent=new Intent(Intent.ACTION_MAIN);
					intent.putExtra("display_name", selectedMusic.title);
					intent.putExtra("filepath", selectedMusic.filePath);
					intent.putExtra("playstate", playerService.getPlayState());
					intent.setComponent(comp);
					// Request code 0x109 is 265, the code onActivityResult handles when that
					// activity returns.
					this.startActivityForResult(intent, 0x109);
					// The receiver is registered only once while that activity is open;
					// onActivityResult for 265 and onDestroy unregister it.
					if (mediaButtonReceiver == null) {
						mediaButtonReceiver = new MediaButtonReceiver();
						IntentFilter filter = new IntentFilter();
						filter.addAction(
								"com.pelreren.simlosslessplay.MediaButtonReceiver");
						registerReceiver(mediaButtonReceiver, filter);
					}
			 
			}
			catch(ActivityNotFoundException e){
				// the tag editor app is not installed: offer the market or a download link
				SpannableString sapp=new SpannableString("Приложения не найдены");
				 // The message puts an IconSpan on the first character of the name and bolds the
				 // rest, then adds the package in parentheses.
				 IconSpan span = new IconSpan(this, 0);
				 Spannable msu=Spannable.Factory.getInstance()
			              .newSpannable("Редактор  тегов");
				 msu.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				 StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
				 msu.setSpan(bss, 1, msu.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				 String spkgname="com.pelreren.musictageditor";
				 SpannableString sname=new SpannableString(String.format("(%s)", spkgname));
				 SpannableStringBuilder ssb = new SpannableStringBuilder();
				    ssb.append(sapp);
				    ssb.append(msu);
				    ssb.append(sname);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(ssb);
			    

				builder.setPositiveButton("Маркет", new MarketClickListener(this));
				builder.setNeutralButton("URL скачать", new DownloadUrlClickListener(this));
				builder.setNegativeButton(R.string.prompt_msg_cancel, new MainActivityCancelListener(this));
				builder.show();

 
			}catch (RemoteException e) {
				e.printStackTrace();
			}

			break;
		case R.id.menu_edit_filecopy:
		case R.id.menu_edit_filecut:
			// Copy and cut only record the mode in dialogManager; the paste item carries out the
			// operation later.
			dialogManager.setCutMode(menuId == R.id.menu_edit_filecut ? true : false);
			dialogManager.exitActionMode();
			dialogManager.refreshMenu();
			break;
		case R.id.menu_edit_filedelete:
			dialogManager.deleteMusic(null);
			break;

		case R.id.menu_edit_filerename: {
			final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_edit, new LinearLayout(this), false);
			EditText editor = (EditText) v.findViewById(R.id.edit);

			final MusicInfo music = this.getSelectedMusicInfo();
			if (music != null) {
				String info = music.title;
				editor.setText(info);
				// preselect the name without its extension
				int count = -1;
				// Only a regular file keeps its extension unselected. For 01 Intro.flac the dot is
				// at index 8, so characters 0 to 8 are selected.
				if (music.isRegularFile()) {
					count = info.lastIndexOf('.');
				}
				if (count >= 0) {
					editor.setSelection(0, count);
				} else
					editor.selectAll();
				builder.setTitle(getString(R.string.prompt_msg_rename));
				builder.setView(v);
				builder.setPositiveButton(getString(R.string.prompt_msg_ok), new RenameFileListener(this, music, editor));
				builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new MainCancelListener(this));
				builder.show();
				postAction(this, editor);
			}
		}

			break;
		case R.id.menu_edit_fullselect:
			adapter.setAllChecked(true);
			MainActivityV2.this.dialogManager.updateSelectCount();
			break;
		case R.id.menu_edit_gotoalbumlist:
		case R.id.menu_edit_gotoartistlist:

			// The jump runs later from the handler queue, after this menu callback has returned.
			final MusicInfo selectedInfo = this.getSelectedMusicInfo();
			if (selectedInfo != null) {
				handler.post(new MenuEditRunnable(this, selectedInfo, menuId));
			}
			break;
		case R.id.menu_edit_invertselect:
			// Only marked entries toggle. The counters are updated before the flag flips because
			// each reads the old state: a checked entry lowers checkedCount by one, and an
			// unchecked one raises it.
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.isMarked(i)) {
					adapter.checkedCount = adapter.checkedItems[i] ? (adapter.checkedCount - 1)
							: (adapter.checkedCount + 1);
					MusicInfo music = (MusicInfo) adapter.tracks.get(i);
					if (music.isDirectoryPath())
						adapter.folderCount = adapter.checkedItems[i] ? (adapter.folderCount - 1)
								: (adapter.folderCount + 1);
					else if (music.hasDirectoryPath()) {
						adapter.fileCount = adapter.checkedItems[i] ? (adapter.fileCount - 1)
								: (adapter.fileCount + 1);
					}
					adapter.checkedItems[i] = !adapter.checkedItems[i];
				}
			}
			adapter.notifyDataSetChanged();
			MainActivityV2.this.dialogManager.updateSelectCount();
			break;
		case R.id.menu_edit_gotofolderlist: {
			// Finds the first checked queue row by position and posts the jump to its folder on
			// the handler.
			int i = 0;
			for (; i < tmp.getCount(); ++i) {
				if (tmp.checkedItems[i]) {
					break;
				}
			}
			if (i < tmp.getCount()) {
				handler.post(new PlayRunnable(this, tmp, i));
			}

			break;
		}
		// For one entry, the dialog shows its path and only the rows that apply. For several
		// entries, the folder page adds path, size and content rows for the current folder.
		case R.id.menu_edit_prop: {
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout parent = new LinearLayout(this);
			View filePropertiesView = inflater.inflate(R.layout.propview, parent, false);
			String title = "";
			if (adapter.checkedCount == 1) {
				final MusicInfo music = this.getSelectedMusicInfo();
				if (music != null) {
					File file = new File(music.filePath);
					title = music.filePath;
					if (!music.hasDirectoryPath()) {
						filePropertiesView.findViewById(R.id.llFileSize).setVisibility(View.VISIBLE);
						if (file.isDirectory())
							filePropertiesView.findViewById(R.id.llFileInclude).setVisibility(View.VISIBLE);
					}

					if (music.hasDirectoryPath() || isPlayableFile(file)) {
						filePropertiesView.findViewById(R.id.llMusicProp).setVisibility(View.VISIBLE);
					}
				}
			} else {

				title = getString(R.string.prompt_msg_prop_multi_file);
				if (viewMode2 == ViewMode.FOLDER) {
					View tmpView = filePropertiesView.findViewById(R.id.llFilePath);
					tmpView.setVisibility(View.VISIBLE);
					((TextView) filePropertiesView.findViewById(R.id.tvFilePathValue)).setText(folderBrowser2
							.getCurrentPath());
					tmpView = filePropertiesView.findViewById(R.id.llFileSize);
					tmpView.setVisibility(View.VISIBLE);
					tmpView = filePropertiesView.findViewById(R.id.llFileInclude);
					tmpView.setVisibility(View.VISIBLE);
				}

			}
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);
			TextView tv = (TextView) filePropertiesView.findViewById(R.id.tvTitle);
			if (!title.isEmpty()) {
				tv.setText(title);
			} else {
				tv.setVisibility(View.GONE);

			}
			// The task fills the dialog after it is shown, and the close button is handed the
			// task.
			FilePropertiesTask task = new FilePropertiesTask(MainActivityV2.this, filePropertiesView, null, null);
			builder.setTitle(getString(R.string.prompt_msg_prop));
			builder.setView(filePropertiesView);
			builder.setPositiveButton(getString(R.string.prompt_msg_close), new ActionConfirmClickListener(this, task));
			builder.show();
			task.execute(new MusicInfo[0]);

		}
			break;
		case R.id.menu_edit_rename: {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityV2.this);

			View v = LayoutInflater.from(this).inflate(R.layout.dialog_edit, new LinearLayout(this), false);
			EditText editor = (EditText) v.findViewById(R.id.edit);
			// Queue groups are identified by their name string, taken from the first checked row;
			// getGroupTitle maps that name to the text shown.
			String groupName = null;
			for (int i = 0; i < tmp.getCount(); ++i) {
				if (tmp.checkedItems[i]) {
					groupName = (String) tmp.getItem(i);
					break;
				}
			}
			if (groupName != null) {

				String info = musicQueue.getGroupTitle(groupName);
				editor.setText(info);

				editor.selectAll();
				builder.setTitle(getString(R.string.prompt_msg_rename_playqueue));
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setView(v);
				builder.setPositiveButton(getString(R.string.prompt_msg_ok),
						new RenameClickListener(this, editor, groupName));
				builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new ActivityCancelListener(this));
				builder.show();
				postAction(this, editor);

			} else
				Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_select_item_not_found), Toast.LENGTH_SHORT).show();
		}
			break;

		case R.id.menu_edit_savefolderdelete: {
			// saved folders can only be deleted from the root list
			String currentPath = this.folderBrowser2.getCurrentPath();
			if (!currentPath.isEmpty()) {
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(String.format("%s?",
					getString(R.string.prompt_msg_delete_saved_folder)));
			builder.setPositiveButton(getString(R.string.prompt_msg_ok), new DeleteSaveFolderClickListener(this, folderAdapter));
			builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new ClosePopupCancelListener(this));
			builder.setOnCancelListener(new ExitActionModeCancelListener(this));
			builder.show();
			break;
		}
		case R.id.menu_edit_savefolder:
			// The saved list is reread for each folder, so a folder saved earlier in the same pass
			// counts as a duplicate. force is false, so only the summary toast shows.
			int succeedcount = 0, failcount = 0;
			for (int i = 0; i < folderAdapter.getCount(); ++i) {
				if (folderAdapter.isMarked(i)) {
					if (folderAdapter.checkedItems[i]) {

						MusicInfo info = (MusicInfo) this.folderBrowser2.get(i);
						String path = info.filePath;
						if (info.isDirectoryPath()) {
							ArrayList<String[]> savedFolders = new ArrayList<String[]>();

							collectFolderPaths(savedFolders);
							if (saveFolderIfNew(path, savedFolders, false))
								++succeedcount;
							else
								++failcount;
						}

					}
				}
			}
			Toast.makeText(
					getApplicationContext(),
					String.format(getString(R.string.prompt_msg_save_folder_succeed_fail),
							succeedcount, failcount), Toast.LENGTH_SHORT).show();
			dialogManager.exitActionMode();
			break;

		case R.id.menu_edit_share: {

			// Only checked entries whose file exists are shared. If none remain, the action mode
			// stays open.
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			File f2;
			List<MusicInfo> tracks = adapter.tracks;
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.checkedItems[i]) {
					f2 = new File(tracks.get(i).filePath);
					if (f2.exists()) {
						Uri u;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							u = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()
									+ ".provider", f2);
						} else
							u = Uri.fromFile(f2);

						imageUris.add(u);
					}
				}
			}
			Intent intent;
			// One file is sent with ACTION_SEND and several with ACTION_SEND_MULTIPLE.
			if (imageUris.size() > 1) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

			} else if (imageUris.size() == 1) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
			} else {
				break;
			}
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			startActivity(Intent.createChooser(intent, getString(R.string.prompt_msg_share_file)));
			dialogManager.exitActionMode();
		}
			break;
		}
	}

    /**
     * Only the menu is rebuilt.
     */
    static void refreshFolderView(MainActivityV2 activity) {
        activity.dialogManager.refreshMenu();
    }

    // stores the value as the seek bar's tag and lets the handler apply it
    static void postSeekBarTag(MainActivityV2 activity, boolean value) {
        activity.progressSeekBar.setTag(Boolean.valueOf(value));
        activity.handler.post(new EnableButtonRunnable(activity));
    }

    @Override
    public void onBackPressed() {
        // Handled in this order: missing permission, restore in progress, action mode, expanded
        // search, then the page. A press reaches the exit logic at the bottom only when the page
        // is already at its top.
        if (!isBound) {
            super.onBackPressed();
            return;
        }
        if (restoreTask != null)
            return;
        if (dialogManager.isActionModeActive()) {
            dialogManager.exitActionMode();
            return;
        }

        if (folderBrowser.isExpanded()) {
            folderBrowser.setSearchExpanded(false);
            return;
        }

        boolean refresh = false;
        boolean playStop = true;
        if (viewMode2 == ViewMode.FOLDER) {
            final String dir = folderBrowser2.getCurrentPath();
            final File dirObj = new File(dir);
            // On the folder page, a saved history entry takes priority over the parent folder and
            // restores both the path and the scroll offset.
            if (folderHistory.size() > 0) {
                final ListScrollState history = (ListScrollState) folderHistory.getLast();
                folderBrowser2.loadPath(history.key);
                listView.setSelectionFromTop(history.firstVisiblePosition, history.topOffset);
                highlightCurrentItem(false);
                folderHistory.removeLast();
                refresh = history.key.isEmpty();
                playStop = false;
            } else if (!folderBrowser2.getCurrentPath().equals("")) {
                final File currentFolder = dirObj.getParentFile();
                // The parent is shown if it exists and, in Flat mode, the current path is a
                // supported audio file, or, in Explorer mode, the parent is not an unreadable /.
                // Otherwise the root list is shown and the menu refreshed, as when leaving /sdcard
                // while / is unreadable.
                if (currentFolder != null
                        && currentFolder.exists()
                        && (viewMode == FolderViewMode.Flat ? AudioDecoder
                                .isSupportedAudio(dirObj.getAbsolutePath())
                                : (!currentFolder.getAbsolutePath().equals(
                                        "/") || currentFolder.canRead()))) {
                    folderBrowser2.showFolder(currentFolder, null);
                } else {
                    folderBrowser2.showFolder(null, null);
                    refresh = true;
                }
                highlightCurrentItem(false);
                playStop = false;
            }
            // The menu changes when returning to the root list or leaving a file opened as a
            // folder.
            if (refresh || dirObj.isFile())
                dialogManager.refreshMenu();
        } else if (viewMode2 == ViewMode.MUSICQUEUE) {
            // At the top-level group list, back only clears history and falls through to the exit
            // logic.
            if (musicQueue.getCurrentGroup().isEmpty())
                queueHistory.clear();
            else {
                // Without a category, or from its top node, the group is left so the refresh
                // lands on the top-level list; inside a category it moves up one node.
                if (musicQueue.category == null || musicQueue.category.moveToParent() == null)
                    musicQueue.setCurrentGroup("");
                musicQueue.refreshQueueList();
                if (queueHistory.size() > 0) {
                    final ListScrollState history = (ListScrollState) queueHistory.getLast();
                    queueListView.setSelectionFromTop(history.firstVisiblePosition, history.topOffset);
                    queueHistory.removeLast();
                }
                highlightCurrentItem(false);
                dialogManager.refreshMenu();
                playStop = false;
            }

        }

        // While music plays, the activity just finishes; otherwise exiting goes through
        // confirmExit.
        if (playStop) {
            try {
                if (playerService != null
                        && PlayerState.valueOf(playerService.getPlayState()) == PlayerState.MPS_PLAYING) {
                    finish();
                    return;
                }
                confirmExit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow icon and the title work like the back key, except that they never exit.
        switch (v.getId()) {
            case R.id.llPlayState:
            case R.id.ivPlayState:
                if (dialogManager.isActionModeActive())
                    break;
                if (viewMode2 == ViewMode.MUSICQUEUE) {
                    if (musicQueue.getCurrentGroup().isEmpty())
                        break;
                    if (musicQueue.category == null
                            || musicQueue.category.moveToParent() == null)
                        musicQueue.setCurrentGroup("");
                    musicQueue.refreshQueueList();
                    highlightCurrentItem(false);
                    queueHistory.clear();
                } else if (viewMode2 == ViewMode.FOLDER) {
                    String path = folderBrowser2.getCurrentPath();
                    // Drops the last path segment. /storage/emulated/0 becomes /storage/emulated;
                    // /storage becomes / when / is readable and the root list otherwise; / becomes
                    // the root list.
                    path = path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/'))
                            : (path.lastIndexOf('/') == 0 && !path.equals("/")
                            && new File("/").canRead() ? "/" : "");
                    folderBrowser2.loadPath(path);
                    highlightCurrentItem(false);
                    if (folderHistory.size() > 0)
                        folderHistory.removeLast();
                } else {
                    // On the now-playing page the click is passed to onLongClick, which shows
                    // properties only when it came from llPlayState.
                    if (viewMode2 == ViewMode.NOPLAYING)
                        onLongClick(v);
                    break;
                }
                dialogManager.refreshMenu();
                break;
            // Tapping the total time skips 5 forward and tapping the play time skips 5 back, in
            // the seconds the seek bar counts, never below 0. The tracking callbacks wrap the
            // change so it seeks the same way a drag does.
            case R.id.tvPlayTime:
            case R.id.tvPlayTotalTime:
                int progress = progressSeekBar.getProgress();
                progress += (v.getId() == R.id.tvPlayTotalTime) ? 5 : -5;
                if (progress < 0)
                    progress = 0;
                onStartTrackingTouch(progressSeekBar);
                progressSeekBar.setProgress(progress);
                onStopTrackingTouch(progressSeekBar);
                break;
            // Other ids are tried as player or bar actions first, then as edit-menu items.
            default:
                if (!handleMenuAction(v.getId()))
                    handleEditMenuItem(v.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without storage permission the request goes out under code 272, and everything below,
        // including the service binding, is skipped.
        super.onCreate(savedInstanceState);
        Window window;
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.isBound = false;
        }
        else {
            this.isBound = true;
        }

		if (!this.isBound) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    272);
			return;
		}

		SimPlayApp.setMainActivity(this);
		AudioDecoder.initLibPath(this);
        // From Lollipop the window draws its own transparent status bar; on KitKat a
        // translucent-status flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        listView = new ListView(this);
        queueListView = (DragSortListView) LayoutInflater.from(this).inflate(R.layout.draglistview,
                new LinearLayout(this), false);

        listBgColor = ContextCompat.getColor(this, R.color.background_album);
        listView.setBackgroundColor(listBgColor);
        queueListView.setBackgroundColor(listBgColor);

        listView.setFastScrollEnabled(true);
        queueListView.setFastScrollEnabled(true);

        queueListView.setDropListener(musicQueue);
        queueListView.setDragActionListener(musicQueue);
        backgroundView = LayoutInflater.from(this).inflate(R.layout.nowplaying, new LinearLayout(this), false);
        albumContainer = backgroundView.findViewById(R.id.flmark);
        albumImage = (ImageView) backgroundView.findViewById(R.id.ivAlbum);
        contentView = backgroundView.findViewById(R.id.lyricLayout);
        lrcView = (LrcView) contentView.findViewById(R.id.lyricView);

        // The pager's three pages are, in order, the folder list, the queue list and the
        // now-playing view.
        controlPanel = new TabPagerAdapter(this, new View[] {listView, queueListView, backgroundView});
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(controlPanel);
        viewPager.setCurrentItem(32766, false);
        viewPager.addOnPageChangeListener(controlPanel);

        albumArtView = (NowPlayingImageView) findViewById(R.id.ivAlbum);
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        artistText = (TextView) findViewById(R.id.tvPlayTotalTime);
        titleText = (TextView) findViewById(R.id.tvPlayTime);

        View actionBarView = findViewById(R.id.actionbar);
        titleText2 = (AutoScrollTextView) actionBarView.findViewById(R.id.tvPlayState);
        pathScrollView = (HorizontalScrollView) actionBarView.findViewById(R.id.svPlayState);
        bottomLayout = (LinearLayout) actionBarView.findViewById(R.id.svPlayStateCon);
        albumImage2 = (AppCompatImageView) actionBarView.findViewById(R.id.ivPlayState);
        loadingBar = (ProgressBar) actionBarView.findViewById(R.id.progressBar1);

        // The folder and queue lists pass item clicks to their data holders, while this activity
        // handles the seek bar, title clicks and long clicks.
        listView.setOnItemLongClickListener(folderBrowser2);
        listView.setOnItemClickListener(folderBrowser2);
        queueListView.setOnItemClickListener(musicQueue);
        queueListView.setOnItemLongClickListener(musicQueue);
        progressSeekBar.setOnSeekBarChangeListener(this);
        progressSeekBar.setEnabled(false);
        bottomBar = (LinearLayout) findViewById(R.id.llPlayState);
        albumImage2.setOnClickListener(this);
        albumImage2.setOnLongClickListener(this);

        View view = findViewById(R.id.actionTab);
        ViewCompat.setElevation(view, toPixels(4));

        lyricNormalFontSize = getResources().getInteger(R.integer.lyric_normal_font_size_default);
        lyricHighlightFontSize = getResources().getInteger(R.integer.lyric_highlight_font_size_default);
        albumArtView.addOnLayoutChangeListener(new AlbumLayoutChangeListener(this));

        dialogManager = new FileOperations(this);
        folderBrowser = new SearchBarController(this);

        String folderString;
        // On the first run, the saved-folder table is seeded with / when readable and with every
        // mounted volume that has info. Otherwise, a value left under SaveFolders, separated by
        // single backslashes, is moved into the table. The old key is removed in both cases.
        storageVolumes = getStorageVolumes();
        SharedPreferences folderPrefs = getSharedPreferences("sharedprefs_SaveFolder", Context.MODE_PRIVATE);
        folderString = folderPrefs.getString("SaveFolders", "");
        SaveFolderDb folders = new SaveFolderDb(this, true, true);
        SharedPreferences.Editor prefsEditor = folderPrefs.edit();
        if (folderPrefs.getBoolean("Init", false) == false) {
            folders.clear();
            if (new File("/").canRead())
                folders.add("/");
            for (Map.Entry e : storageVolumes.entrySet()) {
                if (e.getValue() != null)
                    folders.add((String) e.getKey());
            }
            prefsEditor.putBoolean("Init", true);
        } else if (!folderString.isEmpty()) {
            String volumePath;
            Scanner scanner = new Scanner(folderString);
            scanner.useDelimiter("\\\\");
            folders.clear();
            while (scanner.hasNext()) {
                volumePath = scanner.next();
                folders.add(volumePath);
            }
            scanner.close();
        }

        prefsEditor.remove("SaveFolders"); // for cleaning old setting
        prefsEditor.commit();
        folders.endSession(false);

        // The service is started as well as bound, so it keeps running after this activity
        // unbinds.
        handler = new PlayProgressHandler(this);
        Intent i = new Intent(this, SimPlaySrv.class);
        this.startService(i);
        this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        // A scan left running by a previous instance is reattached, and the loading bar is shown
        // while it runs.
        if (scanTask != null) {
            loadingBar.setVisibility(ProgressBar.VISIBLE);
            scanTask.attachActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only if onCreate finished. The playlist is saved and the callback removed
        // before the activity goes.
        if (isBound) {
            if (this.mediaButtonReceiver != null) {
                unregisterReceiver(this.mediaButtonReceiver);
                this.mediaButtonReceiver = null;
            }

            cancelPendingUpdate();
            handler.removeCallbacksAndMessages(null);
            folderBrowser2.notifyListener();
            musicQueue.notifyListener();
            lrcView.cancelPendingMessages();
            if (playerService != null) {
                try {
                    playerService.savePlayList();
                    playerService.unregisterCallback(playerListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the title area's long click opens the properties dialog, but every long click is
        // consumed.
        if (v.getId() == R.id.llPlayState) {
            onGroupSelected(folderBrowser2.getCurrentPath());
        }
        return true;
    }

    @Override
    protected void onPause() {
        // While paused, the UI thread runs at the lowest priority and periodic updates and lyric
        // messages stop.
        if (isBound) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            isPaused = true;
            cancelPendingUpdate();
            lrcView.cancelPendingMessages();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rereads every preference but applies only those that changed, so an unchanged setting
        // causes no redraw.
        if (isBound) {
            isPaused = false;
            try {
                // When something is playing and no art update is pending, the custom image is
                // reloaded.
                if (!artUpdatePending && playerService != null) {
                    if (PlayerState.valueOf(playerService.getPlayState()) == PlayerState.MPS_PLAYING) {
                        updateCurrentPath();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }


            lrcView.start();
            SharedPreferences prefs = this.getPrefs();
            this.mHideTime = prefs.getBoolean("HiddenUITime", this.mHideTime);
            this.mHideArtist = prefs.getBoolean("HiddenUIArtist", this.mHideArtist);
            this.mHideAlbum = prefs.getBoolean("HiddenUIAlbum", this.mHideAlbum);
            this.mSingleline = prefs.getBoolean("SinglelineShowFilename_1", this.mSingleline);
            this.mShowArtistAndAlbum = prefs.getBoolean("SinglelineShowArtistAndAlbum_1", this.mShowArtistAndAlbum);
            this.lyricPictureAlpha = prefs.getFloat("LyricPictureAlpha", lyricPictureAlpha);
            this.isDarkTheme = prefs.getBoolean("LyricPictureBkIsBlack", isDarkTheme);
            this.lyricNormalFontSize = prefs.getInt("LyricNormalFontSize", lyricNormalFontSize);
            this.lyricHighlightFontSize = prefs.getInt("LyricHighlightFontSize", lyricHighlightFontSize);


            MainActivityV2.defaultSortType = FilesSortMode.valueOf(prefs.getString("FilesSortMode", defaultSortType.name()));
            MainActivityV2.dirSortOrder = FilesSortMode.valueOf(prefs.getString("DirsSortMode", dirSortOrder.name()));
            MainActivityV2.viewMode = FolderViewMode.valueOf(prefs.getString("FolderPageViewMode", viewMode.name()));

            this.mSleepModeOnlySettingThisTime = prefs.getBoolean("SleepModeOnlySettingThisTime", this.mSleepModeOnlySettingThisTime);
            this.mIsHiddenTabtitleBar = prefs.getBoolean("IsHiddenTabtitleBar", this.mIsHiddenTabtitleBar);
            this.dividersHidden = prefs.getBoolean("IsHiddenListviewDivider", this.dividersHidden);
            this.useAlbumArtColor = prefs.getBoolean("IsSetColorByImage", this.useAlbumArtColor);
            blackBackgroundAlpha = prefs.getFloat("BlackBackgroundAlpha", MainActivityV2.blackBackgroundAlpha);

            // DefaultColor holds hex colors separated by |, and only the first is used. It is
            // parsed as a long because ff5c6bc0 exceeds the int range; the cast keeps the low 32
            // bits, giving -10720320.
            String defaultColor = prefs.getString("DefaultColor", "ff5c6bc0|fe252b4e");
            String[] rgbs = defaultColor.split("\\|");


            try {
                this.backgroundColor = (int) Long.parseLong(rgbs[0], 16);
            } catch (NumberFormatException e) {
                this.backgroundColor = 0xff5c6bc0;
            }

            // Round-trips the color through HSV, keeping its alpha.
            this.backgroundColor = toOpaqueHsvColor(this.backgroundColor);

            this.backgroundAlpha = prefs.getInt("DefaultMarkAlpha", backgroundAlpha);

            this.mIsDisplayCustomImage = prefs.getBoolean("IsDisplayCustomImage", this.mIsDisplayCustomImage);
            this.currentPath = prefs.getString("CustomImage", this.currentPath);

            this.mParseOnlySingleEmbeddedCue = prefs.getBoolean("ParseSingleEmbeddedCue", this.mParseOnlySingleEmbeddedCue);
            this.mParseMultiEmbeddedCue = prefs.getBoolean("ParseMultiEmbeddedCue", this.mParseMultiEmbeddedCue);

            this.putPlaylistToTop = prefs.getBoolean("IsPutPlaylistToTop", this.putPlaylistToTop);
            this.hidePlaylist = prefs.getBoolean("IsHidePlaylist", this.hidePlaylist);

            boolean isNowplayingTextMarquee = prefs.getBoolean("IsNowplayingTextMarquee", this.mIsNowplayingTextMarquee);

            boolean isShowPicture = prefs.getBoolean("IsShowPictureFile", MainActivityV2.autoScrollEnabled);
            boolean isShowShowNowPlayingButton = prefs.getBoolean("IsShowNowplayingButton", this.mIsShowShowNowPlayingButton);
            boolean isShowVolumeButton = prefs.getBoolean("IsShowVolumeButton", this.mIsShowVolumeButton);
            boolean isShowSleepCatButton = prefs.getBoolean("IsShowSleepCatButton", this.mIsShowSleepCatButton);

            boolean isShowLocalLyric = prefs.getBoolean("IsShowLocalLyric", this.mIsShowLocalLyric);

            String npAImageScaleType = prefs.getString("NpAImageScaleType", this.mNpAImageScaleType);

            new StringBuilder("mCustomImage = ").append(this.currentPath).append(", mIsDisplayCustomImage = ").append(this.mIsDisplayCustomImage).toString();

            String.format("mViewPagerBarColor=%x", Integer.valueOf(backgroundColor));

            boolean isShowPlayModeButton = prefs.getBoolean("IsShowPlayModeButton", this.mIsShowPlayModeButton);

            boolean isShowFolderSaveButton = prefs.getBoolean("IsShowFolderSaveButton", this.mIsShowFolderSaveButton);

            boolean isStatusChange = prefs.getBoolean("IsStatusChange", this.mIsStatusChange);
            boolean isNavigationChange = prefs.getBoolean("IsNavigationChange", this.mIsNavigationChange);

            // The navigation bar color changes only when one of the two flags changed.
            if (isStatusChange != mIsStatusChange || isNavigationChange != mIsNavigationChange) {
                mIsStatusChange = isStatusChange;
                mIsNavigationChange = isNavigationChange;
                updateNavigationBarColor();
            }

            boolean isTextColorChangeByTheme = prefs.getBoolean("IsTextColorChangeByTheme", this.mIsTextColorChangeByTheme);
            if (isTextColorChangeByTheme != mIsTextColorChangeByTheme) {
                mIsTextColorChangeByTheme = isTextColorChangeByTheme;

                FileListAdapter2 adapter1 = (FileListAdapter2) listView.getAdapter();
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }

                FileListAdapter2 adapter2 = (FileListAdapter2) queueListView.getSrcAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }

            // A changed background color is applied to both lists; changed font or icon colors
            // reload them.
            int listviewBackgroundColor = prefs.getInt("ListViewBackgroundColor", this.listBgColor);
            if (listviewBackgroundColor != this.listBgColor) {
                this.listBgColor = listviewBackgroundColor;
                listView.setBackgroundColor(this.listBgColor);
                queueListView.setBackgroundColor(this.listBgColor);
            }
            int listviewFontColor = prefs.getInt("ListViewFontColor", this.listViewFontColor);
            int listviewIconColor = prefs.getInt("ListViewIconColor", this.mListviewIconColor);
            if (listviewFontColor != this.listViewFontColor || listviewIconColor != this.mListviewIconColor) {
                this.listViewFontColor = listviewFontColor;
                this.mListviewIconColor = listviewIconColor;

                refreshList(true);
            }

            updateDividers();

            if (!dialogManager.isActionModeActive()) {
                this.findViewById(R.id.viewpagerheader_title).setVisibility(this.mIsHiddenTabtitleBar ? View.GONE
                        : View.VISIBLE);
            }

            if (!npAImageScaleType.equals(this.mNpAImageScaleType)) {
                this.mNpAImageScaleType = npAImageScaleType;
                albumArtView.setScaleType(ScaleMode.valueOf(this.mNpAImageScaleType));
            }
            if (isShowLocalLyric != mIsShowLocalLyric) {
                mIsShowLocalLyric = isShowLocalLyric;
                // 重新加载歌词
                updateNowPlayingView(false);
            }
            if (isNowplayingTextMarquee != this.mIsNowplayingTextMarquee) {
                mIsNowplayingTextMarquee = isNowplayingTextMarquee;
                AutoScrollTextView tvMusic = (AutoScrollTextView) backgroundView.findViewById(R.id.tvMusic);
                AutoScrollTextView tvAlbum = (AutoScrollTextView) backgroundView.findViewById(R.id.tvAlbum);
                if (isNowplayingTextMarquee) {
                    tvMusic.setSingleLine(true);
                    tvMusic.setMarqueeRepeatLimit(-1);
                    tvMusic.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvMusic.setFocus(true);
                    tvAlbum.setSingleLine(true);
                    tvAlbum.setMarqueeRepeatLimit(-1);
                    tvAlbum.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvAlbum.setFocus(true);
                } else {
                    tvMusic.setSingleLine(false);
                    tvMusic.setMarqueeRepeatLimit(0);
                    tvMusic.setEllipsize(TextUtils.TruncateAt.END);
                    tvMusic.setFocus(false);
                    tvAlbum.setSingleLine(false);
                    tvAlbum.setMarqueeRepeatLimit(0);
                    tvAlbum.setEllipsize(TextUtils.TruncateAt.END);
                    tvAlbum.setFocus(false);
                }
            }

            if (this.mIsShowPlayModeButton != isShowPlayModeButton || this.mIsShowFolderSaveButton != isShowFolderSaveButton) {
                this.mIsShowPlayModeButton = isShowPlayModeButton;
                this.mIsShowFolderSaveButton = isShowFolderSaveButton;
                dialogManager.refreshMenu();
            }

            if (mIsShowShowNowPlayingButton != isShowShowNowPlayingButton) {
                mIsShowShowNowPlayingButton = isShowShowNowPlayingButton;
                folderBrowser.setFolderVisible(isShowShowNowPlayingButton);
            }

            if (mIsShowVolumeButton != isShowVolumeButton) {
                mIsShowVolumeButton = isShowVolumeButton;
                folderBrowser.setVolumeVisible(isShowVolumeButton);
            }
            if (mIsShowSleepCatButton != isShowSleepCatButton) {
                mIsShowSleepCatButton = isShowSleepCatButton;
                folderBrowser.setSleepVisible(isShowSleepCatButton);
            }

            String titlebarButtons = "titlebar buttons: " + isShowShowNowPlayingButton + "," + isShowVolumeButton + ","
                    + isShowSleepCatButton;

            // A change reloads the folder list at its current position and recomputes the
            // highlight.
            if (isShowPicture != MainActivityV2.autoScrollEnabled) {
                autoScrollEnabled = isShowPicture;
                folderBrowser2.reloadKeepingPosition();
                highlightCurrentItem(false);
            }

            // With the service connected and no restore running, the custom image is loaded,
            // unless embedded art is shown, in which case the screen is only recolored.
            if (playerService != null && restoreTask == null) {
                if (!mFlagNeedUpdateFlag) {
                    updateCurrentPath();
                } else {
                    updateBackground();
                    controlPanel.refreshCursor();
                }

                // Rechecks which folder entries are still available: entries with a directory path
                // always count, and others count when isBrowsable holds.
                for (MusicInfo info : folderBrowser2) {
                    if (info.hasDirectoryPath()) {
                        info.isLocal = true;
                    } else {
                        File f = new File(info.filePath);
                        info.isLocal = isBrowsable(f);
                    }
                }

                FileListAdapter2 adapter = (FileListAdapter2) listView.getAdapter();
                if (adapter != null) {
                    // The selection counters are rebuilt from scratch, and unavailable entries
                    // lose their check. With five entries checked and one gone, checkedCount
                    // becomes 4.
                    adapter.markedCount = adapter.checkedCount = adapter.folderCount = adapter.fileCount = 0;
                    int i = 0;
                    for (MusicInfo info : adapter.tracks) {
                        if (info.isLocal) {
                            ++adapter.markedCount;
                            if (adapter.checkedItems[i]) {
                                ++adapter.checkedCount;
                                if (info.isDirectoryPath()) {
                                    ++adapter.folderCount;
                                } else {
                                    if (info.hasDirectoryPath()) {
                                        ++adapter.fileCount;
                                    }
                                }
                            }
                        } else {
                            if (adapter.checkedItems[i]) {
                                adapter.checkedItems[i] = false;
                            }
                        }
                        ++i;
                    }
                }

                BaseAdapter adapter2 = this.currentAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
            // On the first resume only, and with the sleep option set, both stored counters are
            // reset to 0 when either is non-zero.
            if (!isInitialized) {
                if (mSleepModeOnlySettingThisTime) {
                    SharedPreferences prefs2 = this.getPrefs();
                    String times = prefs2.getString("CloseScreenPlayStringTimes", "0");
                    int realTimes = prefs2.getInt("CloseScreenPlayTimes", 0);
                    if (realTimes != 0 || !times.equals("0")) {
                        SharedPreferences.Editor editor = prefs2.edit();
                        editor.putString("CloseScreenPlayStringTimes", "0");
                        editor.putInt("CloseScreenPlayTimes", 0);
                        editor.commit();
                    }
                }
                isInitialized = true;
            }
            // Restores a fixed thread priority after onPause lowered it.
            android.os.Process.setThreadPriority(3);
            restorePlayMode();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reports the start to the application only when onCreate finished.
        if (isBound) {
            SimPlayApp.markActivityStarted(MainActivityV2.class);
        }
        super.onStart();
    }


    @Override
    protected void onStop() {
        if (isBound) {
            // The lists' paths and scroll positions are saved on every stop.
            saveState();
            SimPlayApp.markActivityStopped(MainActivityV2.class);
        }
        super.onStop();
    }

    /**
     * A null name and a name with no queue path show different toasts. Only one PlaybackTask
     * may run at a time, held in the static field. If a path exists, action mode ends whether or
     * not a task was started.
     */
    static void loadPlayQueue(MainActivityV2 activity, String queueName, boolean clearFirst, boolean playAfterLoad,
            boolean keepPosition) {
        Context applicationContext;
        int messageId;
        // queueName is a group name. What findGroupName returns is handed to the task; null means
        // no such group exists.
        if (queueName == null) {
            applicationContext = activity.getApplicationContext();
            messageId = R.string.prompt_msg_playqueue_name_not_found;
        } else {
            String queuePath = activity.musicQueue.findGroupName(queueName);
            if (queuePath != null) {
                if (scanTask == null) {
                    scanTask = new PlaybackTask(activity.currentAdapter(), activity.currentSource(),
                            activity.musicQueue, null, clearFirst, playAfterLoad, false, keepPosition);
                    scanTask.attachActivity(activity);
                    scanTask.execute(queuePath);
                } else {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
                }
                activity.dialogManager.exitActionMode();
                return;
            }
            applicationContext = activity.getApplicationContext();
            messageId = R.string.prompt_msg_playqueue_not_found;
        }
        Toast.makeText(applicationContext, activity.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    boolean playFileFromIntent(Intent intent) {
        // Handles VIEW intents only and returns false for all others. The data is mapped to a
        // file, which is shown in its folder and played when it is an audio file; a failure shows
        // the read-failure toast followed by the data string.
        try {
            boolean handled;
            if ("android.intent.action.VIEW".equals(intent.getAction())) {
                new StringBuilder("playFileFromIntent ").append(intent.getData()).append(",").append(intent.getType())
                        .append(",").append(intent.getScheme()).append(",").append(intent.getData().getPath())
                        .toString();
                File file;
                if (intent.getScheme().equals("content")) {
                    // Resolve the content uri to a file through its "_data" column
                    Cursor cursor = null;
                    file = null;
                    try {
                        cursor = getContentResolver()
                                .query(intent.getData(), new String[]{"_data"}, null, null, null);
                        if (cursor.moveToNext()) {
                            file = new File(cursor.getString(0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // When the provider gives no _data path, the URI path from /storage onward is
                    // tried: /x/storage/emulated/0/a.flac becomes /storage/emulated/0/a.flac.
                    if (file == null) {
                        String path = intent.getData().getPath();
                        int storageIndex = path.indexOf("/storage");
                        if (storageIndex >= 0) {
                            file = new File(path.substring(storageIndex));
                        }
                    }
                } else {
                    file = new File(intent.getData().getPath());
                }
                if (file != null && (isAudioFile(file) || isCueFile(file))) {
                    MusicInfo info = new MusicInfo(file.getName(), file.getPath(), false);
                    // gotoFolderMusicItem returns true when the file's parent folder is shown with
                    // the file as a plain entry. A cue file, or a file opened as a track list,
                    // only gets the tab bar refreshed.
                    if (gotoFolderMusicItem(info, false) && !isCueFile(file)) {
                        if (isAudioFile(file)) {
                            if (!playSong(info)) {
                                handled = false;
                            } else {
                                // autoPlay is cleared only after playback actually started.
                                autoPlay = false;
                                handled = true;
                            }
                        } else if (file.getName().indexOf('.') >= 0) {
                            handled = false;
                        } else {
                            boolean started;
                            try {
                                if (playerService.stop()) {
                                    ArrayList list = new ArrayList<>();
                                    list.addAll(!info.rootName.isEmpty()
                                            ? musicQueue.category != null
                                                    ? musicQueue.category.getCurrentNode().items : musicQueue
                                            : folderBrowser2);
                                    list.add(0, info);
                                    enqueueSongs(list, info, autoPlay, true, true);
                                    // play runs only if prepare succeeds, and nothing
                                    // is attempted if stop() fails.
                                    started = playerService.prepare() && playerService.play();
                                } else {
                                    started = false;
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                started = false;
                            }
                            if (!started) {
                                handled = false;
                            } else {
                                autoPlay = false;
                                handled = true;
                            }
                        }
                    } else {
                        refreshTabView();
                        handled = true;
                    }
                } else {
                    handled = false;
                }
                if (!handled) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.prompt_msg_read_file_fail) + intent.getDataString(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                handled = false;
            }
            return handled;
        } catch (Throwable undeclared) {
            throw undeclared;
        }
    }

    /**
     * One ProgressDialog is created and then reused, retitled and shown again on later calls.
     */
    static void showProgressDialog(MainActivityV2 activity, int titleId, int messageId) {
        ProgressDialog dialog = activity.mProgressDialog;
        String title = activity.getResources().getString(titleId);
        String message = activity.getResources().getString(messageId);
        if (dialog == null) {
            dialog = ProgressDialog.show(activity, title, message);
        } else {
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.show();
        }
        activity.mProgressDialog = dialog;
    }

    void updateNowPlayingView(boolean bReloadImage) {
        // Redraws the now-playing page from the service's current song: the title and artist line,
        // the cover, the lyrics, and whether the lyrics panel or the flmark1 view shows.
        // bReloadImage forces the cover to be read again for the same song.
        String url = null;
        byte[] albumArtData = null;
        String lrcFile = null;
        if (playerService != null) {

            TextView tvMusic = (TextView) backgroundView.findViewById(R.id.tvMusic);
            TextView tvArtist = (TextView) backgroundView.findViewById(R.id.tvAlbum);
            MusicInfo song;
            try {
                song = playerService.getCurrentMusic();
            } catch (RemoteException e) {
                e.printStackTrace();
                song = null;
            }

            String prevAlbumPath = mPrevAlbumPath;
            String nextAlbumPath = "";
            if (song != null) {
                /**
                 * 更新曲名，艺人，专辑信息
                 */
                String title = song.albumTitle;
                if (title == null || title.trim().length() == 0) {
                    // 使用 文件名 替换 曲名 。
                    title = stripExtension(song.title);
                }

                tvMusic.setText(title);
                // The second line joins artistName and genre with a bar, each replaced by its
                // unknown placeholder when null or empty.
                tvArtist.setText(new StringBuilder()
                                .append(song.artistName != null && !song.artistName.equals("") ? song.artistName
                                        : getString(R.string.UNKNOWN_ARTIST))
                                .append(" | ")
                                .append(song.genre != null && !song.genre.equals("") ? song.genre
                                        : getString(R.string.UNKNOWN_ALBUM))
                                .toString()
                );
                // The cover is read again only for a new song or when a reload is forced.
                if (bReloadImage || !song.filePath.equals(mPrevAlbumPath)) {
                    try {
                        // Read the album art from the service in chunks of 1024000 bytes
                        List<byte[]> buffers = new LinkedList<>();
                        int size = 0;
                        int offset = 0;
                        int blockSize = 1024 * 1000;
                        // Reading stops at a null or short chunk. 2,500,000 bytes arrive as
                        // 1,024,000, 1,024,000 and 452,000, the last being short. A single chunk
                        // is used as is, without copying.
                        for (; ; ) {
                            albumArtData = playerService.readCoverData(offset, blockSize);
                            if (albumArtData == null) {
                                break;
                            }
                            size += albumArtData.length;
                            buffers.add(albumArtData);
                            offset += blockSize;
                            if (albumArtData.length != blockSize) {
                                break;
                            }
                        }
                        if (buffers.size() > 1) {
                            int offset2 = 0;
                            albumArtData = new byte[size];
                            for (byte[] ar : buffers) {
                                System.arraycopy(ar, 0, albumArtData, offset2, ar.length);
                                offset2 += ar.length;
                            }
                        }
                        url = this.playerService.getCoverPath();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        url = null;
                    }
                    new StringBuilder("updateNowPlayingImage getAlbumObjectFromMediaStore0 imgData=").append(albumArtData != null).toString();
                    // Embedded art sets mFlagNeedUpdateFlag and forgets the custom image, so a
                    // later updateCurrentPath loads it again. Without art, the custom image is
                    // used.
                    if (updateNowPlayingImage(albumArtData, url, false)) {
                        mFlagNeedUpdateFlag = true;
                        loadedPath = null;
                    } else {
                        updateCurrentPath();
                    }

                    nextAlbumPath = song.filePath;
                    mPrevAlbumPath = nextAlbumPath;
                } else {
                    updateBackground();
                }
            } else {
                updateCurrentPath();
                tvMusic.setText("");
                tvArtist.setText("");
                mPrevAlbumPath = nextAlbumPath;
            }


            boolean isShowLyricView;


            if (mIsShowLocalLyric && song != null) {
                // Lyrics are reused when the same file plays from the same start, with
                // channelCount compared against the view's start time.
                if (song.filePath.equals(prevAlbumPath) && song.channelCount == lrcView.getStartTime()) {
                    isShowLyricView = lrcView.hasLyrics();
                    new StringBuilder().append("lyrics load equals isShowLyricView=").append(isShowLyricView).toString();
                } else {

                    int time;
                    try {
                        lrcFile = playerService.getLyric();
                        // The lyric window runs from channelCount to channelCount plus the
                        // duration times 1000 plus 500, so a duration of 200 adds 200500.
                        time = playerService.getDuration() * 1000 + 500;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        time = 0;
                    }

                    LyricLoader loader = new LyricLoader(song, lrcFile, song.channelCount, song.channelCount + time);
                    loader.parseLyrics();

                    isShowLyricView = !loader.lines.isEmpty();
                    lrcView.bind(backgroundView.findViewById(R.id.indicatorView), loader, playerService, lyricNormalFontSize, lyricHighlightFontSize);
                    new StringBuilder().append("lyrics load isShowLyricView=").append(isShowLyricView).toString();
                }
            } else {
                lrcView.reset();
                isShowLyricView = false;
            }

            View bkView = this.backgroundView.findViewById(R.id.flmark1);
            // With lyrics, the flmark1 view is hidden and the picture is dimmed to
            // lyricPictureAlpha. Without lyrics, the picture is fully opaque.
            if (isShowLyricView) {
                contentView.setVisibility(View.VISIBLE);
                bkView.setVisibility(View.GONE);
                albumArtView.setAlpha1(lyricPictureAlpha);
            } else {
                contentView.setVisibility(View.GONE);
                bkView.setVisibility(View.VISIBLE);
                albumArtView.setAlpha1(1.0F);
            }
            dialogManager.refreshMenu();
            lrcView.start();
        } else {
            // Without a service, the image and the colors are reset.
            albumArtView.loadImage(null, null, true);
            updateBackground();
        }
    }

    void refreshList(boolean freshColor) {
        // Both caches are emptied first so rows reload their art. freshColor true reloads every
        // page and the now-playing view; false reloads only the page shown, keeping the queue
        // list's scroll offset.
        AlbumArtLoader.coverCache.clear();
        AlbumArtLoader.bitmapCache.clear();
        if (!freshColor) {
            int firstVisiblePosition;
            int top;
            // For a stored group on the queue page, the group list is reloaded before the entries.
            if (viewMode2 == ViewMode.MUSICQUEUE && useFilteredQueue()) {
                firstVisiblePosition = queueListView.getFirstVisiblePosition();
                top = queueListView.getChildAt(0) != null ? queueListView.getChildAt(0).getTop() : 0;
                musicQueue.loadGroups();
                musicQueue.refreshQueueList();
                queueListView.setSelectionFromTop(firstVisiblePosition, top);
            } else {
                ViewMode viewMode = viewMode2;
                if (viewMode != ViewMode.MUSICQUEUE) {
                    if (viewMode != ViewMode.FOLDER) {
                        if (viewMode == ViewMode.NOPLAYING) {
                            updateNowPlayingView(true);
                        }
                        return;
                    }
                    folderBrowser2.reloadKeepingPosition();
                } else {
                    firstVisiblePosition = queueListView.getFirstVisiblePosition();
                    top = queueListView.getChildAt(0) != null ? queueListView.getChildAt(0).getTop() : 0;
                    musicQueue.setAdapter(null);
                    musicQueue.refreshQueueList();
                    queueListView.setSelectionFromTop(firstVisiblePosition, top);
                }
            }
        } else {
            folderBrowser2.reloadKeepingPosition();
            int firstVisiblePosition = queueListView.getFirstVisiblePosition();
            int top = queueListView.getChildAt(0) != null ? queueListView.getChildAt(0).getTop() : 0;
            if (useFilteredQueue()) {
                musicQueue.loadGroups();
            } else {
                musicQueue.setAdapter(null);
            }
            musicQueue.refreshQueueList();
            queueListView.setSelectionFromTop(firstVisiblePosition, top);
            updateNowPlayingView(true);
            ViewMode viewMode = viewMode2;
            if (viewMode != ViewMode.MUSICQUEUE && viewMode != ViewMode.FOLDER) {
                return;
            }
        }
        highlightCurrentItem(false);
    }

    static String formatFileSize(long size) {
        // Each unit stays below 1000: under 1000 bytes the value shows as bytes, under 1024000 as
        // KB, under 1048576000 as MB, and as GB beyond. 1500 gives 1.46KB and 5,000,000 gives
        // 4.77MB, while 1000 bytes gives 0.98KB.
        String text;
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

    /**
     * Starts playback at list position position2. If the service queue came from this adapter,
     * positionMap gives the queue index directly. Otherwise the queue is cleared and rebuilt from
     * the list's audio files, sent in batches of 512, and positionMap records each list position's
     * queue index.
     */
    private void rebuildQueue(int position2, boolean shuffle) {
        try {
            FileListAdapter2 mainAdapter = currentAdapter();
            boolean needsFullRebuild = listAdapter == null || listAdapter != mainAdapter;
            if (needsFullRebuild)
                playerService.clearQueue(false);
            ArrayList<MusicInfo> items = currentSource();
            // Read before the rebuild check; a full rebuild discards it.
            int newOutPosition = mainAdapter.positionMap[position2];
            LinkedList<MusicInfo> queueBuffer = new LinkedList<>();
            int count = 0;
            MusicInfo[] temp = null;
            if (needsFullRebuild) newOutPosition = -1;
            // Without a full rebuild, the loop runs only when the entry had no queue index,
            // counting the audio files up to it.
            if (needsFullRebuild || newOutPosition == -1) {
                for (int index = 0; index < items.size(); ++index) {
                    MusicInfo item = items.get(index);
                    File f = new File(item.filePath);
                    if (isAudioFile(f)) {
                        if (needsFullRebuild) {
                            queueBuffer.add(item);
                            mainAdapter.positionMap[index] = count;
                        }
                        if (position2 == index) {
                            newOutPosition = count;
                            if (!needsFullRebuild)
                                break;
                        }
                        ++count;
                        // the queue is handed to the service in batches of 512 items
                        if (needsFullRebuild && count % 512 == 0) {
                            // Each batch holds exactly 512 items when sent, so the reused array is
                            // filled completely. 1300 audio files go out as 512, 512 and a final
                            // 276.
                            if (temp == null)
                                temp = new MusicInfo[512];
                            queueBuffer.toArray(temp);
                            playerService.enqueueSongs(temp, shuffle);
                            queueBuffer.clear();
                        }
                    }
                }
            }
            if (needsFullRebuild && queueBuffer.size() > 0) {
                temp = new MusicInfo[queueBuffer.size()];
                queueBuffer.toArray(temp);
                playerService.enqueueSongs(temp, shuffle);
            }

            playerService.setCurrentIndex(newOutPosition);
            playerService.play();
            if (needsFullRebuild)
                musicQueue.refreshQueueList();
            // Records which adapter the service queue now matches, for the next call and for
            // highlightCurrentItem.
            listAdapter = mainAdapter;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void buildOptionsMenu(Menu menu) {
        // Builds the menu for the page and the queue adapter type, testing GroupListAdapter before
        // MusicQueueAdapter since a GroupListAdapter also passes the MusicQueueAdapter test. The
        // shared bar menus are always appended last.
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
                if (queueListView.getSrcAdapter() instanceof GroupListAdapter) {
                    inflater.inflate(R.menu.actionbar_musicqueuegroup1, menu);
                } else if (queueListView.getSrcAdapter() instanceof MusicQueueAdapter) {
                    inflater.inflate(R.menu.actionbar_musicqueuegroup, menu);
                } else if (queueListView.getSrcAdapter() instanceof BasicListAdapter) {
                    inflater.inflate(R.menu.actionbar_musicqueue1, menu);
                } else {
                    inflater.inflate(R.menu.actionbar_musicqueue, menu);
                    MenuItem item = menu.findItem(R.id.menu_sort);
                    item.setVisible(!musicQueue.isNowPlaying());
                }
            } else if (viewMode2 == ViewMode.FOLDER) {
                inflater.inflate(R.menu.actionbar_folderlist, menu);
                // The cue-encoding item shows, titled with the last encoding used, only while the
                // folder page has a file open.
                MenuItem item = menu.findItem(R.id.menu_cueencoding);
                File file = new File(folderBrowser2.getCurrentPath());
                if (file.isFile()) {
                    String debugMessage = "onCreateOptionsMenu 2 " + cueEncoding.getLabel(getBaseContext());
                    item.setVisible(true);
                    item.setTitle(cueEncoding.getLabel(getBaseContext()));
                } else {
                    item.setVisible(false);
                }
                boolean anyFolders = file.isDirectory();

                // Cancel shows while a scan runs; paste needs pending items and a real folder; new
                // folder is hidden in Flat mode; rescan shows only in Flat mode.
                menu.findItem(R.id.menu_canceltask).setVisible(scanTask != null);
                menu.findItem(R.id.menu_filepaste).setVisible(dialogManager.activity.pendingActions != null && anyFolders);
                menu.findItem(R.id.menu_foldernew).setVisible(anyFolders && viewMode != FolderViewMode.Flat);
                menu.findItem(R.id.menu_rescan).setVisible(viewMode == FolderViewMode.Flat);
            }
        }

        inflater.inflate(R.menu.actionbar1, menu);
        inflater.inflate(R.menu.actionbar2, menu);
        inflater.inflate(R.menu.actionbar0, menu);
        // mIsShowPlayModeButton and mIsShowFolderSaveButton decide whether the play mode and folder
        // save items sit in the action bar or in the overflow menu.
        menu.findItem(R.id.menu_playmode).setShowAsAction(mIsShowPlayModeButton ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.menu_foldersave).setShowAsAction(mIsShowFolderSaveButton ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
        updateMenuIcons(menu);
    }

    // Returns -1 if the file is missing, 0 if no tree permission is needed,
    // 1 if the tree permission is already granted and 2 if it still has to be requested.
    int checkWritableAccess(File file, StorageVolumeInfo[] volumeInfo1, boolean requestSave) {
        if (!file.exists()) {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_file_no_exist), Toast.LENGTH_LONG).show();
            return -1;
        }
        boolean needsTreePermission = false;
        Map.Entry<String, StorageVolumeInfo> matchingVolume = null;
        StorageVolumeInfo volume = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first volume key that is a prefix of the canonical path is taken, in map order.
            try {
                String canonicalPath = file.getCanonicalPath();
                if (!canonicalPath.isEmpty())
                    for (Map.Entry<String, StorageVolumeInfo> entry : storageVolumes.entrySet()) {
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
            // Only removable volumes can need a tree. With requestSave, the probe uses the first
            // unused name among tempfile.xxxxx0, tempfile.xxxxx1 and so on at the volume root, so
            // a key of /mnt/ext gives /mnt/ext/tempfile.xxxxx0.
            if (volume != null && volume.removable) {
                needsTreePermission = true;
                if (requestSave) {
                    File file2 = null;
                    try {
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
        // A persisted grant matches only with scheme content, the external storage documents
        // authority, path /tree/<fsUuid>: and write access. A volume with an empty fsUuid leaves
        // the result at 0.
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

        // Reset on every call except the early return for a missing file, which leaves
        // useDocumentTree unchanged.
        useDocumentTree = false;
        if (needsTreePermission) {
            if (result == 1 || result == 2) {
                useDocumentTree = true;
                if (volumeInfo1 != null) {
                    volumeInfo1[0] = volume;
                }
            }
        }
        return result;
    }

    void highlightMusicInfo(MusicInfo musicInfo, boolean scrollToItem) {
        // Shows musicInfo on the queue page. The group is switched only when its name differs or,
        // inside a category, the node id kept in modifiedTime differs; a switch clears the queue
        // history.
        boolean sameGroupAndCue;
        if (viewMode2 != ViewMode.MUSICQUEUE)
            controlPanel.selectTab(ViewMode.MUSICQUEUE.getValue());

        CueSheet topCategory = musicQueue.category;
        boolean isCueFile = topCategory != null;
        boolean sameGroup = musicQueue.getCurrentGroup().equals(musicInfo.rootName) && (!isCueFile || topCategory.getCurrentNode().id == musicInfo.modifiedTime);
        sameGroupAndCue = sameGroup;
        if (!sameGroupAndCue) {
            queueHistory.clear();
            musicQueue.switchGroup(musicInfo.rootName, musicInfo.modifiedTime);
            dialogManager.refreshMenu();
        }

        // After a switch, the list jumps straight to the row. Within 20 rows it scrolls smoothly,
        // and longer jumps are posted to the handler.
        if (scrollToItem) {
            final int playingItemPosition = highlightCurrentItem(true);

            if (!sameGroupAndCue) {
                queueListView.setSelection(playingItemPosition);
            } else if (Math.abs(queueListView.getFirstVisiblePosition() - playingItemPosition) < 20)
                queueListView.smoothScrollToPosition(playingItemPosition);
            else
                handler.post(new HighlightRunnable(this, playingItemPosition));
        }
    }

    DocumentFile findDocumentFile(File file, boolean useParentFolder) {
        // Resolves file inside the volume's granted tree, one path segment at a time from the tree
        // root. A missing segment is created: the last as a file of type audio unless
        // useParentFolder is set, the others as folders. For /mnt/ext/Music/New with
        // useParentFolder, Music is found or made and New is made as a folder. A failed step ends
        // the walk with null.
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
                if (segmentIndex >= pathSegments.size() - 1 && !useParentFolder) {
                    resultFolder = resultFolder.createFile("audio", (String) pathSegments.get(segmentIndex));
                } else {
                    resultFolder = resultFolder.createDirectory((String) pathSegments.get(segmentIndex));
                }
            } else
                resultFolder = matchedSegment;

            if (resultFolder == null) break;
        }

        return resultFolder;
    }

    /**
     * Refreshes the page shown, its path crumbs and highlighted item, then the control bar, whose
     * items follow the page.
     */
    void refreshEditMenu(boolean scrollToItem) {
        highlightCurrentItem(scrollToItem);
        dialogManager.refreshMenu();
    }

    int highlightCurrentItem(boolean scrollToItem) {
        // Marks the playing item in the list it belongs to and returns the row to scroll to, or
        // -1. Songs with an empty rootName belong to the folder page and the others to the queue;
        // the other list's marks are cleared.
        if (playerService == null || listView.getAdapter() == null || queueListView.getSrcAdapter() == null) return -1;

        long startTime = SystemClock.uptimeMillis();

        refreshTabView();

        // With scrollToItem, a ScrollRunnable also runs 350 ms later.
        if (scrollToItem)
            handler.postDelayed(new ScrollRunnable(this), 350);

        int playingPosition = -1;
        synchronized (lock) {
            MusicInfo currentMusic = null;
            boolean hasCurrentMusic;
            try {
                currentMusic = playerService.getCurrentMusic();
                hasCurrentMusic = currentMusic != null && currentMusic.rootName.length() > 0;
            } catch (RemoteException e1) {
                e1.printStackTrace();
                hasCurrentMusic = false;
            }

            // nowPlaying means the song comes from a queue while the queue page shows groups
            // rather than songs; in that case the group rows are marked.
            boolean nowPlaying = hasCurrentMusic && queueListView.getSrcAdapter() instanceof MusicQueueAdapter;
            ArrayList matchingItems2;
            FileListAdapter2 ls;
            if (!hasCurrentMusic) {
                matchingItems2 = folderBrowser2;
                ls = (FileListAdapter2) listView.getAdapter();
                if (!musicQueue.isNowPlaying()) {
                    if (!(queueListView.getSrcAdapter() instanceof MusicQueueAdapter))
                        ((FileListAdapter2) queueListView.getSrcAdapter()).setSelectedPosition(-1);
                    else {
                        ((FileListAdapter2) queueListView.getSrcAdapter()).setHighlightPositions(new ArrayList<Integer>());
                    }
                }
            } else {
                if (musicQueue.category != null)
                    matchingItems2 = musicQueue.category.getCurrentNode().items;
                else
                    matchingItems2 = musicQueue;
                ls = (FileListAdapter2) queueListView.getSrcAdapter();
                ((FileListAdapter2) listView.getAdapter()).setSelectedPosition(-1);
                ((FileListAdapter2) listView.getAdapter()).setHighlightPositions(new ArrayList<Integer>());
            }

            Map<Integer, String> selectedKeys = new LinkedHashMap<Integer, String>();
            int highlightPosition;

            // A list that is still scanning is left alone unless a scroll was asked for.
            if (!scrollToItem && ls.scanning) {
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
                                    queuePosition = playerService.getCurrentIndex();
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }

                                // positionMap turns the service index back into a list row.
                                for (int j = 0; j < matchingItems2.size(); ++j) {
                                    if (ls.positionMap[j] == queuePosition) {
                                        playingPosition = j;
                                        break;
                                    }
                                }
                            }

                            boolean highlightMatch = true;
                            boolean resolveMatch = true;
                            // On the folder page, the playing song must be in the folder shown for
                            // a row to be matched.
                            if (matchingItems2 == folderBrowser2) {
                                String currentRootName;
                                if (currentMusic.hasDirectoryPath()) {
                                    currentRootName = currentMusic.directoryPath;
                                } else {
                                    int offset = currentMusic.filePath.lastIndexOf("/");
                                    currentRootName = currentMusic.filePath.substring(0, offset);
                                }
                                if (!ensureTrailingSlash(currentRootName).equals(ensureTrailingSlash(folderBrowser2.getCurrentPath()))) {
                                    highlightMatch = false;
                                } else if (!ensureTrailingSlash(currentRootName).startsWith(ensureTrailingSlash(folderBrowser2.getCurrentPath())))
                                    resolveMatch = false;
                            }

                            // Searches until a row matches: folder rows by matchesTrack, queue
                            // rows by equal fileSize. On the folder page, folder rows that contain
                            // the playing file are collected too, so playing /a/b/c.flac while /a
                            // is shown marks the row /a/b.
                            for (int j = 0; (highlightMatch || resolveMatch) && j < matchingItems2.size() && playingPosition < 0; ++j) {
                                MusicInfo info = (MusicInfo) matchingItems2.get(j);

                                if (highlightMatch && playingPosition == -1) {
                                    if (!hasCurrentMusic) {
                                        if (info.matchesTrack(currentMusic, true))
                                            playingPosition = j;
                                    } else if (info.fileSize == currentMusic.fileSize) {
                                        playingPosition = j;
                                    }
                                }

                                if (resolveMatch && !hasCurrentMusic && !info.hasDirectoryPath()) {
                                    if (currentMusic.hasDirectoryPath()) {
                                        if (currentMusic.directoryPath.equals(info.filePath) || currentMusic.directoryPath.startsWith(ensureTrailingSlash(info.filePath))) {
                                            selectedKeys.put(j, info.filePath);
                                        }
                                    } else {
                                        if (currentMusic.filePath.startsWith(ensureTrailingSlash(info.filePath))) {
                                            selectedKeys.put(j, info.filePath);
                                        }
                                    }
                                }
                            }
                            update = true;
                        }
                    } else {
                        MusicQueueAdapter queueAdapter = (MusicQueueAdapter) queueListView.getSrcAdapter();
                        if (!(queueAdapter instanceof GroupListAdapter)) {
                            for (int j = 0; j < queueAdapter.getCount(); ++j) {
                                if (queueAdapter.getItem(j).equals(currentMusic.rootName)) {
                                    selectedKeys.put(j, currentMusic.rootName);
                                    break;
                                }
                            }
                        } else {
                            // Inside a category, every row whose id lies on the path to the
                            // playing song's node is marked.
                            List<CueTrack> tracks = musicQueue.category.getPathForGroup(currentMusic.rootName, currentMusic.modifiedTime);
                            for (int j = 0; j < queueAdapter.getCount(); ++j) {
                                MusicInfo item = (MusicInfo) queueAdapter.getItem(j);
                                for (CueTrack track : tracks) {
                                    if (track.id == item.fileSize) {
                                        selectedKeys.put(j, item.title);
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
                    if (!hasCurrentMusic && viewMode == FolderViewMode.Flat) {
                        // in flat mode only the entry with the longest path is selected
                        int maxNameLen = 0;
                        // When /a and /a/b both contain the song, only /a/b, the longer path,
                        // stays marked.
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

                    ls.setSelectedPosition(playingPosition);
                    ls.setHighlightPositions(selectedPositions);
                    ls.notifyDataSetChanged();
                }

                String debugMessage = "highlightSelectedItem " + (SystemClock.uptimeMillis() - startTime) + " " + playingPosition + " " + selectedKeys.size();
                highlightPosition = playingPosition;
                playingPosition = queuePosition;
            }

            // In the now-playing queue, the row always comes from the service index.
            if (musicQueue.isNowPlaying()) {
                FileListAdapter2 listSrc = (FileListAdapter2) queueListView.getSrcAdapter();
                if (scrollToItem || !listSrc.scanning) {
                    try {
                        if (playingPosition == -1)
                            playingPosition = playerService.getCurrentIndex();
                        listSrc.setSelectedPosition(playingPosition);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                    listSrc.notifyDataSetChanged();
                }
            }

            // The queue page returns the service index for the now-playing group and the matched
            // row otherwise; other pages return the matched row.
            if (viewMode2 != ViewMode.MUSICQUEUE) {
                return highlightPosition;
            }
            if (!musicQueue.isNowPlaying()) {
                playingPosition = highlightPosition;
            }
        }
        return playingPosition;
    }

    void collectFolderPaths(final List<String[]> items) {
        // Appends {name, path, "1"} for each saved folder. The name is the volume description, the
        // root label for /, or the last path segment; a path ending in / would give an empty name
        // and be skipped.
        SaveFolderDb folderPathCollector = new SaveFolderDb(this, false, false);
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

            if (!folderName.isEmpty())
                items.add(new String[]{folderName, folderPath, "1"});
        }
        folderPathCollector.endSession(false);
    }

    boolean gotoFolderMusicItem(MusicInfo musicInfo, boolean scrollToItem) {
        // Opens musicInfo's file or folder on the folder page. Entries with a directory path, and
        // lossless files with an embedded sheet, open as their track list; a plain file opens its
        // parent folder and makes the method return true. A missing path shows a toast and returns
        // false.
        boolean inCueFileMode = false;
        String selectedPath = musicInfo.hasDirectoryPath() ? musicInfo.directoryPath : musicInfo.filePath;
        File selectedFile = new File(selectedPath);
        if (!selectedFile.exists()) {
            Toast.makeText(getApplicationContext(), selectedPath + getString(R.string.prompt_msg_not_found), Toast.LENGTH_SHORT).show();
            return inCueFileMode;
        }
        boolean isPlayable = isPlayableFile(selectedFile, false, false);
        List<CueTrack> tracks = null;
        if (isPlayable || musicInfo.hasDirectoryPath() && !isCueFile(selectedFile)) {
            tracks = loadCueTracks(musicInfo, null);
        }

        // A plain file whose tracks could not be read is replaced by its parent folder.
        if (!musicInfo.hasDirectoryPath() && !selectedFile.isDirectory() && !isCueFile(selectedFile) && tracks == null) {
            selectedFile = selectedFile.getParentFile();
            inCueFileMode = true;
        }

        if (viewMode2 != ViewMode.FOLDER)
            controlPanel.selectTab(ViewMode.FOLDER.getValue());

        // Moving to another folder clears the history, whose entries belong to the old path.
        boolean inSameFolder = selectedFile.getPath().equals(folderBrowser2.getCurrentPath());
        if (!inSameFolder) {
            folderBrowser2.showFolder(selectedFile, tracks);
            folderHistory.clear();
            dialogManager.refreshMenu();
        }
        if (scrollToItem) {
            String debugMessage = "highlightSelectedItem in gotoFolderMusicItem " + inSameFolder;
            int playingItemPosition = highlightCurrentItem(true);
            ListView lv = listView;

            if (!inSameFolder) {
                lv.setSelection(playingItemPosition);
            } else if (Math.abs(lv.getFirstVisiblePosition() - playingItemPosition) < 20)
                listView.smoothScrollToPosition(playingItemPosition);
            else
                handler.post(new ScrollToPositionTask(this, playingItemPosition));
        }

        return inCueFileMode;
    }

  /**
   * 消息处理
   */
  final void cancelPendingUpdate() {
    // 0x100 is message 256, the one resumePlayback queues.
    if (hasPendingUpdate) {
      handler.removeMessages(0x100);
      hasPendingUpdate = false;
    }
  }

  /**
   * Runs ExitAppTask, the same task confirmExit starts.
   */
  final void refreshSongList() {
    new ExitAppTask(this).execute();
  }

  final MusicInfo getCurrentMusicInfo() {
    try {
      // Returns null when the service call fails.
      return playerService.getCurrentMusic();
    } catch (RemoteException e) {
      e.printStackTrace();
      return null;
    }
  }

  final PlayerState getPlaybackState() {
    try {
      // Returns null when the service call fails.
      return PlayerState.valueOf(playerService.getPlayState());
    } catch (RemoteException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * @return 屏幕像素分辨率宽度
   */
  final int getScreenWidth() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
  }

  /**
   * @return 浏览模式
   */
  public static FolderViewMode getViewMode() {
    return viewMode;
  }

  /**
   * @return 根据封面生成歌词高亮句颜色
   */
  final int getHighlightFontColor() {
    // With theme colors off, the fixed color is returned. Otherwise the preset with the closest
    // hue wins, ties going to the first: a tag hue of 230 against presets at 0, 120 and 240 picks
    // 240. Presets are hex strings parsed as long because values starting with ff exceed the int
    // range.
    int highlightFontColor = ContextCompat.getColor(this, R.color.highlightfontcolor);
    if (!mIsTextColorChangeByTheme) return highlightFontColor;
    int hueColor = getTagColor();
    double hue = rgbToHsv(getTagColor())[0];

    String[] colorStrings = getResources().getStringArray(R.array.HighlightFontColor);

    double minhueDiff = Double.MAX_VALUE;

    // 选取色相最接近的预设颜色
    for (String colorString : colorStrings) {
      int color = (int) Long.parseLong(colorString, 16);
      double hue2 = rgbToHsv(color)[0];
      double diff = Math.abs(hue2 - hue);
      if (diff < minhueDiff) {
        highlightFontColor = color;
        minhueDiff = diff;
      }
    }
    String.format("getHighlightFontColor %x %x", hueColor, highlightFontColor);
    return highlightFontColor;
  }

  /**
   * 菜单处理
   *
   * @param item 菜单项
   */
  boolean handleMenuItem(MenuItem item) {
    // Player and bar actions are tried first, so ids handled there never reach this switch.
    // Returning false passes the item to the framework.
    if (this.handleMenuAction(item.getItemId())) return true;

    switch (item.getItemId()) {
      case R.id.menu_exit:
        confirmExit();
        return true;
      case R.id.menu_setting:
        prefsChanged = true;
        defaultPutPlaylistToTop = putPlaylistToTop;
        defaultHidePlaylist = hidePlaylist;
        // Request code 0x102 is 258, which onActivityResult handles once settings close. The
        // current playlist options are snapshotted first.
        startActivityForResult(new Intent(this, Preferences.class), 0x102);
        return true;
      case R.id.menu_lyricfontsize: {
        if (contentView.getVisibility() != View.VISIBLE) return true;

        View inflate = LayoutInflater.from(this)
                                     .inflate(R.layout.dialog_lyric_fontsize, null);

        SeekBar fontSizeSeekBar = (SeekBar) inflate.findViewById(R.id.sbSize);

        TextView textView = (TextView) inflate.findViewById(R.id.tvSize);

        Resources resources = getResources();
        // The seek bar counts from the minimum size, so progress is size minus minimum; with a
        // minimum of 12, a size of 20 sits at 8.
        int fontSizeMin = resources.getInteger(R.integer.lyric_highlight_font_size_min);
        fontSizeSeekBar.setOnSeekBarChangeListener(new LyricFontSizeSeekBarListener(this,
                                                                                textView,
                                                                                fontSizeMin));

        // 设置初始化位置
        fontSizeSeekBar.setProgress(lyricHighlightFontSize - fontSizeMin);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                                   R.style.AppAlertDialogTheme_TransWindow);

        // 设置布局，按键
        builder.setView(inflate);
        builder.setPositiveButton(R.string.prompt_msg_ok, new LyricFontSizeClickListener(this,
                                                                          fontSizeSeekBar));
        builder.setNegativeButton(R.string.prompt_msg_cancel, new CancelDialogListener(this));
        builder.setOnCancelListener(new LyricFontSizeCancelListener(this));
        builder.show();
        return true;
      }
      case R.id.menu_picturealpha: {
        if (albumArtView == null) return true;

        if (contentView.getVisibility() != View.VISIBLE) return true;

        // The alpha dialog needs album art, whose mark-color tag updateBackground sets.
        if (albumArtView.getTag(R.id.GenerateWithMarkColor) == null) {
          Toast.makeText(this,
                         R.string.prompt_msg_albumart_notfound,
                         Toast.LENGTH_LONG).show();
          return true;
        }

        // 加载对话框
        View dialogContentView = LayoutInflater.from(this)
                                               .inflate(R.layout.dialog_picture_alpha, null);
        SeekBar pictureAlphaSeekBar = (SeekBar) dialogContentView.findViewById(R.id.sbAlpha);
        TextView textView = (TextView) dialogContentView.findViewById(R.id.tvAlpha);

        final CheckBox darkTheme = (CheckBox) dialogContentView.findViewById(R.id.cbBackground);

        // Progress is in percent, so an alpha of 0.7 shows as 70.
        pictureAlphaSeekBar.setOnSeekBarChangeListener(new PercentSeekBarListener(this,
                                                                                  textView));

        darkTheme.setOnCheckedChangeListener(new MarkColorToggleListener(this));

        // 设置初始化位置
        pictureAlphaSeekBar.setProgress((int) (lyricPictureAlpha * 100));
        darkTheme.setChecked(isDarkTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                                   R.style.AppAlertDialogTheme_TransWindow);

        // 设置布局，按键
        builder.setView(dialogContentView);

        builder.setPositiveButton(R.string.prompt_msg_ok,
                                    new LyricAlphaDialogListener(this,
                                                                 pictureAlphaSeekBar,
                                                                 darkTheme));
        builder.setNegativeButton(R.string.prompt_msg_cancel, new DialogCancelClickListener(this));

        builder.setOnCancelListener(new DialogCancelMarkListener(this));

        builder.show();
        return true;
      }
      case R.id.menu_fresh:
        refreshList(false);

        return true;
      case R.id.menu_delete_file:
        try {
          MusicInfo musicInfo = playerService.getCurrentMusic();
          if (musicInfo != null) {
            // Entries with a directory path are refused with a toast; others go to deleteMusic.
            if (!musicInfo.hasDirectoryPath()) {
              this.dialogManager.deleteMusic(musicInfo);
              return true;
            }
            Toast.makeText(this,
                           "Страница «Сейчас играет» не может удалить файлы песен, открытые из cue, перейдите на страницу «Папка»." +
                           "", Toast.LENGTH_LONG)
                           .show();
          } else {
            Toast.makeText(this, "Файлы песен не найдены", Toast.LENGTH_LONG).show();
          }

          return true;
        } catch (RemoteException e) {
          e.printStackTrace();
          return true;
        }
      case R.id.menu_foldernew: {
        // new folder

        AlertDialog.Builder nbuilder = new AlertDialog.Builder(this);

        final View textEntryView = LayoutInflater.from(this)
                                                 .inflate(R.layout.dialog_edit, null);

        final EditText fileNameEditText = (EditText) textEntryView.findViewById(R.id.edit);

        // 创建一个文件对话框
        nbuilder.setTitle(getString(R.string.menu_foldernew));
        nbuilder.setView(textEntryView);

        // 设置确定，取消按钮
        DialogInterface.OnClickListener okListener = new NewFolderClickListener(this,
                                                                         fileNameEditText);
        DialogInterface.OnClickListener cancelListener = new NewFolderCancelListener(this);
        nbuilder.setPositiveButton(getString(R.string.prompt_msg_ok), okListener);
        nbuilder.setNegativeButton(getString(R.string.prompt_msg_cancel), cancelListener);

        nbuilder.show();
        postAction(this, fileNameEditText);
        return true;
      }
      case R.id.menu_filepaste: {
        // Paste
        handler.post(new PasteRunnable(this));
        return true;
      }
      case R.id.menu_eq: {
        startActivity(new Intent(this, AudioFxActivity.class));
        return true;
      }
      case R.id.menu_rescan: {
        // The rescan switches to Explorer mode briefly so the root list is shown, checks every
        // marked entry, switches back to Flat, and scans the checked folders in a task. A running
        // task blocks it.
        if (viewMode == FolderViewMode.Flat) {
          if (scanTask != null) {
            Toast.makeText(getApplicationContext(),
                           getString(R.string.prompt_msg_tasknodone),
                           Toast.LENGTH_SHORT).show();
            return true;
          }
          flatMusicList = null;
          viewMode = FolderViewMode.Explorer;
          folderBrowser2.showFolder(null, null);
          FileListAdapter2 adapter = (FileListAdapter2) listView.getAdapter();
          for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isMarked(i)) {
              adapter.setItemChecked(i, true, false);
            }
          }
          viewMode = FolderViewMode.Flat;
          scanTask = new PlaybackTask(adapter, folderBrowser2, null, null, false, false, true);
          scanTask.attachActivity(this);
          scanTask.execute(new Object[]{null});
          return true;
        }

        return true;
      }
      case R.id.menu_nowplayinglocation: {
        handler.post(new ShowNowPlayingRunnable(this));
        return true;
      }
      case R.id.menu_viewmode: {
        List viewModeNames = FolderViewMode.getDisplayNames();
        String[] array = new String[viewModeNames.size()];
        viewModeNames.toArray(array);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_viewmode);
        builder.setSingleChoiceItems(array, viewMode.ordinal(), new FolderViewModeClickListener(this));
        builder.setPositiveButton(android.R.string.cancel, new ViewModeCancelListener(this));
        builder.show();
        return true;
      }
      case R.id.menu_sort: {
        // On the folder page, the radio buttons follow the sort ordinals in pairs: folders 0-1 by
        // name, 2-3 by date and 4-5 by path; files 0-1 by name and 2-3 by date. The queue page
        // offers category-specific names for category lists.
        if (viewMode2 == ViewMode.FOLDER) {
          View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_sortfiles, null);

          RadioButton DirNameRadio = (RadioButton) inflate.findViewById(R.id.rbDirName);
          RadioButton DirPathRadio = (RadioButton) inflate.findViewById(R.id.rbDirPath);
          RadioButton DirDateRadio = (RadioButton) inflate.findViewById(R.id.rbDirDate);

          CheckBox DirReverseRadio = (CheckBox) inflate.findViewById(R.id.cbDirReserve);

          RadioButton FileNameRadio = (RadioButton) inflate.findViewById(R.id.rbFileName);

          RadioButton FileDateRadio = (RadioButton) inflate.findViewById(R.id.rbFileDate);

          CheckBox FileReserveRadio = (CheckBox) inflate.findViewById(R.id.cbFileReserve);

          // 排序方式成对排列，奇数序号为倒序
          int dirOrdinal = dirSortOrder.ordinal();
          if (dirOrdinal == 0 || dirOrdinal == 1) {
            DirNameRadio.setChecked(true);
          } else if (dirOrdinal == 2 || dirOrdinal == 3) {
            DirDateRadio.setChecked(true);
          } else if (dirOrdinal == 4 || dirOrdinal == 5) {
            DirPathRadio.setChecked(true);
          }
          DirReverseRadio.setChecked(dirSortOrder.ordinal() % 2 == 1);
          int fileOrdinal = defaultSortType.ordinal();
          if (fileOrdinal == 0 || fileOrdinal == 1) {
            FileNameRadio.setChecked(true);
          } else if (fileOrdinal == 2 || fileOrdinal == 3) {
            FileDateRadio.setChecked(true);
          }
          FileReserveRadio.setChecked(defaultSortType.ordinal() % 2 == 1);

          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setView(inflate);
          builder.setPositiveButton(android.R.string.ok,
                    new SortModeApplyClickListener(this,
                                                   DirReverseRadio,
                                                   DirNameRadio,
                                                   DirPathRadio,
                                                   DirDateRadio,
                                                   FileReserveRadio,
                                                   FileNameRadio,
                                                   FileDateRadio));
          builder.setNegativeButton(android.R.string.cancel, new FolderSortCancelListener(this));
          builder.show();

        } else {
          String[] sortnames;
          // Category lists use artist sort names on the all-album node and album sort names
          // elsewhere. The dialog starts with nothing chosen.
          if (this.currentAdapter() instanceof BasicListAdapter && musicQueue.category != null) {
            if (CueSheet.isAllAlbum(musicQueue.category.getCurrentNode())) sortnames = getResources()
                                                                               .getStringArray(R.array.SortNames_CategoryArtist);
            else sortnames = getResources().getStringArray(R.array.SortNames_CategoryAlbum);
          } else sortnames = getResources().getStringArray(R.array.SortNames);
          View inflate = LayoutInflater.from(this)
                                       .inflate(R.layout.view_dialog_sortqueue_custom, null);
          CheckBox reserveCheckbox = (CheckBox) inflate.findViewById(R.id.cbDesc);

          AlertDialog.Builder customDialogBuilder = new AlertDialog.Builder(this);
          customDialogBuilder.setTitle(R.string.menu_sort);
          customDialogBuilder.setSingleChoiceItems(sortnames, -1, new DialogTagListener(this, inflate));
          customDialogBuilder.setView(inflate);

          customDialogBuilder.setPositiveButton(android.R.string.ok,
                                new SortQueueApplyListener(this,
                                                                           inflate,
                                                                           sortnames,
                                                                           reserveCheckbox));
          customDialogBuilder.setNegativeButton(android.R.string.cancel, new MainCancelClickListener(this));
          customDialogBuilder.setNeutralButton(R.string.menu_sort_manual, new SortHelpClickListener(this));
          customDialogBuilder.show();
        }
        return true;
      }
      case R.id.menu_addmusicqueuegroup: {
        PlayQueueNameDialog.showNameDialog(new PlayQueueNameDialog(this, null), false, false, false);
        return true;
      }
      case R.id.menu_addfilestoqueue:
      case R.id.menu_select: {
        // 进入多选模式
        FileListAdapter2 adapter = currentAdapter();
        if (adapter != null) {
          // Action mode is entered before selection mode is turned on. updateSelectCount
          // then runs after the toolbar reflects the new mode.
          if (!dialogManager.isActionModeActive()) {
            dialogManager.enterActionMode();
          }
          adapter.setSelectionMode(true);
          adapter.setAllChecked(false);
          setPendingTab(viewMode2);
          dialogManager.updateSelectCount();
        }
        return true;
      }
      case R.id.menu_canceltask: {
        if (scanTask != null) scanTask.cancel();
        return true;
      }
      case R.id.menu_category: {
        // Grouping applies only to stored groups. Turning it on builds the category the first
        // time; turning it off returns to the plain list. Both clear listAdapter, so the next play
        // rebuilds the service queue.
        if (musicQueue.isNowPlaying() || musicQueue.getCurrentGroup().isEmpty()) return true;
        if (!item.isChecked()) {
          musicQueue.setCategory(musicQueue.getCurrentGroup(), true);
          // 第一次分组直接加载所有数据
          if (musicQueue.category == null) {
            new CategoryBuildTask(this).execute();
          }
        } else {
          musicQueue.setCategory(musicQueue.getCurrentGroup(), false);
          musicQueue.setAdapter(null);
          queueHistory.clear();
          highlightCurrentItem(false);
          this.dialogManager.exitActionMode();
        }
        listAdapter = null;
        autoPlay = false;
        return true;
      }
      case R.id.menu_reset_category: {
        // Rebuilds an existing category from the library in a task.
        if (!musicQueue.isNowPlaying() && !musicQueue.getCurrentGroup().isEmpty()) {
          if (musicQueue.category != null) {
            new LoadLibraryTask(this).execute();
            listAdapter = null;
            autoPlay = false;
          }
        }
        return true;
      }
      case R.id.menu_cueencoding: {
        // Lists every CueEncoding label in declaration order, so the chosen index matches
        // values().
        String[] strings = new String[CueEncoding.values().length];
        int index = 0;
        for (CueEncoding encoding : CueEncoding.values()) {
          strings[index++] = getString(encoding.getLabelResId());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.prompt_msg_please_select);
        builder.setItems(strings, new CueEncodingClickListener(this));
        builder.setPositiveButton(android.R.string.cancel, new CueEncodingCancelListener(this));
        builder.show();
        return true;
      }
    }

    return false;
  }

  boolean saveFolderIfNew(String lastPath, List playList, boolean force) {
    // Adds lastPath to the saved folders unless an existing entry in playList has the same
    // canonical path, so a link to a saved folder also counts as a duplicate. force turns on
    // per-folder toasts. Returns whether the folder counted as new.
    boolean fIsNewFolder = true;
    File file = new File(lastPath);
    if (file.exists()) {
      for (Object entry : playList) {
        String[] sList = (String[]) entry;

        if (sList[1] == null || sList[1].isEmpty()) continue;

        File file1 = new File(sList[1]);

        if (!file1.exists()) continue;

        try {
          if (file1.getCanonicalPath().equals(file.getCanonicalPath())) {
            fIsNewFolder = false;
            break;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fIsNewFolder) {
        // 保存未重复的文件夹
        SaveFolderDb db = new SaveFolderDb(this, true, false);
        db.add(file.getAbsolutePath());

        db.endSession(false);
        if (force) {
          Toast.makeText(getApplicationContext(),
                         String.format(getString(R.string.prompt_msg_save_folder_s_succeed),
                                       file.getAbsolutePath()), Toast.LENGTH_SHORT)
               .show();
        }
      } else {
        if (force) {
          Toast.makeText(getApplicationContext(),
                         String.format(getString(R.string.prompt_msg_save_folder_s_fail),
                                       file.getAbsolutePath()), Toast.LENGTH_SHORT)
               .show();
        }
      }
    } else {
      if (force) {
        Toast.makeText(getApplicationContext(),
                       getString(R.string.prompt_msg_dir_no_exist),
                       Toast.LENGTH_SHORT).show();
      }
    }
    return fIsNewFolder;
  }

	private boolean useFilteredQueue() {
		// An adapter that is also a GroupListAdapter does not count as the queue.
		return viewMode2 == ViewMode.MUSICQUEUE && queueListView.getSrcAdapter() instanceof MusicQueueAdapter && !(queueListView.getSrcAdapter() instanceof GroupListAdapter);
	}

	public static boolean isAutoScrollEnabled() {
		return autoScrollEnabled;
	}

	private void setPendingTab(ViewMode tab) {
		pageTypeOverride = tab;
	}

	final void showNowPlaying() {
		// An empty rootName marks a folder song, which is shown on the folder page; other songs
		// are shown in their queue group.
		try {
			MusicInfo info = playerService.getCurrentMusic();
			if (info != null) {
				if (info.rootName.isEmpty()) {
					gotoFolderMusicItem(info, true);
				} else {
					highlightMusicInfo(info, true);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.prompt_msg_now_playing_music_not_found), Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void updateNavigationBarColor() {
		// Android 5.0はナビゲーションバーの色を変える
		Window window = this.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The system color is captured only until the first onResume sets isInitialized, so
			// later calls can restore it after the transparent option is turned off.
			if (!isInitialized)
				navigationBarColor = window.getNavigationBarColor();
			window.setNavigationBarColor(mIsNavigationChange ? Color.TRANSPARENT : navigationBarColor);
		}
	}
	
	
	final void refreshTabView() {
		// Rebuilds the tab bar from scratch: breadcrumbs on the folder and queue pages, and a
		// title and icon elsewhere.
		bottomLayout.removeAllViews();
		int icon = R.drawable.ic_arrow_back_white_24dp;
		String title = "";
		switch (viewMode2.ordinal()) {
			case 1:
				List<Map.Entry<String, View>> crumbviews = new ArrayList<Map.Entry<String, View>>();
				// トップ
				addPathCrumb(true, getString(R.string.lvfilelist_tab_title), null, null, crumbviews);
				// path
				String path = folderBrowser2.getCurrentPath();
				if (!path.equals("")) {
					int x = path.lastIndexOf('/');
					if (x > 0) {
						title = path.substring(x + 1);
					} else {
						title = path;
					}
					// Each segment gets a crumb for its cumulative path, so /storage/emulated/0
					// gives storage, emulated and 0 for /storage, /storage/emulated and
					// /storage/emulated/0. The last crumb matches the current path and is drawn
					// white.
					String items[] = folderBrowser2.getCurrentPath().split("/");
					String path2 = "";
					for (String item2 : items) {
						if (path2.isEmpty() && item2.isEmpty()) {
							continue;  // 最初が/の場合
						}
						path2 += "/" + item2;
						addPathCrumb(false, item2, path2, folderBrowser2.getCurrentPath(), crumbviews);
					}

					if (viewMode == FolderViewMode.Flat) {
						// 只显示最後和全部
						Map.Entry<String, View> prev = null;
						// Walking back from the end, every crumb between the top crumb and the
						// last one is hidden. The exception is the second-to-last crumb, which
						// stays when the last crumb is a supported audio file.
						for (int i = crumbviews.size() - 1; i > 0; i--) {
							Map.Entry<String, View> last = crumbviews.get(i);
							if (i < crumbviews.size() - 1) {
								View view = last.getValue();
								if (i != crumbviews.size() - 2 || !AudioDecoder.isSupportedAudio(prev.getKey())) {
									view.setVisibility(View.GONE);
								}
							}
							prev = last;
						}
					}
				} else {
					title = getString(R.string.lvfilelist_tab_title);
					icon = R.drawable.ic_folder_white_24dp;
				}
				break;
			case 2:
				// トップ
				addPathCrumb(true, getString(R.string.lvmusicqueuelist_tab_title), null, null, null);
				title = musicQueue.getCurrentTitle();
				if (title != null && !title.isEmpty()) {
					// Category crumbs follow the node path, and the root node, with id 0, takes
					// the group title.
					if (musicQueue.category != null) {
						for (CueTrack track : (List<CueTrack>) musicQueue.category.getNodePath()) {
							if (track.id == 0)
								track.label = title;
							addPathCrumb(false, track.label, track, musicQueue.category.getCurrentNode(), null);
						}
					} else {
						// path
						addPathCrumb(false, title, title, title, null);
					}
				} else {
					icon = R.drawable.ic_dehaze_white_24dp;
					title = getString(R.string.lvmusicqueuelist_tab_title);
				}
				break;
			// Page ordinal 3 shows currentDirectory, with selectedIndex as the icon resource.
			case 3:
				title = currentDirectory;
				icon = selectedIndex;
				break;
			default:
				icon = 0;
				break;
		}
		// A page with no icon gets the empty image.
		if (icon == 0) {
			icon = R.drawable.imgnull;
		}
		titleText2.setText(title);
		albumImage2.setImageResource(icon);
		updateViewVisibility(true);
		// The layout listener is added only once; the tag records that it is there.
		if (bottomLayout.getTag() == null) {
			bottomLayout.setTag(new Object());
			bottomLayout.addOnLayoutChangeListener(new TabLayoutChangeListener(this));
		}
	}

	public static int blendColors(int colorToAdd, int color) {
		// Mixes the RGB of both colors by color's alpha: colorToAdd gets weight (255 - alpha) /
		// 255, color's own RGB gets the rest, and the result is opaque. Mixing 0xff5c6bc0 with
		// 0x80000000 weights it 127/255 against black, giving 0xff2e3560.
		float alphaToAdd = (255 - ((color >> 24) & 0xff)) / 255.0f;
		float weightA = alphaToAdd;
		float weightB = 1.0f - weightA;

		float a = ((colorToAdd & 0xff) * weightA + (color & 0xff) * weightB);
		float r = (((colorToAdd >> 8) & 0xff) * weightA + ((color >> 8) & 0xff) * weightB);
		float g = (weightA * ((colorToAdd >> 16) & 0xff) + weightB * ((color >> 16) & 0xff));

		if (a > 255) a = 255;
		if (r > 255) r = 255;
		if (g > 255) g = 255;

		return 0xff000000 | Math.round(a) | (Math.round(r) << 8) | (Math.round(g) << 16);
	}

	/**
	 * Rounds to the nearest pixel: 4 dp at density 2.75 is 11.0, plus 0.5, truncated to 11.
	 */
	public static int dpToPx(Context context, float dp) {
		String debugText = "dptopx " + dp + " " + (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f) + " " + TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int comparePaths(String path1, String path2) {
		// Natural order for names with numbers. Parts are compared pairwise, text first by
		// collator and then digits by value, so track2 sorts before track10. Equal values such as
		// 01 and 1, or digit runs too long for a long, fall back to the collator on the digits. If
		// every pair is equal, fewer parts sort first.
		List<Map.Entry<String, String>> parts1 = splitNameAndNumber(path1);
		List<Map.Entry<String, String>> parts2 = splitNameAndNumber(path2);

		int minLength = Math.min(parts1.size(), parts2.size());
		for (int i = 0; i < minLength; i++) {
			Map.Entry<String, String> part1 = parts1.get(i);
			Map.Entry<String, String> part2 = parts2.get(i);

			// 如果键不同，则直接进行字符串比较
			if (!part1.getKey().equals(part2.getKey())) {
				return Collator.getInstance(Locale.getDefault()).compare(part1.getKey() + part1.getValue(), part2.getKey() + part2.getValue());
			}
			// 如果两者都是数字或都是字符串，则比较它们
			else if (!part1.getValue().equals(part2.getValue())) {
				try {
					long number1 = Long.parseLong(part1.getValue());
					long number2 = Long.parseLong(part2.getValue());
					if (number1 < number2) {
						return -1;
					} else if (number1 > number2) {
						return 1;
					} else {
						return Collator.getInstance(Locale.getDefault()).compare(part1.getValue(), part2.getValue());
					}
				} catch (Exception e) {
					return Collator.getInstance(Locale.getDefault()).compare(part1.getValue(), part2.getValue());
				}
			}
		}

		// 如果所有部分都相等，则较短的路径排在前面
		return Integer.compare(parts1.size(), parts2.size());
	}

	/**
	 * Opens the file PreferenceManager uses by default for this package; MODE_MULTI_PROCESS makes
	 * it reread values written by another process.
	 */
	public static SharedPreferences getAppPreferences(Context context) {
		String preferencesName = context.getPackageName() + "_preferences";
		return context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
	}


	final int getTagColor() {
		// A generated color tag is used only while useAlbumArtColor is set. A value of 0 counts as
		// no color and falls back to the default.
		int value = backgroundView.getTag(R.id.GenerateColor) != null && useAlbumArtColor ? (int) backgroundView.getTag(R.id.GenerateColor) : backgroundColor;
		if (value == 0) {
			value = backgroundColor;
		}
		return value;
	}

	public static Bitmap decodeCoverBitmap(byte[] imageData, String picturePath, int maxWidth,
										   int maxHeight, boolean exactSize) {
		// Decodes a cover from the bytes, or from picturePath when the bytes are absent or fail.
		// Bounds are read first; the sample size doubles until the image fits and is then halved
		// once. A 3000 by 3000 cover for 800 by 800 fits at 4 (750) and is decoded at 2 (1500).
		// exactSize then scales it uniformly to fit, so 1500 by 1500 becomes 800 by 800.
		byte[] data = imageData;
		// debug texts are built but not written anywhere
		String debugText = "updateNowPlayingImage 0 " + (picturePath != null);
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		Bitmap result = null;
		boolean success;
		boolean isFromExternalSource;
		if (imageData != null) {
			try {
				BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOptions);
				success = true;
			} catch (Exception ex) {
				data = null;
				success = false;
			}
			isFromExternalSource = false;
		} else if (picturePath != null) {
			File file = new File(picturePath);
			if (file.canRead()) {
				try {
					BitmapFactory.decodeFile(picturePath, decodeOptions);
					success = true;
				} catch (Exception ex) {
					success = false;
				}
			} else {
				success = false;
			}
			isFromExternalSource = true;
		} else {
			success = false;
			isFromExternalSource = false;
		}
		debugText = "updateNowPlayingImage 7 " + success + " " + isFromExternalSource + " " + (picturePath != null);
		// A failed byte decode retries from the file. That retry has isFromExternalSource set, so
		// it cannot recurse again.
		if (!success && !isFromExternalSource && picturePath != null) {
			return decodeCoverBitmap(null, picturePath, maxWidth, maxHeight, exactSize);
		}
		if (success) {
			int originalWidth = decodeOptions.outWidth;
			int originalHeight = decodeOptions.outHeight;
			debugText = "updateNowPlayingImage 3 src " + originalWidth + " " + originalHeight + " " + maxWidth + " " + maxHeight;
			decodeOptions.inJustDecodeBounds = false;
			int sampleSize = 1;
			while (true) {
				if (originalWidth / sampleSize <= maxWidth && originalHeight / sampleSize <= maxHeight) {
					break;
				}
				sampleSize *= 2;
			}
			int sampledWidth = originalWidth / sampleSize;
			int sampledHeight = originalHeight / sampleSize;

			if (sampleSize > 1 && (sampledWidth < originalWidth / 4.0f * 3.0f && sampledHeight < originalHeight / 4.0f * 3.0f)) {
				sampleSize /= 2;
			}
			decodeOptions.inSampleSize = sampleSize;
			debugText = "updateNowPlayingImage 3 scale " + sampleSize;
			if (data != null) {
				try {
					result = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
					debugText = "updateNowPlayingImage 3-0 " + (result != null);
				} catch (Exception ex) {
					result = null;
				}
			} else if (picturePath != null) {
				try {
					result = BitmapFactory.decodeFile(picturePath, decodeOptions);
					debugText = "updateNowPlayingImage 3-2 " + (result != null);
				} catch (Exception ex) {
					debugText = "updateNowPlayingImage 3-2- " + (result != null);
				}
			}
			if (result == null && !isFromExternalSource && picturePath != null) {
				return decodeCoverBitmap(null, picturePath, maxWidth, maxHeight, exactSize);
			}
			if (result != null) {
				debugText = "updateNowPlayingImage 4 " + sampledWidth + " " + sampledHeight + " " + result.getWidth() + " " + result.getHeight();
				int width = result.getWidth();
				int height = result.getHeight();
				// Scales by the smaller ratio: 1500 by 1000 into 800 by 800 scales by 0.533 to 800
				// by 533.
				if (exactSize && width > 0 && height > 0 && (width != maxWidth || height != maxHeight)) {
					Matrix matrix = new Matrix();
					float scale = maxWidth / (float) width;
					float scaleY = maxHeight / (float) height;
					if (!(scale <= scaleY)) {
						scale = scaleY;
					}
					matrix.postScale(scale, scale);
					result = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true);
					debugText = "updateNowPlayingImage 5 " + scale + " " + (int) (width * scale) + " " + (int) (scale * height);
				}
			}
		}
		debugText = "updateNowPlayingImage 6 " + (result != null);
		return result;
	}

	/**
	 * /music becomes /music/; a path already ending in / is kept.
	 */
	public static String ensureTrailingSlash(String path) {
		return !path.endsWith("/") ? path + "/" : path;
	}

	/**
	 * Replaces any queued update with a fresh message 256 and resets the timing fields, unless the
	 * activity is paused.
	 */
	final void resumePlayback() {
		cancelPendingUpdate();
		if (!isPaused) {
			Message.obtain(handler, 256).sendToTarget();
			hasPendingUpdate = true;
			playStartMillis = -1L;
			listPosition = 0;
		}
	}

	final void saveState() {
		// Stores the folder path, the queue group and its category node, both lists' scroll
		// positions, the page and the seek position. Nothing is written before the service
		// connects.
		if (playerService == null) {
			return;
		}
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt("CurrentPlaySeekTime", progressSeekBar.getProgress());
		editor.putString("FileListViewCurrentPath", folderBrowser2.getCurrentPath());
		editor.putString("MusicQueueCurrentGroup", musicQueue.getCurrentGroup());
		if (musicQueue.category != null) {
			editor.putLong("MusicQueueCurrentGroupCId", musicQueue.category.getCurrentNode().id);
		} else {
			editor.remove("MusicQueueCurrentGroupCId");
		}
		editor.putInt("FileListViewItemTop", listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0);
		editor.putInt("FileListViewPosition", listView.getFirstVisiblePosition());
		editor.putBoolean("IsStartAtMusicQueue", viewMode2 == ViewMode.MUSICQUEUE);
		editor.putString("Tab", viewMode2.toString());
		editor.putBoolean("IsPlayMusicInMusicQueue", autoPlay);
		editor.putInt("MusicQueueViewItemTop", queueListView.getChildAt(0) != null ? queueListView.getChildAt(0).getTop() : 0);
		editor.putInt("MusicQueueViewPosition", queueListView.getFirstVisiblePosition());
		editor.commit();
	}

	final void showDownloadDialog() {
		// Shows the two download links from string resources as clickable text in a scrolling
		// dialog, padded 16 dp by 8 dp.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		Spannable link = new SpannableString(getString(R.string.musicTagEditorLink));
		Spannable link1 = new SpannableString(getString(R.string.musicTagEditorLink1));
		link.setSpan(new URLSpan(getString(R.string.musicTagEditorLink)), 0, link.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		link1.setSpan(new URLSpan(getString(R.string.musicTagEditorLink1)), 0, link1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.append(link).append("\n\n").append(link1); // 添加链接到SpannableStringBuilder

		// 设置padding
	    int horizontalPaddingDp = 16; // dp
		int verticalPaddingDp = 8; // dp
		int horizontalPaddingPx = (int) (getResources().getDisplayMetrics().density * horizontalPaddingDp);
		int verticalPaddingPx = (int) (getResources().getDisplayMetrics().density * verticalPaddingDp);
		// 创建TextView
		TextView textView = new TextView(this);
		textView.setTextSize(16);
		// 设置padding
		textView.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx);
		textView.setMovementMethod(new LinkMovementMethod()); // 设置可以点击
		textView.setText(ssb);

		// 创建ScrollView来容纳TextView
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("URL скачать");
		alert.setView(scrollView);
		alert.setPositiveButton(android.R.string.cancel, new SettingsCancelListener(this));
		alert.show();
	}

	final void updateDividers() {
		// Swaps the dividers only when the list's current state differs from dividersHidden, then
		// restores the first visible row if the change moved it.
		int dividerColor = ContextCompat.getColor(this, R.color.divider);
		int dividerHeightDp = 1;
		// 保存当前列表滚动位置
		int index = listView.getFirstVisiblePosition();
		int top = listView.getChildAt(0) != null ?  listView.getChildAt(0).getTop() : 0;
		View colorView = albumImage2;
		if ((listView.getDivider() == null) != dividersHidden) {
			ColorDrawable colorDrawable = new ColorDrawable(dividerColor);
			listView.setDivider(dividersHidden ? null : colorDrawable);
			queueListView.setDivider(dividersHidden ? null : colorDrawable);
			listView.setDividerHeight(toPixels(dividerHeightDp));
			queueListView.setDividerHeight(toPixels(dividerHeightDp));
			colorView.setTag(Integer.valueOf(dividerColor));
		}
		if (listView.getFirstVisiblePosition() != index)
			listView.setSelectionFromTop(index, top);
	}

	/**
	 * View.post runs the runnable on the UI thread once the view is attached.
	 */
	public static void postAction(Context context, View v) {
		v.post(new ShowSoftInputRunnable(context, v));
	}

	private String buildDocumentUri(File file, List<String> folders) {
		// 用UUID的方式查找根目录
		String uuid = "";
		String path = "";
		String absPath;
		try {
			absPath = file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			absPath = "";
		}
		// Takes the first volume key that is a prefix of the canonical path: /mnt/ext/Music/A
		// under key /mnt/ext with fsUuid U leaves Music/A. With a folders list, Music and A are
		// added and the tree root .../tree/U%3A is returned; without one, .../tree/U%3AMusic%2FA.
		// No matching volume with info gives an empty string.
		if (!absPath.isEmpty()) {
			for (Map.Entry<String, StorageVolumeInfo> volume : storageVolumes.entrySet()) {
				if (absPath.startsWith(volume.getKey())) {
					StorageVolumeInfo value = volume.getValue();
					if (value != null) {
						uuid = value.fsUuid;
						path = absPath.substring(volume.getKey().length());
						if (!path.isEmpty() && path.charAt(0) == '/')
							path = path.substring(1);
					}
					break;
				}
			}
		}
		if (folders != null) {
			for (String dir : path.split("\\/")) {
				folders.add(dir);
			}
			return !uuid.isEmpty() ? "content://com.android.externalstorage.documents/tree/" + Uri.encode(uuid + ":") : "";
		} else {
			return !uuid.isEmpty() ? "content://com.android.externalstorage.documents/tree/" + Uri.encode(uuid + ":" + path) : "";
		}
	}

	void updateMenuIcons(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_playmode);
		if (item != null) {
			item.setIcon(playModeIcons[playModeIndex]);
		}
		MenuItem item1 = menu.findItem(R.id.menu_playstate);
		if (item1 != null) {
			item1.setIcon(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
		}
	}

	void setTimeText(TextView view, int seconds) {
		// 3725 seconds gives 01:02:05. Under an hour the hour is dropped, so 125 gives 02:05.
		int sec = seconds % 60;
		int min = seconds % 3600 / 60;
		int hour = seconds / 3600;
		view.setText(hour == 0 ? String.format("%02d:%02d", min, sec)
				: String.format("%02d:%02d:%02d", hour, min, sec));
	}

	void setNowPlayingList(ArrayList list, MusicInfo info, boolean playNow, boolean fromQueue) {
		enqueueSongs(list, info, playNow, fromQueue, false);
	}

    private void enqueueSongs(ArrayList songs, MusicInfo selectedSong,
                              boolean pausedBefore, boolean refreshQueue, boolean doNotShowResult) {
        // listAdapter is cleared because the new queue no longer matches any list's positionMap.
        // Playable files are sent in batches of 512, and the selected song's queue index becomes
        // current, or -1 when it is not found. A stop request from restoreTask ends the method
        // before the last batch and the index are sent.
        listAdapter = null;
        try {
            playerService.clearQueue(doNotShowResult);
            LinkedList partialList = new LinkedList();
            MusicInfo[] s = null;
            int currentPosition = -1;
            int count = 0;

            for (int i = 0; i < songs.size() && (restoreTask == null || !restoreTask.isStopRequested()); i++) {
                MusicInfo c = (MusicInfo) songs.get(i);

                if(isPlayableFile(new File(c.filePath))) {
                    partialList.add(c);
                    // The second matchesTrack argument is true only for a queue song whose
                    // fileSize is at least 0.
                    if (currentPosition == -1 && selectedSong != null) {
                        if (c.matchesTrack(selectedSong, !selectedSong.rootName.isEmpty() &&
                                selectedSong.fileSize >= 0)) {
                            currentPosition = count;
                        }
                    }
                    count++;
                    if (count % 512 == 0) {
                        if (s == null)
                            s = new MusicInfo[512];

                        partialList.toArray(s);
                        playerService.enqueueSongs(s, pausedBefore);
                        partialList.clear();
                    }
                }
            }

            if(restoreTask != null && restoreTask.isStopRequested())
                return;

            if (partialList.size() > 0) {
                s = new MusicInfo[partialList.size()];
                partialList.toArray(s);
                playerService.enqueueSongs(s, pausedBefore);
            }

            playerService.setCurrentIndex(currentPosition);

            if(refreshQueue) {
                musicQueue.refreshQueueList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void addPathCrumb(boolean zeroLeftMargin, String name, Object nameTag, Object tag, List pathPartsMap) {
        // Adds one crumb to the tab bar. A String nameTag marks the crumb as current when it
        // equals tag's text; any other tag does so only when it is the same object. pathPartsMap,
        // when given, receives the crumb view keyed by nameTag.
        LayoutInflater inflater = LayoutInflater.from(this);
        View folderLayout = inflater.inflate(R.layout.actionbar_path, new LinearLayout(this), false);
        ImageView iconImage = (ImageView) folderLayout.findViewById(R.id.ivDir);
        TextView nameText = (TextView) folderLayout.findViewById(R.id.tvDir);
        if(zeroLeftMargin) {
            iconImage.setVisibility(View.GONE);
        }
        nameText.setText(name);
        String nameTag2 = null;
        String currentTag;
        if (nameTag instanceof String) {
            nameTag2 = (String) nameTag;
            currentTag = tag.toString();
        } else {
            currentTag = null;
        }
        if ((nameTag2 != null && currentTag != null && nameTag2.equals(currentTag)) ||
                nameTag == tag) {
            nameText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
        bottomLayout.addView(folderLayout);

        if (pathPartsMap != null) {
            pathPartsMap.add(new AbstractMap.SimpleEntry(nameTag, folderLayout));
        }
        folderLayout.setOnClickListener(new PathItemClickListener(this, nameTag2,
                currentTag, nameTag, tag));
        folderLayout.setOnLongClickListener(new PathLongClickListener(this, nameTag2));
    }

    /**
     * A file counts as audio when a codec matches its extension or it lies in the download folder.
     * Unlike in isPlayableFile, files without an extension do not count.
     */
    public static boolean isAudioFile(File file) {
        return file.exists() && file.isFile()
                && (AudioDecoder.codecForExtension(file.getName()) != null ||
                    AudioDecoder.isInDownloadDir(file.getAbsolutePath()));
    }

    /**
     * On success, the colors update at once and Palette generates colors asynchronously for the
     * listener.
     */
    private boolean updateNowPlayingImage(byte[] image, String albumId, boolean forceUpdate) {
        Bitmap b = null;
        b = albumArtView.loadImage(image, albumId, forceUpdate);

        if (b != null) {
            updateBackground();
            Palette.from(b).generate(new PaletteColorListener(this));
            return true;
        }
        return false;
    }

    public static byte[] getAlbumArtBytes(Context context, String path) {
        // Looks the file up in MediaStore by canonical path and returns its album art bytes, or
        // null when the file is unreadable, not indexed or has no art. The stream is read in
        // 8192-byte blocks.
        Cursor cursor = null;
        long nSongId = -1, nAlbumId = -1;

        String imagePath = null;
        File file = new File(path);
        if (file.canRead()) {
            try {
                imagePath = file.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (imagePath == null) return null;

        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;

        try {
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Audio.Media.DATA + " = ?", new String[]{imagePath},
                    MediaStore.Audio.Media.TITLE_KEY);

            if (cursor != null && cursor.moveToFirst()) {
                nAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                nSongId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                Uri AlbumArtUri = null;
                if (nAlbumId >= 0)
                    AlbumArtUri = ContentUris.withAppendedId(Uri.parse(
                            "content://media/external/audio/albumart"), nAlbumId);
                if (AlbumArtUri != null) {
                    try {
                        inputStream = contentResolver.openInputStream(AlbumArtUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            inputStream = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (inputStream != null) {
            try {
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] data = new byte[8192];
                int read = 0;
                while ((read = inputStream.read(data)) >= 0) {
                    outstr.write(data, 0, read);
                }
                outstr.close();
                inputStream.close();

                return outstr.toByteArray();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return null;
    }

    private boolean updateCurrentPath() {
        // Shows the custom image when enabled, only recoloring when it is already loaded. On
        // failure, or when disabled, the art and its color tag are cleared and the default colors
        // applied. Returns whether the custom image shows.
        boolean updated = false;
        if (mIsDisplayCustomImage && currentPath != null) {
            if (loadedPath != null && loadedPath.equals(currentPath)) {
                // old path is same
                updateBackground();
                controlPanel.refreshCursor();
                updated = true;
            } else {
                updated = updateNowPlayingImage(null, currentPath, true);
                if(updated) {
                    loadedPath = currentPath;
                }
            }
        }

        if(!updated) {
            loadedPath = null;
            backgroundView.setTag(R.id.GenerateColor, null);
            albumArtView.loadImage(null, null, true);
            updateBackground();
            controlPanel.refreshCursor();
            updateDividers();
        } else {
            artUpdatePending = false;
        }
        return updated;
    }

    public static int spToPx(Context context, float sp) {
        // Same rounding as dpToPx, but using scaledDensity, which includes the user's font scale.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static String stripExtension(String filePath) {
        // Cuts at the last dot: song.flac gives song, a.b.c gives a.b, and a name with no dot is
        // kept.
        int lastIndex = filePath.lastIndexOf('.');
        if (lastIndex >= 0)
            return filePath.substring(0, lastIndex);
        return filePath;
    }

    public static void readMusicInfo(MusicInfo info, AudioDecoder[] returnDecoder) {
        // Tags are read only while albumTitle is null; a file no decoder opens gets empty strings,
        // so it is not tried again. cueIndex receives the duration. When returnDecoder has a slot,
        // the decoder is handed back there and any decoder already in it is reset first; otherwise
        // the decoder is reset here.
        AudioDecoder decoder = null;
        if (info.albumTitle == null) {
            decoder = AudioDecoder.openFile(info, new String[1], false);
            if (decoder != null) {
                info.cueIndex = decoder.getDuration();
                decoder.loadTags(info);
                decoder.reset();
            } else {
                info.cueIndex = 0;
                info.albumTitle = "";
                info.genre = "";
                info.artistName = "";
                info.uniqueKey = "";
                info.sortKey = "";
            }
        }

        if (returnDecoder != null && returnDecoder.length > 0) {
            if (returnDecoder[0] != null) {
                returnDecoder[0].reset();
            }
            returnDecoder[0] = decoder;
        } else if (decoder != null) {
            decoder.reset();
        }
    }

    boolean isListable(MusicInfo song) {
        // Entries with a directory path never count; others count only when their file is a
        // directory under a volume root.
        if (song.hasDirectoryPath()) return false;
        File file = new File(song.filePath);
        return isUnderRootDir(file);
    }

    public static boolean isPlayableFile(File file) {
        // Unlike isAudioFile, a file with no dot in its name also counts.
        return file.exists() && file.isFile() &&
                (AudioDecoder.codecForExtension(file.getName()) != null ||
                AudioDecoder.isInDownloadDir(file.getAbsolutePath()) ||
                        // a file without extension
                file.getName().indexOf('.') < 0);
    }

    boolean renameFile(String oldPath, String newName) {
        // Returns false only when a running scan blocks the rename or the tree dialog is shown;
        // success and failure toasts both return true. A successful rename starts a scan task with
        // the old canonical entry and the new file.
        int messageId;

        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            if (scanTask != null) {
                Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
                return false;
            }
            String newPath = ensureTrailingSlash(
                    oldFile.getParent()) + newName;
            File newFile = new File(newPath);
            Map.Entry task = FileScanner.toCanonicalEntry(oldFile);

            boolean renamed = oldFile.renameTo(newFile);

            if (renamed) {
                // rescan
                scanTask = new PlaybackTask(dialogManager);
                scanTask.attachActivity(this);
                scanTask.execute(task, newFile);
                return true;
            }
            StorageVolumeInfo[] volumeInfo = new StorageVolumeInfo[1];
            // The retry is stored under 262, the request code onActivityResult uses to run it
            // after the user grants the tree. When access is already granted, it runs at once.
            actionHandlers.put(262, new RenameRetryCallback(this, oldFile, newName, task, newFile));
            int access = checkWritableAccess(oldFile, volumeInfo, false);
            boolean result;
            if (access == 1) {
                result = (Boolean) ((ValueSupplier) actionHandlers.get(262)).getValue();
            } else if (access == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(String.format(getString(R.string.prompt_msg_open_document_tree_title),
                        volumeInfo[0].description));
                builder.setMessage(String.format(getString(R.string.prompt_msg_open_document_tree_content),
                        volumeInfo[0].description, volumeInfo[0].description));
                builder.setPositiveButton(getString(R.string.prompt_msg_ok),
                        new RetryClickListener(this, oldPath, newName, volumeInfo));
                builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new DocumentTreeCancelListener(this));
                builder.show();
                return false;
            } else {
                result = false;
            }
            if (result) {
                return true;
            }
            messageId = R.string.prompt_msg_rename_fail;
        }
        else {
            messageId = R.string.prompt_msg_file_no_exist;
        }
        Toast.makeText(getApplicationContext(), getString(messageId), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Stops playback, loads the list that holds the song and starts playing it.
     *
     * @param songToPlay The song to play.
     * @return True if the song was played, false if the play failed.
     */
    boolean playSong(MusicInfo songToPlay) {
        try {
            if (!playerService.stop())
                return false;

            // A song without rootName comes from the folder browser. Otherwise it comes from the
            // category's current node items, or the queue when no category is set.
            setNowPlayingList(songToPlay.rootName.isEmpty() ? folderBrowser2 :
                    (musicQueue.category != null ?
                            musicQueue.category.getCurrentNode().items : musicQueue),
                            songToPlay, autoPlay, true);

            if (!playerService.prepare()) {
                return false;
            }

            if (!playerService.play())
                return false;

        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isCueFile(java.io.File file) {
        return file.exists() && file.isFile()
                && file.getName().toLowerCase(Locale.US).endsWith(".cue");
    }

    public static boolean isImageFileName(String filePath) {
        // Checks only the name, ignoring case; isImageFile also checks the file on disk.
        filePath = filePath.toLowerCase(Locale.US);
        return filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") ||
                filePath.endsWith(".png") || filePath.endsWith(".bmp") || filePath.endsWith(".wbmp") || filePath.endsWith(".gif");
    }

    void updateViewVisibility(boolean includeStatus) {
        // With includeStatus, the now-playing page shows its title and the other pages show the
        // crumbs; without it, both are hidden.
        if (includeStatus) {
            titleText2.setVisibility(viewMode2 == ViewMode.NOPLAYING ? View.VISIBLE : View.GONE);
            pathScrollView.setVisibility(viewMode2 == ViewMode.NOPLAYING ? View.GONE : View.VISIBLE);
        } else {
            titleText2.setVisibility(View.GONE);
            pathScrollView.setVisibility(View.GONE);
        }
    }
    
    /**
     * @return true if f is a file, or a directory under a storage root while auto play is enabled
     */
    boolean isBrowsable(File f) {
        return f.isFile() || (f.isDirectory() && autoPlayEnabled &&
                this.isUnderRootDir(f));
    }

    boolean createDirectory(String filePath) {
        // An existing folder only shows a toast. When mkdir fails, the folder is created through
        // the volume's granted tree, or the tree dialog is shown and false returned. Every other
        // outcome returns true after a result toast.
        boolean created = false;
        File file = new File(filePath);
        if (file.exists()) {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_dir_already_exist), Toast.LENGTH_SHORT).show();
            return true;
        }

        if (!file.mkdir()) {
            StorageVolumeInfo[] volumeInfo = new StorageVolumeInfo[1];
            int access = checkWritableAccess(file.getParentFile(), volumeInfo, false);
            if (access == 1) {
                try {
                    if (findDocumentFile(file, true) != null) {
                        created = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (access == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(String.format(getString(R.string.prompt_msg_open_document_tree_title),
                        volumeInfo[0].description));
                builder.setMessage(String.format(getString(R.string.prompt_msg_open_document_tree_content),
                        volumeInfo[0].description, volumeInfo[0].description));
                builder.setPositiveButton(getString(R.string.prompt_msg_ok),
                        new OpenTreeClickListener(this, filePath, volumeInfo));
                builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new DocumentTreeCancelListener(this));
                builder.show();
                return false;
            }
        } else {
            created = true;
        }

        if (!created) {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_create_dir_fail), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_create_dir_succeed), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public static int toOpaqueHsvColor(int rgba) {
        // Color.HSVToColor takes the alpha from rgba, so the original alpha is kept.
        return Color.HSVToColor(Color.alpha(rgba), rgbToHsv(rgba));
    }

    void onGroupSelected(String filePath) {
        // Builds the properties dialog. On the folder page it describes filePath when that is a
        // file, or a folder under a volume root other than /. On the now-playing page it describes
        // the service's current song, with its tags and stream info. Otherwise only the path is
        // shown, and nothing at all when the path is null.
        File file = null;
        AudiotagTag tagInfo = null;
        String playingPath = null;
        MusicInfo properties = null;
        if (this.viewMode2 == ViewMode.FOLDER) {
            if (filePath != null) {
                if(!filePath.equals("/") && (isUnderRootDir(new File(filePath)) ||
                                new File(filePath).isFile())) {
                    properties = new MusicInfo(filePath, filePath, false);
                }
            }
        } else if (this.viewMode2 == ViewMode.NOPLAYING) {
            try {
                properties = playerService.getCurrentMusic();
                tagInfo = playerService.getTag(ScanMode.ALL.ordinal());
                playingPath = playerService.getStreamInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (properties != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.propview, new LinearLayout(this), false);

            filePath = properties.filePath;
            if (!properties.hasDirectoryPath()) {
                layout.findViewById(R.id.llFileSize).setVisibility(View.VISIBLE);

                if (properties.isDirectoryPath()) {
                    layout.findViewById(R.id.llFileInclude).setVisibility(View.VISIBLE);
                }
            }

            file = new File(properties.filePath);
            if (properties.hasDirectoryPath() || isPlayableFile(file)) {
                layout.findViewById(R.id.llMusicProp).setVisibility(View.VISIBLE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView textView = (TextView) layout.findViewById(R.id.tvTitle);
            if (!filePath.isEmpty()) textView.setText(filePath);
            else textView.setVisibility(View.GONE);

            final FilePropertiesTask propertiesTask = new FilePropertiesTask(this,
                    layout, tagInfo, playingPath);
            builder.setTitle(getString(R.string.prompt_msg_prop));
            builder.setView(layout);
            builder.setPositiveButton(getString(R.string.prompt_msg_close), new DialogDismissClickListener(this, propertiesTask));
            builder.show();

            propertiesTask.execute(new MusicInfo[]{properties});
        } else {
            if (filePath != null) {
                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setMessage(filePath);
                d.setPositiveButton(getString(R.string.prompt_msg_ok), new PathDialogOkListener(this));
                d.show();
            }
        }
    }

    /**
     * @return true if targetFile is a directory under one of the storage volume roots.
     */
    private boolean isUnderRootDir(File targetFile) {
        if(!targetFile.isDirectory()) return false;
        // Compares canonical paths, so links are resolved first; the /storage key, with null info,
        // counts too.
        for(Object key : storageVolumes.entrySet()) {
            try {
                if(targetFile.getCanonicalPath().startsWith(
                        (String) ((Map.Entry) key).getKey()))
                    return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static int generateColor(int color) {
        // Raises saturation to at least 0.45 and value to at least 0.6, so a dull color with
        // saturation 0.1 and value 0.2 comes out at 0.45 and 0.6 with the same hue.
        float[] hsv = rgbToHsv(color);

        if (hsv[1] < 0.45)
            hsv[1] = 0.45f;
        if (hsv[2] < 0.6f)
            hsv[2] = 0.6f;
        return Color.HSVToColor(hsv);
    }

    private static List splitNameAndNumber(String name) {
        // Each pair is (text, digits), and either part may be empty: a10b gives (a, 10) and (b,
        // ""). Empty matches are skipped.
        List result = new ArrayList();
        Matcher matcher = nameNumberPattern.matcher(name);
        while (matcher.find()) {
            String namePart = matcher.group(1);
            String numberPart = matcher.group(2);
            if (TextUtils.isEmpty(namePart) && TextUtils.isEmpty(numberPart))
                continue;
            if (namePart == null)
                namePart = "";
            if (numberPart == null)
                numberPart = "";
            result.add(new AbstractMap.SimpleEntry(namePart, numberPart));
        }
        return result;
    }

    public static boolean isImageFile(File file) {
        return file.exists() && file.isFile() && isImageFileName(file.getName());
    }

    private static double getBrightness(int color) {
        // Weighted luma from 0 to 255; 0xff5c6bc0 gives about 112.2.
        double r = (color >> 16) & 0xFF;
        double g = (color >> 8) & 0xFF;
        double b = (color) & 0xFF;
        return 0.299 * r + 0.587 * g + 0.114 * b;
    }

    public static int getTransparentColor(int color) {
        // Returns an alpha-only color used for darkening. With no fixed alpha, the alpha is 240
        // times brightness over 255, capped at 150: 0xff5c6bc0, with brightness 112.2, gives 105,
        // that is 0x69000000. White would give 240 and is capped at 150.
        int result = 0;
        if (blackBackgroundAlpha < 0) {
            double brightness = getBrightness(color);
            result = (int) (240.0 * brightness / 255.0);
            if (result > 150) result = 150;
        } else {
            result = (int) (blackBackgroundAlpha * 255);
        }
        return result << 24;
    }

	private boolean handleMenuAction(int id) {
		// Handles the bar buttons and player controls shared by clicks and menus. Returns false
		// for ids it does not own and when a service call fails.
		try {
			switch (id) {
			case R.id.ivHome:
				dialogManager.exitActionMode();
				return true;
			case R.id.ivSearchHome:
				folderBrowser.setSearchExpanded(false);
				return true;
			case R.id.menu_foldersave: {
				// A non-null restoreTask means initialisation is still running, so the folder dialog
				// is refused.
				if(restoreTask != null){
					Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_program_init_doing_later_click_please), Toast.LENGTH_LONG).show();
					return true;
				}
				List list = new ArrayList();
				collectFolderPaths(list);
				list.add(new String[]{getString(R.string.menu_nowplayinglocation), "", "0"});
				View view = LayoutInflater.from(this).inflate(R.layout.savefolder, null, false);
				ListView folderList = (ListView) view.findViewById(R.id.list);
				SavedFolderAdapter adapter = new SavedFolderAdapter(this, list);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.prompt_msg_folder_save));
				builder.setView(view);
				builder.setPositiveButton(getString(R.string.prompt_msg_save), new DirectoryRescanClickListener(this, list));
				builder.setNeutralButton(getString(R.string.prompt_msg_restore), new RestoreDefaultsConfirmListener(this, list, adapter));
				builder.setNegativeButton(getString(R.string.prompt_msg_cancel), new CancelDialogClickListener(this));
				builder.setOnCancelListener(new CancelLoadListener(this, adapter));
				Dialog dialog = builder.create();
				adapter.setDialog(dialog);
				folderList.setAdapter(adapter);
				folderList.setOnItemClickListener(adapter);
				folderList.setOnItemLongClickListener(adapter);
				try {
					// swap the alert controller's internal handler for our own
					Field alertField = dialog.getClass().getDeclaredField("mAlert");
					alertField.setAccessible(true);
					Object alert = alertField.get(dialog);
					Field handlerField = alert.getClass().getDeclaredField("mHandler");
					handlerField.setAccessible(true);
					handlerField.set(alert, new DialogButtonHandler(this, dialog));
				} catch (Exception e) {
					// If the reflection fails, the dialog keeps its own handler.
					e.printStackTrace();
				}
				dialog.show();
				return true;
			}
			case R.id.menu_nextmusic:
				playerService.playNext();
				return true;
			case R.id.menu_playmode:
				switchPlayMode();
				return true;
			case R.id.menu_playstate:
				// If playing, playback pauses. With no current song, a non-empty service playlist
				// is set to index -1 before playNext, while an empty one is first filled from the
				// page shown. Otherwise playback resumes.
				if(PlayerState.valueOf(playerService.getPlayState()) == PlayerState.MPS_PLAYING){
					playerService.pause();
				}else if(playerService.getCurrentMusic() == null){
					if(playerService.getPlaylistSize() > 0){
						playerService.setCurrentIndex(-1);
					}else{
						setNowPlayingList(currentSource(), null, currentAdapter() != null && currentAdapter() instanceof FileListAdapter2 && musicQueue.category == null, true);
					}
					playerService.playNext();
				}else{
					playerService.play();
				}
				return true;
			case R.id.menu_prevmusic:
				playerService.playPrevious();
				return true;
			default:
				return false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}

	final boolean playPosition(int position) {
		// Plays list position position. In the now-playing queue this is already the service index
		// and the shuffle order is cleared; any other list goes through rebuildQueue. Returns
		// false when stop, prepare or play fails.
		boolean started;
		try {
			if(!playerService.stop()){
				return false;
			}
			if(viewMode2 == ViewMode.MUSICQUEUE && musicQueue.isNowPlaying()){
				playerService.setCurrentIndex(position);
				playerService.clearShuffleQueue();
			}else{
				rebuildQueue(position, autoPlay);
			}
			if(!playerService.prepare()){
				return false;
			}
			started = playerService.play();
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		if(!started){
			return false;
		}
		return true;
	}

	public static float[] rgbToHsv(int color) {
		// Hue comes in degrees from 0 to 360, and saturation and value from 0 to 1; alpha is
		// ignored.
		float[] hsv = new float[3];
		Color.RGBToHSV(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff, hsv);
		return hsv;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
			// Updates the elapsed-time label for drags and programmatic changes alike.
			setTimeText(titleText, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops periodic updates during the drag, remembering whether one was queued.
		containsPending = hasPendingUpdate;
		cancelPendingUpdate();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A seek stops playback, repositions it and returns to the earlier play or pause state; a
		// failed seek leaves it stopped. When nothing was playing or paused, updates resume only
		// if they were queued before the drag.
		int progress = seekBar.getProgress();
		setTimeText(titleText, progress);
		try {
			PlayerState state = PlayerState.valueOf(playerService.getPlayState());
			if(state == PlayerState.MPS_PLAYING || state == PlayerState.MPS_PAUSE){
				playerService.stop();
				if(playerService.seekTo(progress)){
					if(state == PlayerState.MPS_PLAYING){
						playerService.play();
					}else{
						playerService.pause();
					}
				}
			}else if(containsPending){
				resumePlayback();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An interrupted request delivers empty results, which are taken as a cancellation.
		if(requestCode == 272 && grantResults.length > 0){
			// 0 is PERMISSION_GRANTED; the follow-up is posted so it runs after this callback
			// returns.
			if(grantResults[0] == 0){
				new Handler().post(new PermissionGrantedRunnable(this));
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u043d\u0430 \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043d\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u044b, \u0441\u0432\u044f\u0437\u0430\u043d\u043d\u044b\u0435 \u0444\u0443\u043d\u043a\u0446\u0438\u0438 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u044b,  \u0432\u0435\u0440\u043d\u0438\u0442\u0435\u0441\u044c \u043d\u0430 \u043f\u0430\u043d\u0435\u043b\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a");
				builder.setPositiveButton(android.R.string.ok, new FinishActivityClickListener(this));
				builder.setOnCancelListener(new CancelFinishListener(this));
				builder.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles three kinds of result: 258 from settings, 261 to 264 from document-tree picks,
		// and 265 from the edit-tags activity.
		ListAdapter listadapter;
		String logMessage = "onActivityResult "+requestCode+" "+resultCode;
		if(requestCode == 258){
			if(prefsChanged){
				SharedPreferences prefs = getPrefs();
				boolean isPutPlaylistToTop = prefs.getBoolean("IsPutPlaylistToTop", defaultPutPlaylistToTop);
				boolean isHidePlaylist = prefs.getBoolean("IsHidePlaylist", defaultHidePlaylist);
				// The group list is reloaded only when the playlist options changed while the
				// top-level group list is shown. The visible adapter is redrawn in every case.
				if((isPutPlaylistToTop != defaultPutPlaylistToTop || isHidePlaylist != defaultHidePlaylist) && musicQueue.getCurrentGroup().equals("")) {
					putPlaylistToTop = isPutPlaylistToTop;
					hidePlaylist = isHidePlaylist;
					musicQueue.loadQueues();
					musicQueue.refreshQueueList();
					if(viewMode2 == ViewMode.MUSICQUEUE){
						highlightCurrentItem(false);
					}
				}
				prefsChanged = false;
			}
			if (viewMode2 == ViewMode.FOLDER) {
				listadapter = listView.getAdapter();
			}else if(viewMode2 == ViewMode.MUSICQUEUE && !musicQueue.getCurrentGroup().equals("")) {
				listadapter = queueListView.getSrcAdapter();
			}else{
				listadapter = null;
			}
			if (listadapter != null) {
				((FileListAdapter2) listadapter).notifyDataSetChanged();
			}
		}
		// Requests 261 to 264 all return a picked tree, which is accepted only
		// from the external storage documents provider and only when its path equals that prefix.
		// Any other pick shows the wrong-directory toast.
		if(resultCode == RESULT_OK && requestCode >= 261 && requestCode <= 264){
			// The expected tree path is the one buildDocumentUri gives for pendingPath's volume,
			// cut after the colon, such as /tree/U:. On a match, the grant is persisted for both
			// read and write.
			String sdcardUriPart = Uri.parse(buildDocumentUri(new File(pendingPath), null)).getPath();
			sdcardUriPart = sdcardUriPart.substring(0, sdcardUriPart.indexOf(':')+1);
			Uri res = data.getData();
			if(res.getScheme().equals("content") && res.getAuthority().equals("com.android.externalstorage.documents") && res.getPath().equals(sdcardUriPart)  ){
				getContentResolver().takePersistableUriPermission(res, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// 262 retries the rename, 264 creates the folder, 263 runs its stored callback,
				// and 261 continues a paste.
				if(requestCode == 262) {
						if(!(Boolean)((ValueSupplier)actionHandlers.get(262)).getValue()) {
							Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_rename_fail), Toast.LENGTH_SHORT).show();
						}else {
							folderBrowser2.reloadKeepingPosition();
							highlightCurrentItem(false);
						}
				}else if(requestCode == 264) {
					try{
						if(findDocumentFile(new File(pendingPath), true) != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_create_dir_succeed), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception exception){
						exception.printStackTrace();
						Toast.makeText(getApplicationContext(), R.string.prompt_msg_create_dir_fail, Toast.LENGTH_SHORT).show();
					}
					folderBrowser2.reloadKeepingPosition();
					highlightCurrentItem(false);
				}else if(requestCode == 263) {
					if(scanTask != null){
							Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
					}else{
						((ValueSupplier)actionHandlers.get(263)).getValue();
					}
				}else if(requestCode == 261) {
					if(awaitingTreeUri){
						awaitingTreeUri = false;
						if(pendingActions != null && pendingActions.size() > 0){
							MusicInfo currentMusicInfo = (MusicInfo) pendingActions.get(0);
							StorageVolumeInfo[] volumes = new StorageVolumeInfo[1];
							// Access to the first pending item is checked again, and
							// srcUseDocumentTree records whether a tree is used.
							int important = checkWritableAccess( new File(currentMusicInfo.filePath), volumes, true);
							srcUseDocumentTree = important > 0;
							if(important == 2) {
								//The tree dialog user has selected the wrong sdcard,ask the user to select sdcard again.
								AlertDialog.Builder displayAlert = new AlertDialog.Builder(this);
								displayAlert.setTitle(String.format(getString(R.string.prompt_msg_open_document_tree_title), volumes[0].description));
								displayAlert.setMessage(String.format(getString(R.string.prompt_msg_open_document_tree_content), volumes[0].description, volumes[0].description));
								displayAlert.setPositiveButton(getString(R.string.prompt_msg_ok), new ReopenTreeClickListener(this, currentMusicInfo, volumes ) );
								displayAlert.setNegativeButton(getString(R.string.prompt_msg_cancel),new MainActivityAltCancelListener(this));
									displayAlert.show();
									return;
							}
						}
					}
					if(scanTask == null){
						scanTask = new PlaybackTask(dialogManager);
						scanTask.attachActivity(this);
						scanTask.execute(currentPath2);
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(getApplicationContext(), String.format(getString(R.string.prompt_msg_select_wrong_sdcard_dir), selectedSdCardPath), Toast.LENGTH_LONG).show();
			}
		}
		// For 265, in category action mode the edited song reloads in a task. Otherwise the
		// service restores the returned file and play state, and every list redraws. The receiver
		// is unregistered either way.
		if(requestCode == 265) {
			boolean bAlbumRefresh = false;
			if(resultCode == RESULT_OK ) {
				if(dialogManager.isActionModeActive() ){
					if(currentAdapter() instanceof BasicListAdapter && musicQueue.category != null){
						MusicInfo eitem = getSelectedMusicInfo();
						if(eitem != null){
							new LoadSongTask(this, eitem,  data).execute(new Void[0]);
							bAlbumRefresh = true;
						}

					}
					dialogManager.exitActionMode();
				}
				if(!bAlbumRefresh){
					try {
						playerService.restorePlayback(data.getStringExtra("result_song_filepath"), data.getStringExtra("playstate"));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					lrcView.reset();
					refreshList(true);
				}
			}
			if(mediaButtonReceiver != null){
				unregisterReceiver(mediaButtonReceiver);
				mediaButtonReceiver = null;
			}
		}
	}
	
	/**
	 * Returns null on the now-playing page.
	 */
	public FileListAdapter2 currentAdapter(){
		return (FileListAdapter2) (viewMode2 == ViewMode.MUSICQUEUE? queueListView.getSrcAdapter() : 
			( viewMode2 == ViewMode.FOLDER ? listView.getAdapter() : null) );
	}

	public FolderAdapter getFolderSource(){
		return folderBrowser2;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// The action-mode presenter is rebuilt for the new configuration.
		dialogManager.resetPresenter();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
			// Only VIEW intents have an effect; others are ignored.
			playFileFromIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!handleMenuItem(item)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public List getSongList() {
		return flatMusicList;
	}
	
	public CueSheet getQueueItem(){
		return musicQueue.category;
	}
	
	public MusicQueue getQueueSource(){
		return musicQueue;
	}
	

	/*
		获取SDCard存储路径
	*/
	
	public LinkedHashMap getStorageVolumes(){
		// Returns the cache when it is set, so callers wanting a rescan clear storageVolumes
		// first. Volumes come from StorageManager's hidden getVolumeList, kept when mounted and
		// readable and keyed by canonical path. The mount table then adds fat and fuse mounts not
		// yet seen, skipping secure and asec lines.
		if(storageVolumes != null){
			return storageVolumes;
		}
		LinkedHashMap linkedHashMap = new LinkedHashMap();
		List list = new ArrayList();
		int cnt = 0;
		StorageVolumeInfo storageVolumeInfo = null;
		StorageManager storageManager = (StorageManager)getSystemService("storage");
		try {
			Object[] objarray = (Object[])storageManager.getClass().getMethod("getVolumeList").invoke(storageManager);
			if(objarray != null){
				for(Object obj : objarray){
					StorageVolumeInfo storagevolume1 = new StorageVolumeInfo(this, obj);
					if(storagevolume1.state != null && storagevolume1.state.equals("mounted")){
						list.add(storagevolume1);
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		for (StorageVolumeInfo storageVolumeInfo2 : (List<StorageVolumeInfo>)list) {
			File file = new File(storageVolumeInfo2.path);
			if(file.canRead()){
				try {
					String line = "getSDCardPaths sm " + storageVolumeInfo2.toString();
					linkedHashMap.put(file.getCanonicalPath(), storageVolumeInfo2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Once reflection has found a volume, paths from the mount table are stored with null
		// info; only when it found none do they get info built from the path.
		if(linkedHashMap.size() > 0){
			cnt = 1;
		}
		// fall back to parsing the mount table for fat and fuse mounts
		Runtime runtime = Runtime.getRuntime();
		java.lang.Process process = null;
		try {
			process = runtime.exec("mount");
			InputStream inputStream = process.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			while (true) {
				String line = bufferedReader.readLine();
				if (line == null) {
					break;
				}
				if (line.contains("secure") || line.contains("asec")) {
					continue;
				} else {
					if(line.contains("fat")){
						String logLine = "getSDCardPaths fat " + line;
						// The mount point is the second space-separated field, or the third when
						// the second is unreadable, so /dev/block/x /mnt/ext vfat rw gives
						// /mnt/ext.
						String[] args = line.split(" ");
						if(args != null && args.length > 1){
							File file1 = new File(args[1]);
							if(file1.canRead()){
								String canonicalPath = file1.getCanonicalPath();
								if (!linkedHashMap.containsKey(canonicalPath)) {
									if(cnt == 0){
										storageVolumeInfo = new StorageVolumeInfo(canonicalPath);
									}
									linkedHashMap.put(canonicalPath, storageVolumeInfo);
									storageVolumeInfo = null;
								}
							}else if(args.length > 2){
								File file2 = new File(args[2]);
								if(file2.canRead()){
									String canonicalPath = file2.getCanonicalPath();
									if (!linkedHashMap.containsKey(canonicalPath)) {
										if(cnt == 0){
											storageVolumeInfo = new StorageVolumeInfo(canonicalPath);
										}
										linkedHashMap.put(canonicalPath, storageVolumeInfo);
										storageVolumeInfo = null;
									}
								}
							}
						}
					}else if(line.contains("fuse")){
						String logLine = "getSDCardPaths fuse " + line;
						String[] args2 = line.split(" ");
						if(args2 != null && args2.length > 1){
							File file3 = new File(args2[1]);
							if(file3.canRead()){
								String canonicalPath = file3.getCanonicalPath();
								if (!linkedHashMap.containsKey(canonicalPath)) {
									if(cnt == 0){
										storageVolumeInfo = new StorageVolumeInfo(canonicalPath);
									}
									linkedHashMap.put(canonicalPath, storageVolumeInfo);
									storageVolumeInfo = null;
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Ends the process and closes its streams, read to the end or not.
			if (process != null) {
				// Ends the process once reading stops, whether the read finished or failed.
				process.destroy();
			}
		}

		// With nothing found, the primary external storage directory is used.
		if (linkedHashMap.size() == 0) {
			String line2 = "getSDCardPaths size0 " + Environment.getExternalStorageDirectory();
			try {
				String canonicalPath2 = Environment.getExternalStorageDirectory().getCanonicalPath();
				linkedHashMap.put(canonicalPath2, new StorageVolumeInfo(canonicalPath2));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// /storage is added last with null info when readable, so the volume keys above it are
		// tried first in prefix searches.
		if(!linkedHashMap.containsKey("/storage")){
			File file = new File("/storage");
			if(file.canRead()){
				linkedHashMap.put("/storage", null);
			}
		}
		return linkedHashMap;
	
	}

	public SharedPreferences getPrefs() {
		return getAppPreferences(this);
	}

	public SharedPreferences getCuePrefs() {
		return getSharedPreferences("sharedprefs_ManualSettingCueEncoding", 0);
	}
	
	public String getSearchKeyword() {
		return folderBrowser.getQueryText();
	}
	
	public MusicList currentSource(){
		if(viewMode2 == ViewMode.FOLDER){
			return folderBrowser2;
		}else if(viewMode2 == ViewMode.MUSICQUEUE){
			// On the queue page, the category node's items replace the queue when a category is
			// set.
			return  musicQueue.category != null ? musicQueue.category.getCurrentNode().items : musicQueue;
		}else{
			return null;
		}
	}


	/*
	 根据CUE获取音轨列表
	*/
	public List loadCueTracks(MusicInfo info, AudioDecoder[] decoders) {
		// The embedded cue sheet is read once and kept in sortKey: null means not yet read, empty
		// means none. The decoder handover follows readMusicInfo. Returns the tracks, recording
		// the encoding used, or null when there are none.
		AudioDecoder decoder = null;
		if (info.sortKey == null) {
			decoder = AudioDecoder.openFile(info, new String[]{null}, false);
			if(decoder != null){
				AudiotagTag tag = new AudiotagTag(ScanMode.ONLYCUESHEET);
				decoder.readTags(tag);
				info.sortKey = tag.cuesheet;
				decoder.reset();
			}
		}
		if(decoders != null && decoders.length > 0){
			if(decoders[0]!=null){
				decoders[0].reset();
			}
			decoders[0] = decoder;
		}else if(decoder != null){
			decoder.reset();
		}
		if (info.sortKey != null && !info.sortKey.isEmpty()) {
			CueEncoding[] encoding = new CueEncoding[1];
			List musicInfoList = MusicInfo.loadTracks(info.sortKey, info.filePath, encoding, getPrefs(), getCuePrefs());
			cueEncoding = (encoding[0]);
			if (musicInfoList != null && musicInfoList.size() > 0) {
				return musicInfoList;
			}
		}
		return null;
	}
	
	/*
	根据文件路径获取音轨列表
	*/
	public List loadTracksForFile(File file, AudioDecoder[] decoders,
			boolean isLossyFile, boolean force) {
		// Only files accepted by isPlayableFile are opened for tracks, each under its own name.
		if (isPlayableFile(file, isLossyFile, force)) {
			return loadCueTracks(new MusicInfo(file.getName(), file.getPath(), false), decoders);
		}
		return null;
	}
	
	public void postMusicInfo(MusicInfo info){
		handler.post(new TrackLoadRunnable(this,info));
	}
	
	/*
	根据文件路径判断文件是否有效音乐文件
	*/
	
	public boolean isPlayableFile( File file,
			boolean isLossyFile, boolean force) {
		// force skips the preferences. Otherwise a lossy-flagged file needs ParseMultiEmbeddedCue,
		// false by default, and other files need ParseSingleEmbeddedCue, true by default. The name
		// must be lossless in every case.
		return (force || (isLossyFile ? mParseMultiEmbeddedCue : mParseOnlySingleEmbeddedCue))
				&& file.exists() && file.isFile()
				&& AudioDecoder.isLosslessFile(file.getName());
	}

	public int toPixels(int value) {
		return dpToPx(this, value);
	}
	
	public void postPosition(int position){
		handler.post(new RefreshAndSelectRunnable(this,position));
	}
	
	public void dismissDialog(){
		// Closes the exit dialog if one was shown.
		DialogInterface dialog = activeDialog;
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
