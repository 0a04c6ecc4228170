/*
 * Handles the main activity's binding to the player service. Each connection stores the service
 * interface; only the first, while no callback listener exists, then registers a
 * PlayCallbackAdapter, publishes the service app-wide, reloads sort and folder view modes,
 * restores the intent's file or the saved folder, list position and tab, starts a
 * RestorePlayListTask once and refreshes the tabs. After every connection it unbinds and clears
 * the activity's serviceConnection.
 */
package com.pelreren.simlosslessplay;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;

	class MainServiceConnection implements ServiceConnection {
		final MainActivityV2 activity;
		MainServiceConnection(MainActivityV2 owner) {
			this.activity=owner;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			activity.playerService = SimPlaySrvStub
					.asInterface(service);
			if (activity. playerListener== null) {
				activity.playerListener= new PlayCallbackAdapter(this);
				try {
					activity.playerService.registerCallback(activity. playerListener);
					activity.playerService.setForegroundActivity(getClass().getName());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				SimPlayApp.setPlayerService(activity.playerService);
				final SharedPreferences sp = activity.getPrefs();
				// FilesSortMode.valueOf throws on an unknown stored name; the current values serve
				// as defaults.
				activity.defaultSortType = FilesSortMode.valueOf(sp.getString(
						"FilesSortMode", activity.defaultSortType.name()));
				activity.dirSortOrder = FilesSortMode.valueOf(sp.getString(
						"DirsSortMode", activity.dirSortOrder.name()));
				activity.viewMode = FolderViewMode.valueOf(sp.getString(
						"FolderPageViewMode", activity.viewMode.name()));
				final Intent intent = activity.getIntent();
				ViewMode type = ViewMode.FOLDER;
				boolean restore;
				// restore ends up true only when the intent plays no file and the service reports
				// no current track, including when that query fails.
				if (activity.playFileFromIntent(intent))
					restore=false;
				else {
					String currentPath = sp
							.getString("FileListViewCurrentPath", null);
					if (currentPath != null) {
						File f = new File(currentPath);
						// An unreadable saved path falls back to showFolder(null, null).
						if (f.canRead()) {
							activity.folderBrowser2.showFolder(f,
									activity.loadTracksForFile(f, null, false, true));
						} else {
							currentPath = null;
						}
					}
					if (currentPath == null) {
						activity.folderBrowser2.showFolder(null, null);
					}
					activity.listView
							.setSelectionFromTop(sp.getInt(
									"FileListViewPosition", 0), sp.getInt(
									"FileListViewItemTop", 0));
					String strType = sp.getString("Tab", null);
					// Tab precedence: saved Tab, then MUSICQUEUE if IsStartAtMusicQueue, else
					// FOLDER, which is also kept when the intent plays a file.
					ViewMode v = strType != null ? ViewMode
							.valueOf(strType) : null;
					if (v != null) {
						type = v;
					} else if (sp.getBoolean("IsStartAtMusicQueue", false)) {
						type = ViewMode.MUSICQUEUE;
					}
					activity. autoPlay = sp.getBoolean("IsPlayMusicInMusicQueue", false);
					MusicInfo current;
					try {
						current = activity.playerService.getCurrentMusic();
					} catch (RemoteException e) {
						e.printStackTrace();
						current = null;
					}
					if (current == null)
						restore = true;
					else {
						try {
							// A playing service's own setting overrides the autoPlay preference
							// read above.
							activity.autoPlay = activity.playerService.isPlayMusicInMusicQueue();
							activity.playerService.requestPlayInfo();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						restore = false;
					}
				}
				if (activity.restoreTask == null) {
					activity.restoreTask = new RestorePlayListTask(activity,null);
					activity.restoreTask.execute(restore);
				}
				SimPlayApp.notifyForegroundActivity();
				activity.restorePlayMode();
				activity.controlPanel.selectTab(type.getValue());
				activity.refreshTabView();
			}
			activity.unbindService(activity.serviceConnection);
			activity.serviceConnection = null;
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			activity.playerService = null;
		}
	}
