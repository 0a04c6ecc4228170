package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Main screen. It serves as the listener for seek bar changes, clicks and long clicks. The scan
 * task, sort orders and view mode are static, so every instance of this activity shares them.
 */
@SuppressLint({ "NewApi" }) public class MainActivityV2 extends android.support.v7.app.u implements
  SeekBar.OnSeekBarChangeListener,
  View.OnClickListener,
  View.OnLongClickListener {
  /*********************************************************************************************
   * static
   * ******************************************************************************************
   */
  /**
   * 扫描歌曲任务
   */
  static ScanSongsTask scanTask;

  private static boolean autoScrollEnabled = true;

  private static float savedRatio = -1.0F;
  /**
   * 默认排序方式
   */
  static FilesSortMode defaultSortType = FilesSortMode.DEFAULT;

  static FilesSortMode dirSortOrder = FilesSortMode.DEFAULT;
  /**
   * 文件夹浏览模式
   */
  static FolderViewMode viewMode = FolderViewMode.DEFAULT;
  /*********************************************************************************************
   * Properties
   * ******************************************************************************************
   */
  ListView listView;
  SeekBar progressSeekBar;
  TextView titleText;
  TextView artistText;
  ProgressBar loadingBar;
  private RestorePlayListTask restoreTask;
  SearchBarController searchBar;
  View contentView;
  LrcView lrcView;
  Handler handler;
  int lyricHighlightFontSize;
  List flatMusicList;
  FileListAdapter2 listAdapter;
  String currentPath2;
  private MediaButtonReceiver mediaButtonReceiver;
  View albumContainer = null;
  NowPlayingImageView albumArtView = null;
  private ImageView albumImage = null;
  private boolean hasPendingUpdate = false;
  MusicPlayerService playerService = null;
  PlaySource viewMode2 = PlaySource.FOLDER;
  DialogOwner dialogManager = null;
  FolderBrowser folderBrowser2 = new FolderBrowser(this);
  MusicQueueManager musicQueue = new MusicQueueManager(this);
  final LinkedList queueHistory = new LinkedList<>();
  boolean autoPlay = false;
  boolean putPlaylistToTop = true;
  boolean hidePlaylist = false;
  private boolean autoHighlightColor = true;
  private boolean defaultPutPlaylistToTop = true;
  private boolean defaultHidePlaylist = false;
  private boolean settingsOpened = false;
  float lyricPictureAlpha;
  boolean isDarkTheme;
  CueEncoding cueEncoding;
  LinkedHashMap storageVolumes;
  DialogInterface activeDialog;
  private int playModeIndex;
  boolean isLayoutListenerAdded;
  private boolean bound;
  LinkedList pendingActions;
  ServiceConnection serviceConnection;
  Object lock;
  Runnable onPlayRunnable;
  Runnable hideControlsRunnable;
  private int backgroundColor;
  boolean isPlaying;
  private boolean autoPlay2;
  Map actionHandlers;

  public MainActivityV2() {
    ImageView.ScaleType type = ImageView.ScaleType.FIT_CENTER;
    ImageView.ScaleType type1 = ImageView.ScaleType.CENTER_CROP;
    lyricPictureAlpha = 0.7F;
    isDarkTheme = true;
    cueEncoding = CueEncoding.AUTO;
    storageVolumes = null;
    activeDialog = null;
    playModeIndex = 0;
    isLayoutListenerAdded = false;
    bound = false;
    pendingActions = null;
    serviceConnection = new PlayerServiceConnection(this);
    lock = new Object();
    onPlayRunnable = new PlayStartRunnable(this);
    hideControlsRunnable = new HideControlsRunnable(this);
    // This is 0xFF000000, opaque black.
    backgroundColor = -16777216;
    isPlaying = false;
    autoPlay2 = false;
    actionHandlers = new HashMap<>();
  }

  /*********************************************************************************************
   * IMPL Methods
   * ******************************************************************************************
   */

  /**
   * 消息处理
   */
  final void cancelPendingUpdate() {
    // The flag guards the removal, so repeated calls after the first do nothing until an update is
    // pending again.
    if (hasPendingUpdate) {
      handler.removeMessages(0x100);
      hasPendingUpdate = false;
    }
  }

  final void refreshSongList() {
    new ExitAppTask(this).execute();
  }

  // Returns null when the remote call fails as well as when nothing is playing, so callers must
  // check for null.
  final MusicInfo getCurrentMusicInfo() {
    try {
      return playerService.getCurrentMusic();
    } catch (RemoteException e) {
      e.printStackTrace();
      return null;
    }
  }

  // Returns null when the remote call fails.
  final PlayerState getPlaybackState() {
    try {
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
    // The width is in pixels for the current display metrics, so it changes when the screen
    // rotates.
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
    int highlightFontColor = ContextCompat.getColor(this, R.color.highlightfontcolor);
    // With auto highlight off, the fixed resource color is used and the album color is ignored.
    if (!autoHighlightColor) return highlightFontColor;
    int hueColor = getTagColor();
    double hue = rgbToHsv(getTagColor())[0];

    String[] colorStrings = getResources().getStringArray(R.array.HighlightFontColor);

    // Starting at Double.MAX_VALUE makes the first preset win on the first pass. If the color
    // array is empty, the resource color from above is returned unchanged.
    double minhueDiff = Double.MAX_VALUE;

    // 选取色相最接近的预设颜色
    for (String colorString : colorStrings) {
      // Parsed as a long and then narrowed so that eight-digit hex colors with alpha at 80 or
      // above still parse. For example, "FF00FF00" becomes the negative int 0xFF00FF00, where
      // Integer.parseInt would throw. Strings must be bare hex with no "#" or "0x" prefix, or
      // NumberFormatException is thrown.
      int color = (int) Long.parseLong(colorString, 16);
      double hue2 = rgbToHsv(color)[0];
      // The hue difference is a plain absolute value and does not wrap around the hue circle.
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
  private boolean handleMenuItem(MenuItem item) {
    // handleMenuAction is tried first, so it takes precedence over every id handled in the switch
    // below.
    if (this.handleMenuAction(item.getItemId())) return true;

    switch (item.getItemId()) {
      case R.id.menu_exit:
        confirmExit();
        return true;
      case R.id.menu_setting:
        // Records the playlist flags as they were before the preferences screen opens. The screen
        // is started with request code 0x102.
        settingsOpened = true;
        defaultPutPlaylistToTop = putPlaylistToTop;
        defaultHidePlaylist = hidePlaylist;
        startActivityForResult(new Intent(this, Preferences.class), 0x102);
        return true;
      case R.id.menu_lyricfontsize: {
        // Ignored while the content view is hidden, but still reported as handled.
        if (contentView.getVisibility() != View.VISIBLE) return true;

        View inflate = LayoutInflater.from(this)
                                     .inflate(R.layout.dialog_lyric_fontsize, null);

        SeekBar fontSizeSeekBar = (SeekBar) inflate.findViewById(R.id.sbSize);

        TextView textView = (TextView) inflate.findViewById(R.id.tvSize);

        Resources resources = getResources();
        int fontSizeMin = resources.getInteger(R.integer.lyric_highlight_font_size_min);
        fontSizeSeekBar.setOnSeekBarChangeListener(new LrcOffsetSeekBarListener(this,
                                                                                textView,
                                                                                fontSizeMin));

        // 设置初始化位置
        fontSizeSeekBar.setProgress(lyricHighlightFontSize - fontSizeMin);

        android.support.v7.app.s builder = new android.support.v7.app.s(this,
                                                   R.style.AppAlertDialogTheme_TransWindow);

        // 设置布局，按键
        builder.b(inflate);
        builder.c(R.string.prompt_msg_ok, new LyricFontSizeClickListener(this,
                                                                          fontSizeSeekBar));
        builder.a(R.string.prompt_msg_cancel, new CancelDialogListener(this));
        builder.a(new DialogCancelListener2(this));
        builder.c();
        return true;
      }
      case R.id.menu_picturealpha: {
        if (albumArtView == null) return true;

        if (contentView.getVisibility() != View.VISIBLE) return true;

        // A missing GenerateWithMarkColor tag is taken to mean no album art is shown. The user
        // gets a toast instead of the dialog.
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

        pictureAlphaSeekBar.setOnSeekBarChangeListener(new PercentSeekBarListener(this,
                                                                                  textView));

        darkTheme.setOnCheckedChangeListener(new MarkColorToggleListener(this));

        // 设置初始化位置
        pictureAlphaSeekBar.setProgress((int) (lyricPictureAlpha * 100));
        darkTheme.setChecked(isDarkTheme);

        android.support.v7.app.s builder = new android.support.v7.app.s(this,
                                                   R.style.AppAlertDialogTheme_TransWindow);

        // 设置布局，按键
        builder.b(dialogContentView);

        builder.c(R.string.prompt_msg_ok,
                                    new LyricAlphaDialogListener(this,
                                                                 pictureAlphaSeekBar,
                                                                 darkTheme));
        builder.a(R.string.prompt_msg_cancel, new DialogCancelMarkListener(this));

        builder.a(new PictureAlphaCancelListener(this));

        builder.c();
        return true;
      }
      case R.id.menu_fresh:
        refreshList(false);

        return true;
      case R.id.menu_delete_file:
        try {
          MusicInfo musicInfo = playerService.getCurrentMusic();
          if (musicInfo != null) {
            // Tracks opened from a cue sheet are not deleted from this page. Only plain files
            // reach the delete confirmation.
            if (!musicInfo.isFromCue()) {
              this.dialogManager.confirmDelete(musicInfo);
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

        android.support.v7.app.s nbuilder = new android.support.v7.app.s(this);

        final View textEntryView = LayoutInflater.from(this)
                                                 .inflate(R.layout.dialog_edit, null);

        final EditText fileNameEditText = (EditText) textEntryView.findViewById(R.id.edit);

        // 创建一个文件对话框
        nbuilder.b(getString(R.string.menu_foldernew));
        nbuilder.b(textEntryView);

        // 设置确定，取消按钮
        DialogInterface.OnClickListener nikl3 = new FolderRenameListener(this,
                                                                         fileNameEditText);
        DialogInterface.OnClickListener nikl4 = new MainActivityCancelListener2(this);
        nbuilder.c(getString(R.string.prompt_msg_ok), nikl3);
        nbuilder.a(getString(R.string.prompt_msg_cancel), nikl4);

        nbuilder.c();
        postAction(this, fileNameEditText);
        return true;
      }
      case R.id.menu_filepaste: {
        // Paste
        handler.post(new RefreshTask(this));
        return true;
      }
      case R.id.menu_eq: {
        startActivity(new Intent(this, AudioFxActivity.class));
        return true;
      }
      case R.id.menu_rescan: {
        if (viewMode == FolderViewMode.Flat) {
          // scanTask is static and shared. While it is non-null, a new rescan is refused, so only
          // one scan runs at a time.
          if (scanTask != null) {
            Toast.makeText(getApplicationContext(),
                           getString(R.string.prompt_msg_tasknodone),
                           Toast.LENGTH_SHORT).show();
            return true;
          }
          flatMusicList = null;
          // setPath and the selection loop run while viewMode is Explorer. viewMode is set back to
          // Flat before the scan task is built and started.
          viewMode = FolderViewMode.Explorer;
          folderBrowser2.setPath(null, null);
          FileListAdapter2 adapter = (FileListAdapter2) listView.getAdapter();
          for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isSelected(i)) {
              adapter.setSelected(i, true, false);
            }
          }
          viewMode = FolderViewMode.Flat;
          scanTask = new ScanSongsTask(adapter, folderBrowser2, null, null, false, false, true);
          scanTask.setActivity(this);
          // The single null is wrapped in an explicit array. Passing a bare null to the varargs
          // parameter would hand over a null array instead of one null element.
          scanTask.execute(new Object[]{null});
          return true;
        }

        return true;
      }
      case R.id.menu_nowplayinglocation: {
        handler.post(new ActivityPostTask(this));
        return true;
      }
      case R.id.menu_viewmode: {
        List viewModeNames = FolderViewMode.getDisplayNames();
        String[] array = new String[viewModeNames.size()];
        viewModeNames.toArray(array);
        android.support.v7.app.s builder = new android.support.v7.app.s(this);
        builder.b(R.string.menu_viewmode);
        // The preselected index is viewMode.ordinal(), so getDisplayNames must list names in the
        // same order as the enum constants.
        builder.a(array, viewMode.ordinal(), new ViewModeSelectListener(this));
        builder.c(android.R.string.cancel, new ViewModeCancelListener(this));
        builder.c();
        return true;
      }
      case R.id.menu_sort: {
        if (viewMode2 == PlaySource.FOLDER) {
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
          // Files use only name (0/1) and date (2/3). Ordinals above 3 check no file radio button,
          // though the reverse box still follows the parity.
          int fileOrdinal = defaultSortType.ordinal();
          if (fileOrdinal == 0 || fileOrdinal == 1) {
            FileNameRadio.setChecked(true);
          } else if (fileOrdinal == 2 || fileOrdinal == 3) {
            FileDateRadio.setChecked(true);
          }
          FileReserveRadio.setChecked(defaultSortType.ordinal() % 2 == 1);

          android.support.v7.app.s builder = new android.support.v7.app.s(this);
          builder.b(inflate);
          builder.c(android.R.string.ok,
                    new SortModeApplyClickListener(this,
                                                   DirReverseRadio,
                                                   DirNameRadio,
                                                   DirPathRadio,
                                                   DirDateRadio,
                                                   FileReserveRadio,
                                                   FileNameRadio,
                                                   FileDateRadio));
          builder.a(android.R.string.cancel, new CancelDialogClickListener3(this));
          builder.c();

        } else {
          String[] sortnames;
          // Queue sort labels depend on grouping: artist categories, album categories, or the
          // plain list when no category is active.
          if (this.currentAdapter() instanceof BasicListAdapter && musicQueue.category != null) {
            if (CueSheet.isArtistCategory(musicQueue.category.getKey())) sortnames = getResources()
                                                                               .getStringArray(R.array.SortNames_CategoryArtist);
            else sortnames = getResources().getStringArray(R.array.SortNames_CategoryAlbum);
          } else sortnames = getResources().getStringArray(R.array.SortNames);
          View inflate = LayoutInflater.from(this)
                                       .inflate(R.layout.view_dialog_sortqueue_custom, null);
          CheckBox reserveCheckbox = (CheckBox) inflate.findViewById(R.id.cbDesc);

          android.support.v7.app.s customDialogBuilder = new android.support.v7.app.s(this);
          customDialogBuilder.b(R.string.menu_sort);
          // Passing -1 leaves no sort item preselected.
          customDialogBuilder.a(sortnames, -1, new SortItemSelectListener(this, inflate));
          customDialogBuilder.b(inflate);

          customDialogBuilder.c(android.R.string.ok,
                                new SortQueueApplyListener(this,
                                                                           inflate,
                                                                           sortnames,
                                                                           reserveCheckbox));
          customDialogBuilder.a(android.R.string.cancel, new SortQueueCancelListener(this));
          customDialogBuilder.b(R.string.menu_sort_manual, new ManualSortClickListener(this));
          customDialogBuilder.c();
        }
        return true;
      }
      case R.id.menu_addmusicqueuegroup: {
        PlayQueueNameDialog.showDialog(new PlayQueueNameDialog(this, null), false, false, false);
        return true;
      }
      case R.id.menu_addfilestoqueue:
      case R.id.menu_select: {
        // 进入多选模式
        FileListAdapter2 adapter = currentAdapter();
        if (adapter != null) {
          // The selection dialog is shown before selection mode is turned on. DialogOwner.update
          // then runs after the toolbar reflects the new mode.
          if (!dialogManager.isShown()) {
            dialogManager.show();
          }
          adapter.setSelectionMode(true);
          adapter.setShowCheckBoxes(true);
          updateToolbar(viewMode2);
          DialogOwner.update(dialogManager);
        }
        return true;
      }
      case R.id.menu_canceltask: {
        if (scanTask != null) scanTask.cancelScan();
        return true;
      }
      case R.id.menu_category: {
        // Grouping cannot be toggled while the queue is loading or empty. A checked item means
        // grouping is currently on, and this turns it off.
        if (musicQueue.isLoading() || musicQueue.getItems().isEmpty()) return true;
        if (!item.isChecked()) {
          musicQueue.setCategoryEnabled(musicQueue.getItems(), true);
          // 第一次分组直接加载所有数据
          if (musicQueue.category == null) {
            new LoadDataTask2(this).execute();
          }
        } else {
          // Turning grouping off reloads the queue and clears the history, the highlight state and
          // the dialog state.
          musicQueue.setCategoryEnabled(musicQueue.getItems(), false);
          MusicQueueManager.reload(musicQueue);
          queueHistory.clear();
          highlightCurrentItem(false);
          this.dialogManager.reset();
        }
        // Both branches drop the cached adapter and autoplay, so the next list is built fresh.
        listAdapter = null;
        autoPlay = false;
        return true;
      }
      case R.id.menu_reset_category: {
        if (!musicQueue.isLoading() && !musicQueue.getItems().isEmpty()) {
          // A reset applies only when a category already exists.
          if (musicQueue.category != null) {
            new LoadLibraryTask(this).execute();
            listAdapter = null;
            autoPlay = false;
          }
        }
        return true;
      }
      case R.id.menu_cueencoding: {
        // Position i in the list is the name of CueEncoding.values()[i].
        String[] strings = new String[CueEncoding.values().length];
        int index = 0;
        for (CueEncoding encoding : CueEncoding.values()) {
          strings[index++] = getString(encoding.getNameRes());
        }
        android.support.v7.app.s builder = new android.support.v7.app.s(this);

        builder.b(R.string.prompt_msg_please_select);
        builder.a(strings, new CueEncodingClickListener(this));
        builder.c(android.R.string.cancel, new MainCancelListener2(this));
        builder.c();
        return true;
      }
    }

    // Returning false lets ids handled by neither method fall through to the caller.
    return false;
  }

  // Entries in playList are String[] with the folder path at index 1. Entries with a null, empty
  // or nonexistent path are skipped. Paths are compared in canonical form, so relative forms and
  // links to the same folder count as duplicates. An IOException skips only that entry. force
  // controls only the toasts, never whether the folder is saved.
  private boolean saveFolderIfNew(String lastPath, List playList, boolean force) {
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
        db.addFolder(file.getAbsolutePath());

        db.commit(false);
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
      // fIsNewFolder is still true here, so a nonexistent path returns true even though nothing is
      // written.
      if (force) {
        Toast.makeText(getApplicationContext(),
                       getString(R.string.prompt_msg_dir_no_exist),
                       Toast.LENGTH_SHORT).show();
      }
    }
    return fIsNewFolder;
  }

}
