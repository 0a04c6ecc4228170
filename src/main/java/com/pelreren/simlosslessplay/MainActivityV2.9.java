package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivityV2 extends AppCompatActivity
	implements SeekBar.OnSeekBarChangeListener,
	View.OnClickListener,View.OnLongClickListener{

	static PlaybackTask scanTask;
	ListView listView;
	DragSortListView queueListView;
	TextView titleText;
	private SearchBarController folderBrowser;
	InitTask initTask;
	LrcView lrcView;
	LinearLayout controlBar;
	Handler handler;
	List flatMusicList;
	boolean awaitingTreeUri;
	boolean hasWriteAccess;
	String pendingPath;
	String currentPath2;
	String selectedSdCardPath;
	private MediaButtonReceiver mediaButtonReceiver;
	private AutoScrollTextView autoScrollTitle;
	HorizontalScrollView titleScrollView;
	PanelController mainPanel;
	String currentText = "";
	int savedPosition = 0;
	View nowPlayingView = null;
	NowPlayingImageView nowPlayingImageView = null;
	private boolean hasPendingUpdate = false;
	int savedState = 0;
	IPlayerService playerService = null;
	ViewMode viewMode2 = ViewMode.FOLDER;
	DialogManager dialogManager = null;
	FolderAdapter folderBrowser2 = new FolderAdapter(this);
	MusicQueue musicQueue = new MusicQueue(this);
	boolean queueMode = false;
	private boolean playLosslessFiles = true;
	boolean playLossyFiles = false;
	boolean putPlaylistToTop = true;
	boolean hidePlaylist = false;
	private boolean defaultPutPlaylistToTop = true;
	private boolean defaultHidePlaylist = false;
	private boolean prefsChanged = false;
	CueEncoding cueEncoding;
	LinkedHashMap localHashMap;
	DialogInterface activeDialog;
	boolean pendingRefresh;
	LinkedList pendingActions;
	private boolean containsPending;
	Map actionHandlers;

	/**
	 * A RemoteException returns false, so onOptionsItemSelected falls back to the default
	 * handling.
	 */
	private boolean handleAction(int id) {
		try {
			switch (id) {
			case R.id.ivHome:
				dialogManager.exitActionMode();
				return true;
			case R.id.ivSearchHome:
				folderBrowser.setSearchMode(false);
				return true;
			case R.id.menu_foldersave: {
				// A non-null initTask means initialisation is still running, so the folder dialog
				// is refused.
				if(initTask != null){
					Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_program_init_doing_later_click_please), Toast.LENGTH_LONG).show();
					return true;
				}
				List list = new ArrayList();
				fillSavedFolders(list);
				list.add(new String[]{getString(R.string.menu_nowplayinglocation), "", "0"});
				View view = LayoutInflater.from(this).inflate(R.layout.savefolder, null, false);
				ListView folderList = (ListView) view.findViewById(R.id.list);
				FolderSaveAdapter adapter = new FolderSaveAdapter(this, list);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.b(getString(R.string.prompt_msg_folder_save));
				builder.b(view);
				builder.c(getString(R.string.prompt_msg_save), new FolderSaveClickListener(this, list));
				builder.b(getString(R.string.prompt_msg_restore), new FolderRestoreClickListener(this, list, adapter));
				builder.a(getString(R.string.prompt_msg_cancel), new FolderSaveCancelListener(this));
				builder.a(new FolderSaveDialogListener(this, adapter));
				Dialog dialog = builder.a();
				adapter.setDialog(dialog);
				folderList.setAdapter(adapter);
				folderList.setOnItemClickListener(adapter);
				folderList.setOnItemLongClickListener(adapter);
				// Reflection on the dialog's mAlert and mHandler fields runs after the dialog is
				// built and before show(); if either field is missing, the error is only printed
				// and the dialog still shows with its own handler.
				try {
					// swap the alert controller's internal handler for our own
					Field alertField = dialog.getClass().getDeclaredField("mAlert");
					alertField.setAccessible(true);
					Object alert = alertField.get(dialog);
					Field handlerField = alert.getClass().getDeclaredField("mHandler");
					handlerField.setAccessible(true);
					handlerField.set(alert, new DialogHandler(this, dialog));
				} catch (Exception e) {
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
				if(MPState.valueOf(playerService.getPlayState()) == MPState.MPS_PLAYING){
					playerService.pause();
				}else if(playerService.getCurrentTrack() == null){
					if(playerService.getQueueSize() > 0){
						playerService.setPosition(-1);
					}else{
						addSourceToQueue(currentSource(), null, currentAdapter() != null && currentAdapter() instanceof ListTask && musicQueue.currentCueSheet == null, true);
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

	/**
	 * Returns false at the first failing step: stop, prepare, play, or a RemoteException. The
	 * service queue is used only in queue view with a queue present.
	 */
	final boolean playAt(int position) {
		boolean started;
		try {
			if(!playerService.stop()){
				return false;
			}
			if(viewMode2 == ViewMode.MUSICQUEUE && musicQueue.hasQueue()){
				playerService.setPosition(position);
				playerService.applyQueue();
			}else{
				playPosition(position, queueMode);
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

	public static float[] colorToHsv(int color) {
		float[] hsv = new float[3];
		// The shifts take red, green and blue and drop alpha; 0xFF336699 gives r=51, g=102, b=153.
		Color.RGBToHSV(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff, hsv);
		return hsv;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
			setTimeText(titleText, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Whether an update was pending is saved before cancelling it, so onStopTrackingTouch can
		// resume when the player was neither playing nor paused.
		containsPending = hasPendingUpdate;
		cancelPendingUpdate();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		setTimeText(titleText, progress);
		try {
			MPState state = MPState.valueOf(playerService.getPlayState());
			if(state == MPState.MPS_PLAYING || state == MPState.MPS_PAUSE){
				// The seek happens with the player stopped. The previous playing or paused state
				// is restored only if seekTo succeeds; otherwise the player stays stopped.
				playerService.stop();
				if(playerService.seekTo(progress)){
					if(state == MPState.MPS_PLAYING){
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
		if(requestCode == 272){
			// 0 is PackageManager.PERMISSION_GRANTED. The grant handling is posted so it runs
			// after this callback returns.
			if(grantResults[0] == 0){
				new Handler().post(new PermissionGrantedRunnable(this));
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.a("\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u043d\u0430 \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043d\u0435 \u0440\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u044b, \u0441\u0432\u044f\u0437\u0430\u043d\u043d\u044b\u0435 \u0444\u0443\u043d\u043a\u0446\u0438\u0438 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u043c\u043e\u0433\u0443\u0442 \u0431\u044b\u0442\u044c \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u044b,  \u0432\u0435\u0440\u043d\u0438\u0442\u0435\u0441\u044c \u043d\u0430 \u043f\u0430\u043d\u0435\u043b\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0435\u043a");
				builder.c(android.R.string.ok, new PermissionDeniedClickListener(this));
				builder.a(new PermissionDeniedCancelListener(this));
				builder.c();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ListAdapter listadapter;
		String logMessage = "onActivityResult "+requestCode+" "+resultCode;
		// Preferences are reread only when prefsChanged is set. The playlist flags are applied
		// only if one differs from its default and the current group is "". The flag is then
		// cleared so later returns skip the reread.
		if(requestCode == 258){
			if(prefsChanged){
				SharedPreferences prefs = getPrefs();
				boolean isPutPlaylistToTop = prefs.getBoolean("IsPutPlaylistToTop", defaultPutPlaylistToTop);
				boolean isHidePlaylist = prefs.getBoolean("IsHidePlaylist", defaultHidePlaylist);
				if((isPutPlaylistToTop != defaultPutPlaylistToTop || isHidePlaylist != defaultHidePlaylist) && musicQueue.getCurrentGroup().equals("")) {
					putPlaylistToTop = isPutPlaylistToTop;
					hidePlaylist = isHidePlaylist;
					musicQueue.loadQueues();
					musicQueue.refreshGroups();
					if(viewMode2 == ViewMode.MUSICQUEUE){
						highlightCurrentItem(false);
					}
				}
				prefsChanged = false;
			}
			if (viewMode2 != ViewMode.FOLDER) {
				listadapter = listView.getAdapter();
			}else if(viewMode2 != ViewMode.MUSICQUEUE && !musicQueue.getCurrentGroup().equals("")) {
				listadapter = queueListView.getSrcAdapter();
			}else{
				listadapter = null;
			}
			if (listadapter != null) {
				((ListTask) listadapter).notifyDataSetChanged();
			}
		}
		// -1 is RESULT_OK. Requests 261 to 264 all return a picked tree, which is accepted only
		// from the external storage documents provider and only when its path equals that prefix.
		// Any other pick shows the wrong-directory toast.
		if(resultCode == -1 && requestCode >= 261 && requestCode <= 264){
			String sdcardUriPart = Uri.parse(buildDocumentUri(new File(pendingPath), null)).getPath();
			// Keeps the document path up to and including the first colon; "x/ABCD-1234:Music"
			// gives "x/ABCD-1234:". With no colon, indexOf is -1 and the prefix becomes "".
			sdcardUriPart = sdcardUriPart.substring(0, sdcardUriPart.indexOf(':')+1);
			Uri res = data.getData();
			if(res.getScheme().equals("content") && res.getAuthority().equals("com.android.externalstorage.documents") && res.getPath().equals(sdcardUriPart)  ){
				// The read and write grant is made persistable so it survives process restarts.
				getContentResolver().takePersistableUriPermission(res, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				if(requestCode == 262) {
						// The handler stored under 262 must return a Boolean; false shows the
						// rename failure toast.
						if(!(Boolean)((ResultSupplier)actionHandlers.get(262)).getValue()) {
							Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_rename_fail), Toast.LENGTH_SHORT).show();
						}else {
							folderBrowser2.reload();
							highlightCurrentItem(false);
						}
				}else if(requestCode == 264) {
					try{
						// Success toasts only on a non-null result; a null result shows nothing,
						// and an exception shows the failure toast. The list reloads in every
						// case.
						if(findDocumentFile(new File(pendingPath), true) != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_create_dir_succeed), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception exception){
						exception.printStackTrace();
						Toast.makeText(getApplicationContext(), R.string.prompt_msg_create_dir_fail, Toast.LENGTH_SHORT).show();
					}
					folderBrowser2.reload();
					highlightCurrentItem(false);
				}else if(requestCode == 263) {
					// scanTask is static, so only one task runs across all instances of this
					// activity; while it is set, new requests only toast.
					if(scanTask != null){
							Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
					}else{
						((ResultSupplier)actionHandlers.get(263)).getValue();
					}
				}else if(requestCode == 261) {
					if(awaitingTreeUri){
						// The flag is cleared before checking, so a later 261 result skips the
						// write check unless the flag is set again.
						awaitingTreeUri = false;
						if(pendingActions != null && pendingActions.size() > 0){
							MusicInfo currentMusicInfo = (MusicInfo) pendingActions.get(0);
							StorageVolumeInfo[] volumes = new StorageVolumeInfo[1];
							int important = checkWritableAccess( new File(currentMusicInfo.filePath), volumes, true);
							hasWriteAccess = important > 0;
							// A result above 0 means writable. A result of 2 means the wrong
							// volume was picked: volumes[0] then holds the expected volume, the
							// user is asked again, and the return skips the scan below.
							if(important == 2) {
								//The tree dialog user has selected the wrong sdcard,ask the user to select sdcard again.
								AlertDialog.Builder displayAlert = new AlertDialog.Builder(this);
								displayAlert.b(String.format(getString(R.string.prompt_msg_open_document_tree_title), volumes[0].description));
								displayAlert.a(String.format(getString(R.string.prompt_msg_open_document_tree_content), volumes[0].description, volumes[0].description));
								displayAlert.c(getString(R.string.prompt_msg_ok), new OpenTreeClickListener3(this, currentMusicInfo, volumes ) );
								displayAlert.a(getString(R.string.prompt_msg_cancel),new MainActivityAltCancelListener(this));
									displayAlert.c();
									return;
							}
						}
					}
					if(scanTask == null){
						scanTask = new PlaybackTask(dialogManager);
						scanTask.setActivity(this);
						scanTask.execute(currentPath2);
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(getApplicationContext(), String.format(getString(R.string.prompt_msg_select_wrong_sdcard_dir), selectedSdCardPath), Toast.LENGTH_LONG).show();
			}
		}
		if(requestCode == 265) {
			boolean bAlbumRefresh = false;
			if(resultCode == -1 ) {
				if(dialogManager.isInActionMode() ){
					// In action mode with an album adapter and a cue sheet, the song is reloaded
					// by LoadSongTask and the refresh below is skipped.
					if(currentAdapter() instanceof AlbumListAdapter && musicQueue.currentCueSheet != null){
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
						playerService.setPlayingFile(data.getStringExtra("result_song_filepath"), data.getStringExtra("playstate"));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					lrcView.reset();
					refreshList(true);
				}
			}
			// The media button receiver is unregistered whether or not the result was OK.
			if(mediaButtonReceiver != null){
				unregisterReceiver(mediaButtonReceiver);
				mediaButtonReceiver = null;
			}
		}
	}
	
	/**
	 * Returns null in any mode other than MUSICQUEUE and FOLDER.
	 */
	public ListTask currentAdapter(){
		return (ListTask) (viewMode2 == ViewMode.MUSICQUEUE? queueListView.getSrcAdapter() : 
			( viewMode2 == ViewMode.FOLDER ? listView.getAdapter() : null) );
	}

	public FolderAdapter getFolderSource(){
		return folderBrowser2;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		dialogManager.updateLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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
		return musicQueue.currentCueSheet;
	}
	
	public MusicQueue getQueueSource(){
		return musicQueue;
	}
	

	/*
		获取SDCard存储路径
	*/
	
	public LinkedHashMap getStorageVolumes(){
		if(localHashMap != null){
			return localHashMap;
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
		// cnt becomes 1 once StorageManager yields any readable volume. From then on, mount-table
		// paths are stored with a null value, because storageVolumeInfo stays null. They get a
		// path-only StorageVolumeInfo only when cnt is 0, so callers must accept null values.
		if(linkedHashMap.size() > 0){
			cnt = 1;
		}
		// fall back to parsing the mount table for fat and fuse mounts
		Runtime runtime = Runtime.getRuntime();
		try {
			InputStream inputStream = runtime.exec("mount").getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			while (true) {
				String line = bufferedReader.readLine();
				if (line == null) {
					break;
				}
				// Lines mentioning secure or asec are skipped before the fat and fuse checks.
				if (line.contains("secure") || line.contains("asec")) {
					continue;
				} else {
					if(line.contains("fat")){
						String logLine = "getSDCardPaths fat " + line;
						// Fields are split on single spaces and index 1 is tried first. For a line
						// like "dev on /mnt/x type vfat", index 1 is "on", which is unreadable, so
						// index 2 ("/mnt/x") is used. The fuse branch only tries index 1.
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
		}

		if (linkedHashMap.size() == 0) {
			String line2 = "getSDCardPaths size0 " + Environment.getExternalStorageDirectory();
			try {
				String canonicalPath2 = Environment.getExternalStorageDirectory().getCanonicalPath();
				linkedHashMap.put(canonicalPath2, new StorageVolumeInfo(canonicalPath2));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(!linkedHashMap.containsKey("/storage")){
			File file = new File("/storage");
			if(file.canRead()){
				linkedHashMap.put("/storage", null);
			}
		}
		return linkedHashMap;
	
	}

	public SharedPreferences getPrefs() {
		return getPrefs(this);
	}

	public SharedPreferences getCuePrefs() {
		return getSharedPreferences("sharedprefs_ManualSettingCueEncoding", 0);
	}
	
	public String getSearchKeyword() {
		return folderBrowser.getQueryText();
	}
	
	public QueueAdapterProvider currentSource(){
		if(viewMode2 == ViewMode.FOLDER){
			return folderBrowser2;
		}else if(viewMode2 == ViewMode.MUSICQUEUE){
			return  musicQueue.currentCueSheet != null ? musicQueue.currentCueSheet.getCurrentNode().source : musicQueue;
		}else{
			return null;
		}
	}


	/*
	 根据CUE获取音轨列表
	*/
	public List loadCueTracks(MusicInfo info, AudioDecoder[] decoders) {
		AudioDecoder decoder = null;
		if (info.sortKey == null) {
			decoder = AudioDecoder.readInfo(info, new String[]{null}, false);
			if(decoder != null){
				AudiotagTag tag = new AudiotagTag(TagType.ONLYCUESHEET);
				decoder.readTags(tag);
				info.sortKey = tag.cueSheet;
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
		// force bypasses the lossy and lossless preference, but the file must still exist, be a
		// regular file and pass the isLosslessFile name check.
		return (force || (isLossyFile ? playLossyFiles : playLosslessFiles))
				&& file.exists() && file.isFile()
				&& AudioDecoder.isLosslessFile(file.getName());
	}

	public int resolveValue(int value) {
		return resolveValue(this, value);
	}
	
	public void postPosition(int position){
		handler.post(new RefreshAndSelectRunnable(this,position));
	}
	
	public void dismissDialog(){
		// The field is read once into a local, so the null check and dismiss() use the same
		// reference.
		DialogInterface dialog = activeDialog;
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
