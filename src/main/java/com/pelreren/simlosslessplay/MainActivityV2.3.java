package com.pelreren.simlosslessplay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * isBound is true only when storage access was granted at creation. When it is false, onCreate
 * returned early, so no views, handler or service binding exist, and the lifecycle methods below
 * must check it first.
 */
@SuppressLint("NewApi")
public class MainActivityV2 extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so a running scan outlives this activity instance. onCreate hands it to the new
     * instance and shows the loading bar.
     */
    static PlaybackTask scanTask;
    static FolderMode viewMode = FolderMode.DEFAULT;

    View backgroundView = null;
    View contentView;
    View albumContainer = null;
    
    ControlPanel controlPanel;


    NowPlayingImageView albumArtView = null;
    TextView titleText;
    LrcView lrcView; // lyricview
    HorizontalScrollView pathScrollView;
    TextView artistText;

    LinearLayout bottomLayout;
    LinearLayout bottomBar;
    private AutoScrollTextView titleText2;
    SeekBar progressSeekBar;
    AppCompatImageView albumImage2;
    private ImageView albumImage = null;
    Cancellable cancelFlag;
    PlayerService playerService = null;
    SimPlaySrvCallback playerListener = null;

    int lyricNormalFontSize;
    int lyricHighlightFontSize;
    ListView listView;
    ViewPager viewPager;
    DragSortListView queueListView;
    private int backgroundColor2;
    ProgressBar loadingBar;

    ViewMode viewMode2 = ViewMode.FOLDER;
    private SearchBarController folderBrowser;
    FileOperations dialogManager = null;
    FolderAdapter folderBrowser2 = new FolderAdapter(this);
    MusicQueue musicQueue = new MusicQueue(this);
    private boolean isBound;
    
    final LinkedList folderHistory = new LinkedList();
    private boolean autoPlayEnabled = true;
    final LinkedList queueHistory = new LinkedList();

    static void refreshActionMenu(MainActivityV2 activity) {
        activity.dialogManager.refreshMenu();
    }

    // stores the value as the seek bar's tag and lets the handler apply it
    static void postSeekBarTag(MainActivityV2 activity, boolean value) {
        activity.progressSeekBar.setTag(Boolean.valueOf(value));
        activity.handler.post(new SeekBarStateRunnable(activity));
    }

    /**
     * Back is handled in order of priority. An open cancellable operation swallows it. Then action
     * mode is closed, then the search bar. Then the current list steps back one level. Only when
     * there is nothing left to step back from is the app left.
     */
    @Override
    public void onBackPressed() {
        if (!isBound) {
            super.onBackPressed();
            return;
        }
        if (cancelFlag != null)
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
            // A saved history entry wins over the parent folder, so the scroll position from
            // before descending comes back too. An empty saved path is the root list, which needs
            // a menu refresh.
            if (folderHistory.size() > 0) {
                final ListScrollState history = (ListScrollState) folderHistory.getLast();
                folderBrowser2.setFolder(history.path);
                listView.setSelectionFromTop(history.position, history.top);
                highlightCurrentItem(false);
                folderHistory.removeLast();
                refresh = history.path.isEmpty();
                playStop = false;
            } else if (!folderBrowser2.getCurrentPath().equals("")) {
                final File currentFolder = dirObj.getParentFile();
                // In flat mode, going up to the parent happens only when the current path is a
                // supported audio file. Otherwise the parent is used unless it is "/" and
                // unreadable. Every other case falls back to the root list.
                if (currentFolder != null
                        && currentFolder.exists()
                        && (viewMode == FolderMode.Flat ? AudioDecoder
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
            if (refresh || dirObj.isFile())
                dialogManager.refreshMenu();
        } else if (viewMode2 == ViewMode.MUSICQUEUE) {
            // An empty queue name is the top-level queue list, so there is nothing left to return
            // to in this view.
            if (musicQueue.getQueueName().isEmpty())
                queueHistory.clear();
            else {
                // With no current item, or one without a name, the name is cleared so the refresh
                // lands on the top-level list.
                if (musicQueue.currentItem == null || musicQueue.currentItem.getName() == null)
                    musicQueue.setQueueName("");
                musicQueue.refreshList();
                if (queueHistory.size() > 0) {
                    final ListScrollState history = (ListScrollState) queueHistory.getLast();
                    queueListView.setSelectionFromTop(history.position, history.top);
                    queueHistory.removeLast();
                }
                highlightCurrentItem(false);
                dialogManager.refreshMenu();
                playStop = false;
            }

        }

        // Nothing was left to go back to. While playing, the activity just finishes and the
        // started service is left running. Otherwise the user is asked to confirm.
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
        switch (v.getId()) {
            case R.id.llPlayState:
            case R.id.ivPlayState:
                if (dialogManager.isActionModeActive())
                    break;
                if (viewMode2 == ViewMode.MUSICQUEUE) {
                    if (musicQueue.getQueueName().isEmpty())
                        break;
                    if (musicQueue.currentItem == null
                            || musicQueue.currentItem.getName() == null)
                        musicQueue.setQueueName("");
                    musicQueue.refreshList();
                    highlightCurrentItem(false);
                    queueHistory.clear();
                } else if (viewMode2 == ViewMode.FOLDER) {
                    String path = folderBrowser2.getCurrentPath();
                    // Steps up one folder. For example, "/sdcard/Music" gives "/sdcard". "/sdcard"
                    // gives "/" only if the root is readable, else "". "/" and "" give "", the
                    // root list.
                    path = path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/'))
                            : (path.lastIndexOf('/') == 0 && !path.equals("/")
                            && new File("/").canRead() ? "/" : "");
                    folderBrowser2.setFolder(path);
                    highlightCurrentItem(false);
                    // Going up one level here makes the deepest saved scroll position stale, so it
                    // is dropped.
                    if (folderHistory.size() > 0)
                        folderHistory.removeLast();
                } else {
                    // In the now-playing view a tap acts like a long press.
                    if (viewMode2 == ViewMode.NOPLAYING)
                        onLongClick(v);
                    break;
                }
                dialogManager.refreshMenu();
                break;
            case R.id.tvPlayTime:
            case R.id.tvPlayTotalTime:
                int progress = progressSeekBar.getProgress();
                // Tapping the elapsed time moves back 5 and the total time moves forward 5. Below
                // zero is clamped here, for example 3 - 5 gives 0. The seek bar itself caps the
                // top at its max.
                progress += (v.getId() == R.id.tvPlayTotalTime) ? 5 : -5;
                if (progress < 0)
                    progress = 0;
                // Wrapping the change in start and stop tracking sends it down the same seek path
                // as a user drag.
                onStartTrackingTouch(progressSeekBar);
                progressSeekBar.setProgress(progress);
                onStopTrackingTouch(progressSeekBar);
                break;
            default:
                // Ids that are not menu actions are tried as edit menu items.
                if (!handleMenuAction(v.getId()))
                    handleEditMenuItem(v.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window;
        setContentView(R.layout.activity_main);
        // Runtime permissions exist only from Android M on. Older versions are treated as granted.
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
        if (Build.VERSION.SDK_INT >= 21) {
            window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A status bar colour of 0 is fully transparent, so content draws behind it. API 19
            // and 20 only have the translucent flag.
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        listView = new ListView(this);
        // The drag list is inflated with a throwaway parent that it is not attached to. The parent
        // supplies layout params for its root.
        queueListView = (DragSortListView) LayoutInflater.from(this).inflate(R.layout.draglistview,
                new LinearLayout(this), false);

        backgroundColor2 = ContextCompat.getColor(this, R.color.background_album);
        listView.setBackgroundColor(backgroundColor2);
        queueListView.setBackgroundColor(backgroundColor2);

        listView.setFastScrollEnabled(true);
        queueListView.setFastScrollEnabled(true);

        queueListView.setDropListener(musicQueue);
        queueListView.setDragActionListener(musicQueue);
        backgroundView = LayoutInflater.from(this).inflate(R.layout.nowplaying, new LinearLayout(this), false);
        albumContainer = backgroundView.findViewById(R.id.flmark);
        albumImage = (ImageView) backgroundView.findViewById(R.id.ivAlbum);
        contentView = backgroundView.findViewById(R.id.lyricLayout);
        lrcView = (LrcView) contentView.findViewById(R.id.lyricView);

        controlPanel = new ControlPanel(this, new View[] {listView, queueListView, backgroundView});
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(controlPanel);
        viewPager.setCurrentItem(32766, false);
        viewPager.a(controlPanel);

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
        android.support.v4.view.k0.a(view, toPixels(4));

        lyricNormalFontSize = getResources().getInteger(R.integer.lyric_normal_font_size_default);
        lyricHighlightFontSize = getResources().getInteger(R.integer.lyric_highlight_font_size_default);
        albumArtView.addOnLayoutChangeListener(new AlbumLayoutChangeListener(this));

        dialogManager = new FileOperations(this);
        folderBrowser = new SearchBarController(this);

        String folderString;
        storageVolumes = getStorageVolumes();
        SharedPreferences folderPrefs = getSharedPreferences("sharedprefs_SaveFolder", 0);
        folderString = folderPrefs.getString("SaveFolders", "");
        FolderPathCollector folders = new FolderPathCollector(this, true, true);
        SharedPreferences.Editor prefsEditor = folderPrefs.edit();
        // First run seeds the folder list with "/" if readable, plus every storage volume whose
        // map value is not null. The Init flag keeps this from running again.
        if (folderPrefs.getBoolean("Init", false) == false) {
            folders.clear();
            if (new File("/").canRead())
                folders.add("/");
            for (Map.Entry e : (Set<Map.Entry>) storageVolumes.entrySet()) {
                if (e.getValue() != null)
                    folders.add((String) e.getKey());
            }
            prefsEditor.putBoolean("Init", true);
        } else if (!folderString.isEmpty()) {
            String volumePath;
            Scanner scanner = new Scanner(folderString);
            // The regex "\\\\" matches one backslash. For example, "/a\/b" gives "/a" and "/b".
            scanner.useDelimiter("\\\\");
            folders.clear();
            while (scanner.hasNext()) {
                volumePath = scanner.next();
                folders.add(volumePath);
            }
            scanner.close();
        }

        // The old string setting is removed after being read. commit() writes at once, before the
        // collector saves its own copy.
        prefsEditor.remove("SaveFolders"); // for cleaning old setting
        prefsEditor.commit();
        folders.save(false);

        handler = new PlayProgressHandler(this);
        Intent i = new Intent(this, SimPlaySrv.class);
        // The service is started as well as bound, so it does not depend on this activity's
        // binding to stay alive.
        this.startService(i);
        this.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        if (scanTask != null) {
            loadingBar.setVisibility(ProgressBar.VISIBLE);
            scanTask.setActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup only runs if onCreate got past the permission check. Without that, these fields
        // were never set.
        if (isBound) {
            if (this.mediaButtonReceiver != null) {
                unregisterReceiver(this.mediaButtonReceiver);
                this.mediaButtonReceiver = null;
            }

            cancelPendingUpdate();
            // Pending progress messages are dropped so none reach views of a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            folderBrowser2.release();
            musicQueue.release();
            lrcView.cancelPendingMessages();
            if (playerService != null) {
                try {
                    playerService.toggleShuffle();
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
        if (v.getId() == R.id.llPlayState) {
            showProperties(folderBrowser2.getCurrentPath());
        }
        return true;
    }

    @Override
    protected void onPause() {
        if (isBound) {
            // The UI thread's priority is lowered while the activity is in the background.
            // Periodic progress updates and lyric messages stop until it resumes.
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            isPaused = true;
            cancelPendingUpdate();
            lrcView.cancelPendingMessages();
        }

        super.onPause();
    }
    
    ServiceConnection serviceConnection;
    private boolean bound;

    private MediaButtonReceiver mediaButtonReceiver;

    private boolean isPaused; 

    Handler handler;
    LinkedHashMap storageVolumes;

}
