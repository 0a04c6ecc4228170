package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import common.util.text.helper.TextBuilder;
import com.pelreren.simlosslessplay.draglistview.DragSortListView;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivityV2 extends android.support.v7.app.u implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {

    static LoadPlayQueueTask sPlayQueueLoadTask;
    private static boolean sIsShowPictureFile = true;
    private static float COLOR_BACKGROUND_ALPHA = -1.0F;
    static FilesSortMode mFilesSortMode;
    static FilesSortMode mDirsSortMode = MainActivityV2.mFilesSortMode = FilesSortMode.h;
    static FolderViewMode mFolderPageViewMode = FolderViewMode.e;
    ListView mListView;
    DragSortListView mNowplayingList;
    private String mCustomImage;
    private SearchBarController mSearchBarController;
    private String mBackgroundPath;
    RestorePlayListTask mRestorePlayListTask;
    View mLrcContainer;
    LrcView lrcView;
    private int listBgColor;
    Handler handler;
    int lyricNormalFontSize;
    int lyricHighlightFontSize;
    FileListAdapter2 mListAdapter;
    boolean mOpenOptionFlag;
    boolean mFromFolderBrowserClick;
    String mArtistName;
    String mAlbumTitle;
    private MediaButtonReceiver mediaButtonReceiver;
    ProgressDialog mProgressDialog;
    private boolean mIsBound;
    TabPagerAdapter mTabControler;
    View mBkView = null;
    NowPlayingImageView mNPAImageView = null;
    private boolean mbUpdatingBK = false;
    long mFirstPressPlayPauseButtonTime = -1L;
    int mPrevListPosition = 0;
    MusicPlayerService mPlayerService = null;
    SimPlaySrvCallback mPlayerListener = null;
    String mPrevAlbumPath = "";
    ViewMode mPrevViewMode = ViewMode.FOLDER;
    ViewMode mViewModeFlag = ViewMode.NONE;
    DialogOwner mDialogOwner = null;
    boolean mIsInited = false;
    FolderBrowser mFolderBrowserInfo = new FolderBrowser(this);
    MusicQueue mQueueInfo = new MusicQueue(this);
    boolean mAutoPlay = false;
    boolean mHideTime = false;
    boolean mHideArtist = false;
    boolean mHideAlbum = false;
    boolean mSingleline = true;
    boolean mShowArtistAndAlbum = true;
    boolean mSleepModeOnlySettingThisTime = false;
    private boolean mIsMenuVisible = true;
    private boolean mIsHiddenTabtitleBar = false;
    private boolean mIsHiddenListviewDivider = true;
    private boolean mIsSetColorByImage = true;
    private boolean mIsDisplayCustomImage = true;
    private boolean mParseOnlySingleEmbeddedCue = true;
    boolean mParseMultiEmbeddedCue = false;
    boolean mIsPutPlaylistToTop = true;
    boolean mIsHidePlaylist = false;
    private boolean mIsShowLocalLyric = true;
    private boolean mIsNowplayingTextMarquee = true;
    boolean mIsShowShowNowPlayingButton = true;
    boolean mIsShowVolumeButton = false;
    boolean mIsShowSleepCatButton = true;
    private boolean mIsStatusChange = false;
    private boolean mIsNavigationChange = false;
    private boolean mIsTextColorChangeByTheme = true;
    private boolean mIsShowPlayModeButton = true;
    private boolean mIsShowFolderSaveButton = true;
    private String mNpAImageScaleType = "Normal";
    private boolean mFlagNeedUpdateFlag = false;
    private int mViewPagerBarColor = 0xff5c6bc0;
    private int mViewPagerBarA = -1;
    int mListviewFontColor = -1;
    int mListviewIconColor = -1;
    /**
     * 歌词面板透明度
     */
    float mLyricPictureAlpha;
    boolean mLyricPictureBkIsBlack;
    private boolean mbIsFromInit;

    @Override
    protected void onResume() {
        // The whole refresh runs only while bound, and it runs before super.onResume().
        if (mIsBound) {
            mbIsFromInit = false;
            try {
                if (!mbUpdatingBK && mPlayerService != null) {
                    if (PlayerState.valueOf(mPlayerService.getPlayerState()) == PlayerState.MPS_PLAYING) {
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
            this.mLyricPictureAlpha = prefs.getFloat("LyricPictureAlpha", mLyricPictureAlpha);
            this.mLyricPictureBkIsBlack = prefs.getBoolean("LyricPictureBkIsBlack", mLyricPictureBkIsBlack);
            this.lyricNormalFontSize = prefs.getInt("LyricNormalFontSize", lyricNormalFontSize);
            this.lyricHighlightFontSize = prefs.getInt("LyricHighlightFontSize", lyricHighlightFontSize);


            // Enum valueOf throws IllegalArgumentException if a stored name matches no constant.
            // When the key is absent, the current mode's name is the default.
            MainActivityV2.mFilesSortMode = FilesSortMode.valueOf(prefs.getString("FilesSortMode", mFilesSortMode.name()));
            MainActivityV2.mDirsSortMode = FilesSortMode.valueOf(prefs.getString("DirsSortMode", mDirsSortMode.name()));
            MainActivityV2.mFolderPageViewMode = FolderViewMode.valueOf(prefs.getString("FolderPageViewMode", mFolderPageViewMode.name()));

            this.mSleepModeOnlySettingThisTime = prefs.getBoolean("SleepModeOnlySettingThisTime", this.mSleepModeOnlySettingThisTime);
            this.mIsHiddenTabtitleBar = prefs.getBoolean("IsHiddenTabtitleBar", this.mIsHiddenTabtitleBar);
            this.mIsHiddenListviewDivider = prefs.getBoolean("IsHiddenListviewDivider", this.mIsHiddenListviewDivider);
            this.mIsSetColorByImage = prefs.getBoolean("IsSetColorByImage", this.mIsSetColorByImage);
            COLOR_BACKGROUND_ALPHA = prefs.getFloat("BlackBackgroundAlpha", MainActivityV2.COLOR_BACKGROUND_ALPHA);

            // Only the first "|"-separated part is read here. Its built-in value matches the field
            // default and the catch fallback below, so keep all three in step.
            String defaultColor = prefs.getString("DefaultColor", "ff5c6bc0|fe252b4e");
            String[] rgbs = defaultColor.split("\\|");


            try {
                // The colour is parsed as a long and then narrowed to int, because values like
                // "ff5c6bc0" exceed Integer.MAX_VALUE and Integer.parseInt would throw. 0xff5c6bc0
                // is 4284246976 as a long, which becomes -10720320 as an int.
                this.mViewPagerBarColor = (int) Long.parseLong(rgbs[0], 16);
            } catch (NumberFormatException e) {
                this.mViewPagerBarColor = 0xff5c6bc0;
            }

            this.mViewPagerBarColor = toOpaqueHsvColor(this.mViewPagerBarColor);

            this.mViewPagerBarA = prefs.getInt("DefaultMarkAlpha", mViewPagerBarA);

            this.mIsDisplayCustomImage = prefs.getBoolean("IsDisplayCustomImage", this.mIsDisplayCustomImage);
            this.mCustomImage = prefs.getString("CustomImage", this.mCustomImage);

            this.mParseOnlySingleEmbeddedCue = prefs.getBoolean("ParseSingleEmbeddedCue", this.mParseOnlySingleEmbeddedCue);
            this.mParseMultiEmbeddedCue = prefs.getBoolean("ParseMultiEmbeddedCue", this.mParseMultiEmbeddedCue);

            this.mIsPutPlaylistToTop = prefs.getBoolean("IsPutPlaylistToTop", this.mIsPutPlaylistToTop);
            this.mIsHidePlaylist = prefs.getBoolean("IsHidePlaylist", this.mIsHidePlaylist);

            boolean isNowplayingTextMarquee = prefs.getBoolean("IsNowplayingTextMarquee", this.mIsNowplayingTextMarquee);

            boolean isShowPicture = prefs.getBoolean("IsShowPictureFile", MainActivityV2.sIsShowPictureFile);
            boolean isShowShowNowPlayingButton = prefs.getBoolean("IsShowNowplayingButton", this.mIsShowShowNowPlayingButton);
            boolean isShowVolumeButton = prefs.getBoolean("IsShowVolumeButton", this.mIsShowVolumeButton);
            boolean isShowSleepCatButton = prefs.getBoolean("IsShowSleepCatButton", this.mIsShowSleepCatButton);

            boolean isShowLocalLyric = prefs.getBoolean("IsShowLocalLyric", this.mIsShowLocalLyric);

            String npAImageScaleType = prefs.getString("NpAImageScaleType", this.mNpAImageScaleType);

            TextBuilder.start("mCustomImage = ").append(this.mCustomImage).append(", mIsDisplayCustomImage = ").append(this.mIsDisplayCustomImage).toString();

            String.format("mViewPagerBarColor=%x", Integer.valueOf(mViewPagerBarColor));

            boolean isShowPlayModeButton = prefs.getBoolean("IsShowPlayModeButton", this.mIsShowPlayModeButton);

            boolean isShowFolderSaveButton = prefs.getBoolean("IsShowFolderSaveButton", this.mIsShowFolderSaveButton);

            boolean isStatusChange = prefs.getBoolean("IsStatusChange", this.mIsStatusChange);
            boolean isNavigationChange = prefs.getBoolean("IsNavigationChange", this.mIsNavigationChange);

            // Each setting below is applied only when the stored value differs from the field, so
            // repeated resumes do no redraw work for unchanged settings.
            if (isStatusChange != mIsStatusChange || isNavigationChange != mIsNavigationChange) {
                mIsStatusChange = isStatusChange;
                mIsNavigationChange = isNavigationChange;
                updateNavigationBarColor();
            }

            boolean isTextColorChangeByTheme = prefs.getBoolean("IsTextColorChangeByTheme", this.mIsTextColorChangeByTheme);
            if (isTextColorChangeByTheme != mIsTextColorChangeByTheme) {
                mIsTextColorChangeByTheme = isTextColorChangeByTheme;

                // Both lists must hold FileListAdapter2 adapters, or these casts throw
                // ClassCastException.
                FileListAdapter2 adapter1 = (FileListAdapter2) mListView.getAdapter();
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }

                FileListAdapter2 adapter2 = (FileListAdapter2) mNowplayingList.getSrcAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }

            int listviewBackgroundColor = prefs.getInt("ListViewBackgroundColor", this.listBgColor);
            if (listviewBackgroundColor != this.listBgColor) {
                this.listBgColor = listviewBackgroundColor;
                mListView.setBackgroundColor(this.listBgColor);
                mNowplayingList.setBackgroundColor(this.listBgColor);
            }
            int listviewFontColor = prefs.getInt("ListViewFontColor", this.mListviewFontColor);
            int listviewIconColor = prefs.getInt("ListViewIconColor", this.mListviewIconColor);
            if (listviewFontColor != this.mListviewFontColor || listviewIconColor != this.mListviewIconColor) {
                this.mListviewFontColor = listviewFontColor;
                this.mListviewIconColor = listviewIconColor;

                refreshList(true);
            }

            updateDividers();

            // The tab title bar is left alone while action mode is active.
            if (!mDialogOwner.isActionModeActive()) {
                this.findViewById(R.id.viewpagerheader_title).setVisibility(this.mIsHiddenTabtitleBar ? View.GONE
                        : View.VISIBLE);
            }

            if (!npAImageScaleType.equals(this.mNpAImageScaleType)) {
                this.mNpAImageScaleType = npAImageScaleType;
                mNPAImageView.setScaleType(ScaleMode.valueOf(this.mNpAImageScaleType));
            }
            if (isShowLocalLyric != mIsShowLocalLyric) {
                mIsShowLocalLyric = isShowLocalLyric;
                // 重新加载歌词
                updateNowPlayingView(false);
            }
            if (isNowplayingTextMarquee != this.mIsNowplayingTextMarquee) {
                mIsNowplayingTextMarquee = isNowplayingTextMarquee;
                AutoScrollTextView tvMusic = (AutoScrollTextView) mBkView.findViewById(R.id.tvMusic);
                AutoScrollTextView tvAlbum = (AutoScrollTextView) mBkView.findViewById(R.id.tvAlbum);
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
                mDialogOwner.refreshMenu();
            }

            if (mIsShowShowNowPlayingButton != isShowShowNowPlayingButton) {
                mIsShowShowNowPlayingButton = isShowShowNowPlayingButton;
                mSearchBarController.setNowPlayingButtonVisible(isShowShowNowPlayingButton);
            }

            if (mIsShowVolumeButton != isShowVolumeButton) {
                mIsShowVolumeButton = isShowVolumeButton;
                mSearchBarController.setVolumeButtonVisible(isShowVolumeButton);
            }
            if (mIsShowSleepCatButton != isShowSleepCatButton) {
                mIsShowSleepCatButton = isShowSleepCatButton;
                mSearchBarController.setSleepCatButtonVisible(isShowSleepCatButton);
            }

            String titlebarButtons = "titlebar buttons: " + isShowShowNowPlayingButton + "," + isShowVolumeButton + ","
                    + isShowSleepCatButton;

            if (isShowPicture != MainActivityV2.sIsShowPictureFile) {
                sIsShowPictureFile = isShowPicture;
                FolderBrowser.refresh(mFolderBrowserInfo);
                highlightCurrentItem(false);
            }

            // List state is rebuilt only with a service present and no playlist restore task
            // running.
            if (mPlayerService != null && mRestorePlayListTask == null) {
                // mFlagNeedUpdateFlag is set only after updateNowPlayingView has loaded album art
                // successfully.
                if (!mFlagNeedUpdateFlag) {
                    loadDefaultImage();
                } else {
                    updateBackground();
                    mTabControler.refreshCursor();
                }

                // Directory entries always count as local. Files are local only when isBrowsable
                // accepts them.
                for (MusicInfo info : mFolderBrowserInfo) {
                    if (info.hasDirectoryPath()) {
                        info.isLocal = true;
                    } else {
                        File f = new File(info.filePath);
                        info.isLocal = isBrowsable(f);
                    }
                }

                FileListAdapter2 adapter = (FileListAdapter2) mListView.getAdapter();
                if (adapter != null) {
                    // All four counters are reset and then recounted. checkedItems is indexed in
                    // step with tracks, so it must be at least as long as tracks.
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
                                    // A checked non-directory entry adds to fileCount only when
                                    // hasDirectoryPath() holds.
                                    if (info.hasDirectoryPath()) {
                                        ++adapter.fileCount;
                                    }
                                }
                            }
                        } else {
                            // Checks are cleared on non-local entries, so they never count toward
                            // checkedCount.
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
            // This runs on the first bound resume only. With SleepModeOnlySettingThisTime set,
            // both sleep counters reset to zero. The synchronous commit happens only if either
            // counter is not already zero.
            if (!mIsInited) {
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
                mIsInited = true;
            }
            android.os.Process.setThreadPriority(3);
            restorePlayMode();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (mIsBound) {
            // Started/stopped marks are made only while bound, so they stay paired with onStop.
            SimPlayApp.markActivityStarted(MainActivityV2.class);
        }
        super.onStart();
    }


    @Override
    protected void onStop() {
        if (mIsBound) {
            // State is saved before the activity is marked stopped.
            saveState();
            SimPlayApp.markActivityStopped(MainActivityV2.class);
        }
        super.onStop();
    }

    /**
     * A null name and a name with no queue path show different toasts. Only one LoadPlayQueueTask
     * may run at a time, held in the static field. If a path exists, action mode ends whether or
     * not a task was started.
     */
    static void loadPlayQueue(MainActivityV2 activity, String queueName, boolean clearFirst, boolean playAfterLoad,
            boolean keepPosition) {
        Context applicationContext;
        int messageId;
        if (queueName == null) {
            applicationContext = activity.getApplicationContext();
            messageId = R.string.prompt_msg_playqueue_name_not_found;
        } else {
            String queuePath = activity.mQueueInfo.getPlayQueuePath(queueName);
            if (queuePath != null) {
                if (sPlayQueueLoadTask == null) {
                    sPlayQueueLoadTask = new LoadPlayQueueTask(activity.currentAdapter(), activity.playlistAdapter(),
                            activity.mQueueInfo, null, clearFirst, playAfterLoad, false, keepPosition);
                    sPlayQueueLoadTask.setActivity(activity);
                    sPlayQueueLoadTask.execute(queuePath);
                } else {
                    TextBuilder.showToast(activity, R.string.prompt_msg_tasknodone,
                            activity.getApplicationContext(), 0);
                }
                activity.mDialogOwner.finishActionMode();
                return;
            }
            applicationContext = activity.getApplicationContext();
            messageId = R.string.prompt_msg_playqueue_not_found;
        }
        TextBuilder.showToast(activity, messageId, applicationContext, 0);
    }

    /**
     * Only ACTION_VIEW intents are handled. A false return means the caller did not consume the
     * intent, and a failure toast has already been shown for a VIEW intent that could not be
     * played.
     */
    private boolean playFileFromIntent(Intent intent) {
        try {
            boolean handled;
            if ("android.intent.action.VIEW".equals(intent.getAction())) {
                TextBuilder.start("playFileFromIntent ").append(intent.getData()).append(",").append(intent.getType())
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
                    // If the "_data" lookup gives nothing, the path is cut from its first
                    // "/storage". For example, "/root/storage/emulated/0/a.flac" becomes
                    // "/storage/emulated/0/a.flac". Without a "/storage" segment, file stays null
                    // and the intent fails.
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
                if (file != null && (isAudioFile(file) || isPlaylistFile(file))) {
                    MusicInfo info = new MusicInfo(file.getName(), file.getPath(), false);
                    // A playlist file, or a file prepareMusicInfo rejects, counts as handled after
                    // only a now-playing refresh.
                    if (prepareMusicInfo(info, false) && !isPlaylistFile(file)) {
                        if (canPlayInPlace(file)) {
                            if (!playMusic(info)) {
                                handled = false;
                            } else {
                                // mAutoPlay is cleared only after playback actually started.
                                mAutoPlay = false;
                                handled = true;
                            }
                        } else if (file.getName().indexOf('.') >= 0) {
                            handled = false;
                        } else {
                            boolean started;
                            try {
                                if (mPlayerService.stop()) {
                                    ArrayList list = new ArrayList<>();
                                    // When info has a playlist name, the source is the current
                                    // playlist's music list, or the queue if none is open.
                                    // Otherwise it is the folder listing. The opened file is put
                                    // first.
                                    list.addAll(!info.playlistName.isEmpty()
                                            ? mQueueInfo.currentPlaylist != null
                                                    ? mQueueInfo.currentPlaylist.getInfo().musicList : mQueueInfo
                                            : mFolderBrowserInfo);
                                    list.add(0, info);
                                    playList(list, info, mAutoPlay, true, true);
                                    // startPlay runs only if prepareCurrent succeeds, and nothing
                                    // is attempted if stop() fails.
                                    started = mPlayerService.prepareCurrent() && mPlayerService.startPlay();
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
                                mAutoPlay = false;
                                handled = true;
                            }
                        }
                    } else {
                        refreshNowPlaying();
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
            throw sneakyRethrow(undeclared);
        }
    }

    /**
     * The dialog is created once and then reused, with its title and message replaced on later
     * calls.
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

    private void updateNowPlayingView(boolean bReloadImage) {
        String url = null;
        byte[] albumArtData = null;
        String lrcFile = null;
        if (mPlayerService != null) {

            TextView tvMusic = (TextView) mBkView.findViewById(R.id.tvMusic);
            TextView tvArtist = (TextView) mBkView.findViewById(R.id.tvAlbum);
            MusicInfo song;
            try {
                song = mPlayerService.getCurrentMusic();
            } catch (RemoteException e) {
                e.printStackTrace();
                song = null;
            }

            // The previous path is captured before mPrevAlbumPath is overwritten. The lyric reuse
            // check below compares against the track shown before this call.
            String prevAlbumPath = mPrevAlbumPath;
            String nextAlbumPath = "";
            if (song != null) {
                /**
                 * 更新曲名，艺人，专辑信息
                 */
                String title = song.albumTitle;
                // If the albumTitle field is null or blank, the file name without its extension is
                // used instead.
                if (title == null || title.trim().length() == 0) {
                    // 使用 文件名 替换 曲名 。
                    title = stripExtension(song.title);
                }

                tvMusic.setText(title);
                // The second line is artistName and genre joined by " | ". Each is replaced by a
                // placeholder string when null or empty.
                tvArtist.setText(new StringBuilder()
                                .append(song.artistName != null && !song.artistName.equals("") ? song.artistName
                                        : getString(R.string.UNKNOWN_ARTIST))
                                .append(" | ")
                                .append(song.genre != null && !song.genre.equals("") ? song.genre
                                        : getString(R.string.UNKNOWN_ALBUM))
                                .toString()
                );
                // Album art is re-read only when forced or when the track path changed. Otherwise
                // only the background is refreshed.
                if (bReloadImage || !song.filePath.equals(mPrevAlbumPath)) {
                    try {
                        // Read the album art from the service in chunks of 1024000 bytes
                        List<byte[]> buffers = new LinkedList<>();
                        int size = 0;
                        int offset = 0;
                        int blockSize = 1024 * 1000;
                        // Album art comes from the service in 1,024,000-byte chunks. Reading stops
                        // on a null chunk or on a chunk shorter than the block. A chunk exactly
                        // one block long triggers one more read. For example, 2,500,000 bytes
                        // arrive as 1,024,000 + 1,024,000 + 452,000.
                        for (; ; ) {
                            albumArtData = mPlayerService.readAlbumArt(offset, blockSize);
                            if (albumArtData == null) {
                                break;
                            }
                            size += albumArtData.length;
                            buffers.add(albumArtData);
                            // The offset advances by the requested block size, not by the bytes
                            // returned. This is only correct because any short chunk ends the
                            // loop.
                            offset += blockSize;
                            if (albumArtData.length != blockSize) {
                                break;
                            }
                        }
                        // Chunks are joined into one array only when more than one was read. The
                        // combined length is the running total kept in size.
                        if (buffers.size() > 1) {
                            int offset2 = 0;
                            albumArtData = new byte[size];
                            for (byte[] ar : buffers) {
                                System.arraycopy(ar, 0, albumArtData, offset2, ar.length);
                                offset2 += ar.length;
                            }
                        }
                        url = this.mPlayerService.getAlbumArtUrl();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        url = null;
                    }
                    TextBuilder.start("updateNowPlayingImage getAlbumObjectFromMediaStore0 imgData=").append(albumArtData != null).toString();
                    // A successful image load sets the flag that makes onResume call
                    // updateBackground instead of loadDefaultImage, and it clears the cached
                    // background path.
                    if (updateNowPlayingImage(albumArtData, url, false)) {
                        mFlagNeedUpdateFlag = true;
                        mBackgroundPath = null;
                    } else {
                        loadDefaultImage();
                    }

                    nextAlbumPath = song.filePath;
                    mPrevAlbumPath = nextAlbumPath;
                } else {
                    updateBackground();
                }
            } else {
                loadDefaultImage();
                tvMusic.setText("");
                tvArtist.setText("");
                mPrevAlbumPath = nextAlbumPath;
            }


            boolean isShowLyricView;


            if (mIsShowLocalLyric && song != null) {
                // song.channelCount is used as the lyric start time. Lyrics are reused only if
                // both the path and that start match what lrcView already holds.
                if (song.filePath.equals(prevAlbumPath) && song.channelCount == lrcView.getStartTime()) {
                    isShowLyricView = lrcView.hasLyrics();
                    new StringBuilder().append("lyrics load equals isShowLyricView=").append(isShowLyricView).toString();
                } else {

                    int time;
                    try {
                        lrcFile = mPlayerService.getLyricFile();
                        // The lyric window ends 500 ms past the reported duration. For a start of
                        // 0 and 240 seconds, the range is 0 to 240500 ms. If the service fails,
                        // the length is 0.
                        time = mPlayerService.getDurationSeconds() * 1000 + 500;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        time = 0;
                    }

                    LyricLoader loader = new LyricLoader(song, lrcFile, song.channelCount, song.channelCount + time);
                    loader.parseLyrics();

                    isShowLyricView = !loader.lines.isEmpty();
                    lrcView.bind(mBkView.findViewById(R.id.indicatorView), loader, mPlayerService, lyricNormalFontSize, lyricHighlightFontSize);
                    new StringBuilder().append("lyrics load isShowLyricView=").append(isShowLyricView).toString();
                }
            } else {
                lrcView.reset();
                isShowLyricView = false;
            }

            View bkView = this.mBkView.findViewById(R.id.flmark1);
            // With lyrics, the flmark1 view is hidden and the picture is dimmed to
            // mLyricPictureAlpha. Without lyrics, the picture is fully opaque.
            if (isShowLyricView) {
                mLrcContainer.setVisibility(View.VISIBLE);
                bkView.setVisibility(View.GONE);
                mNPAImageView.setAlpha1(mLyricPictureAlpha);
            } else {
                mLrcContainer.setVisibility(View.GONE);
                bkView.setVisibility(View.VISIBLE);
                mNPAImageView.setAlpha1(1.0F);
            }
            mDialogOwner.refreshMenu();
            lrcView.start();
        } else {
            // With no service, the image is cleared and only the background is refreshed.
            mNPAImageView.loadImage(null, null, true);
            updateBackground();
        }
    }

    /**
     * Item caches are always cleared first. freshColor true reloads the folder, the queue and the
     * now-playing view. False reloads only the current view mode.
     */
    private void refreshList(boolean freshColor) {
        ListItemCache.primaryEntries.clear();
        ListItemCache.secondaryEntries.clear();
        if (!freshColor) {
            int firstVisiblePosition;
            int top;
            // The queue's scroll position is captured before the reload and restored afterwards.
            // An empty list has no child 0, so the top offset falls back to 0.
            if (mPrevViewMode == ViewMode.MUSICQUEUE && useFilteredQueue()) {
                firstVisiblePosition = mNowplayingList.getFirstVisiblePosition();
                top = mNowplayingList.getChildAt(0) != null ? mNowplayingList.getChildAt(0).getTop() : 0;
                mQueueInfo.reloadFiltered();
                MusicQueue.refresh(mQueueInfo);
                mNowplayingList.setSelectionFromTop(firstVisiblePosition, top);
            } else {
                ViewMode viewMode = mPrevViewMode;
                if (viewMode != ViewMode.MUSICQUEUE) {
                    // Modes other than queue and folder return without highlighting the current
                    // item.
                    if (viewMode != ViewMode.FOLDER) {
                        if (viewMode == ViewMode.NOPLAYING) {
                            updateNowPlayingView(true);
                        }
                        return;
                    }
                    FolderBrowser.refresh(mFolderBrowserInfo);
                } else {
                    firstVisiblePosition = mNowplayingList.getFirstVisiblePosition();
                    top = mNowplayingList.getChildAt(0) != null ? mNowplayingList.getChildAt(0).getTop() : 0;
                    mQueueInfo.reload();
                    MusicQueue.refresh(mQueueInfo);
                    mNowplayingList.setSelectionFromTop(firstVisiblePosition, top);
                }
            }
        } else {
            FolderBrowser.refresh(mFolderBrowserInfo);
            int firstVisiblePosition = mNowplayingList.getFirstVisiblePosition();
            int top = mNowplayingList.getChildAt(0) != null ? mNowplayingList.getChildAt(0).getTop() : 0;
            if (useFilteredQueue()) {
                mQueueInfo.reloadFiltered();
            } else {
                mQueueInfo.reload();
            }
            MusicQueue.refresh(mQueueInfo);
            mNowplayingList.setSelectionFromTop(firstVisiblePosition, top);
            updateNowPlayingView(true);
            ViewMode viewMode = mPrevViewMode;
            // After a full refresh, the current item is highlighted only in queue or folder mode.
            if (viewMode != ViewMode.MUSICQUEUE && viewMode != ViewMode.FOLDER) {
                return;
            }
        }
        highlightCurrentItem(false);
    }

}
