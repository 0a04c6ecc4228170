/*
 * Moves queue and now-playing data out of shared preferences into a MusicInfoDao database, then
 * rebuilds the activity's playlist and views. onPreExecute hides the pager and search controls,
 * disables the bottom bar and shows the loading bar. doInBackground then migrates each group's
 * queue entries, the saved current item and the numbered playlist items, removing each migrated
 * preference key. A volatile stop flag, checked between steps, lets another thread end the work
 * early. On a stop, the work done so far is still committed, and onPostExecute leaves the views
 * hidden.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class RestorePlayListTask extends AsyncTask<Boolean, Void, Void> {
	final MainActivityV2 activity;

	RestorePlayListTask(MainActivityV2 activity, MainServiceConnection connection) {
		this.activity = activity;
	}

	/**
	 * Once set, loops break, restoreTask is left as is and onPostExecute does not restore the UI.
	 */
	private volatile boolean stopRequested = false;

	/**
	 * Read by other threads; because the flag is volatile, a stop set from another thread is seen
	 * by the worker loops.
	 */
	public boolean isStopRequested() {
		return stopRequested;
	}

	public void requestStop() {
		this.stopRequested = true;
	}

	@Override
	protected void onPreExecute() {
		this.activity.viewPager.setVisibility(View.INVISIBLE);
		this.activity.bottomBar.setEnabled(false);

		if (activity.findViewById(R.id.searchView1) != null) {
			activity.findViewById(R.id.searchView1).setVisibility(View.GONE);
			activity.findViewById(R.id.ivMusicFolder).setVisibility(View.GONE);
		}
		this.activity.loadingBar.setVisibility(View.VISIBLE);
	}


	@Override
	protected Void doInBackground(Boolean... params) {
		// params[0] must be supplied; when true, the now-playing list is rebuilt from the database
		// after migration.
		boolean ALTERNATIVE_RESTORE_PLAYLIST = params[0];
		this.activity.musicQueue.loadGroups();
		this.activity.musicQueue.loadQueues();

		final SharedPreferences prefs = this.activity.getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		final MusicInfoDao db = new MusicInfoDao(this.activity, true, true);
		boolean insert = false;
		// Maps each group key to an ordered map of queue key to MusicInfo; it is emptied only
		// after every group has been stored.
		final HashMap<String, LinkedHashMap<String, MusicInfo>> groupQueues = this.activity.musicQueue.groupQueues;
		for (Map.Entry<String, LinkedHashMap<String, MusicInfo>> groupEntry : groupQueues.entrySet()) {
			if (stopRequested) {
				break;
			}
			final String groupKey = groupEntry.getKey();
			for (Map.Entry<String, MusicInfo> queueEntry : groupEntry.getValue().entrySet()) {
				if (stopRequested) {
					break;
				}
				if (!insert) {
					insert = true;
				}
				db.addToQueue(queueEntry.getValue());
				// Per-entry keys join group and queue keys: group "A" with queue key "3" gives
				// "AMusicQueue3".
				editor.remove(groupKey + "MusicQueue" + queueEntry.getKey());
			}
			// A stop in the middle of a group breaks before that group's list keys are removed, so
			// those keys stay in preferences.
			if (stopRequested) {
				break;
			}
			editor.remove(groupKey + "MusicQueues");
			editor.remove(groupKey + "MusicQueuesa");
		}

		// On a stop, the key removals made so far are committed and the database session is ended,
		// and the playlist step is skipped.
		if (stopRequested) {
			editor.commit();
			db.endSession(false);
		} else {
			groupQueues.clear();

			final String backupPlayItem = prefs.getString("CurrentPlayMusicInfo", "");
			// The "" default means no current item was saved, so nothing is stored and only the
			// key is removed.
			if (!backupPlayItem.equals("")) {
				db.saveNowPlayingItem(MusicInfo.fromEncodedString(backupPlayItem, true));
			}
			editor.remove("CurrentPlayMusicInfo");

			// load play list
			final SharedPreferences playListPrfs = activity.getSharedPreferences("sharedprefs_PlayList", Context.MODE_PRIVATE);
			SharedPreferences.Editor playListEditor = playListPrfs.edit();
			// Items are read at indices 0 to count-1; a missing index is skipped, but its key is
			// still removed.
			final int count = playListPrfs.getInt("PlayListItemCount", 0);
			boolean first = false;

			for (int i = 0; i < count; i++) {
				if (stopRequested) {
					break;
				}
				final String playListItem = playListPrfs.getString("PlayListItem" + i, null);
				final boolean add = (playListItem != null);
				if (add) {
					if (!first) {
						first = true;
					}
					MusicInfo item = MusicInfo.fromEncodedString(playListItem, true);
					// take the file size from the matching music queue entry
					if (!item.rootName.isEmpty()) {
						final Cursor cursor;
						final String rootName = item.rootName;
						final String title = item.title;
						final String filePath = item.filePath;
						final String cuePath = item.directoryPath;
						// directoryPath is matched against the cue path column; for a null path
						// the "is null" form is needed, because "= ?" never matches a SQL NULL.
						if (cuePath != null) {
							cursor = db.database.rawQuery("select * from musicinfo where mi_mode=? and mi_musicqueuegroup=? and mi_displayname = ? and mi_filepath = ? and mi_cuefilepath = ?",
									new String[]{Integer.toString(NowPlayingSource.MUSICQUEUE.ordinal()), rootName, title, filePath, cuePath});
						} else {
							cursor = db.database.rawQuery("select * from musicinfo where mi_mode=? and mi_musicqueuegroup=? and mi_displayname = ? and mi_filepath = ? and mi_cuefilepath is null",
									new String[]{Integer.toString(NowPlayingSource.MUSICQUEUE.ordinal()), rootName, title, filePath});
						}

						MusicInfo dbItem = null;
						// Only the first matching row is read, and its file size is copied onto
						// the item.
						if (cursor.moveToFirst()) {
							dbItem = db.readMusicInfo(cursor, true);
						}
						cursor.close();

						if (dbItem != null) {
							item.fileSize = dbItem.fileSize;
						}
					}
					db.addToNowPlayingList(item);
				}
				playListEditor.remove("PlayListItem" + i);
			}

			// On a stop, PlayListItemCount is kept, so a later pass over the same range finds null
			// for indices already migrated and skips them.
			if (stopRequested) {
				db.endSession(false);
				editor.commit();
				playListEditor.commit();
			} else {
				playListEditor.remove("PlayListItemCount");
				playListEditor.commit();
				db.endSession(false);
				editor.commit();
			}
		}

		if (!stopRequested) {
			this.activity.musicQueue.loadCurrentGroup();

			if (ALTERNATIVE_RESTORE_PLAYLIST) {
				// read current playlist
				long elapsed = SystemClock.uptimeMillis();

				int resumePlayback = 1;
				MusicInfoDao db2 = new MusicInfoDao(this.activity, true, true);
				ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
				Cursor cursor = db2.queryNowPlayingList();
				list.ensureCapacity(cursor.getCount());
				// A stop cuts the read short, and the rows read so far are still renumbered.
				while (!stopRequested && cursor.moveToNext()) {
					list.add(db2.readMusicInfo(cursor, true));
				}
				cursor.close();
				int i;
				int listSize = list.size();
				for (i = 0; i < listSize; i++) {
					final MusicInfo mi = list.get(i);
					// Makes trackIndex 1-based and contiguous: stored indices 1, 4, 5 become 1, 2,
					// 3, and only the rows that change are written back.
					if (mi.trackIndex != i + 1) {
						mi.trackIndex = i + 1;
						db2.updateNowPlayingSequence(mi, mi.trackIndex);
					}
				}

				db2.endSession(false);
				elapsed = SystemClock.uptimeMillis() - elapsed;
				final String timingInfo = "restorePlayListToArrayListFromSharedPreferences " + elapsed;

				// Returning here leaves restoreTask set.
				if (stopRequested) {
					return null;
				}

				MusicInfo nowPlayingItem = MusicInfoDao.loadNowPlayingItem(activity);

				if (nowPlayingItem != null) {
					// Without autoPlay, the read list is used; if it is empty, the current item's
					// folder is used. If that folder is missing, resumePlayback is set to 0 and
					// the seek is skipped.
					if (!activity.autoPlay) {
						if (list.size() > 0) {
							activity.setNowPlayingList(list, nowPlayingItem, false, false);
						} else {
							File nowDir = new File(nowPlayingItem.getFolderPath());
							if (nowDir.exists()) {
								FolderAdapter fo = new FolderAdapter(activity);
								fo.loadFiles(nowDir, null);
								activity.setNowPlayingList(fo, nowPlayingItem, false, false);
							} else {
								resumePlayback = 0;
							}
						}
					} else {
						// With autoPlay, the list comes from the musicQueue group named by the
						// current item's rootName, and autoPlay is passed on.
						activity.setNowPlayingList(activity.musicQueue.loadItems(nowPlayingItem.rootName, 0L, false, false), nowPlayingItem, activity.autoPlay, false);
					}
					if ((resumePlayback != 0 && (!stopRequested))) {
						try {
							// Acts only if the current track prepares. It seeks to the seek time the
							// service saved, or to the preference's when that is negative, and leaves
							// the track paused, as the service's widget restore does.
							if (activity.playerService.prepare()) {
								final SharedPreferences seekPrefs = activity.getPrefs();
								final int savedSeekTime = seekPrefs.getInt("CurrentPlaySeekTime", 0);
								final int position = activity.playerService.getSavedSeekTime();
								final int seekTime;
								// A service value of 12000 seeks to 12000; -1 falls back to the
								// stored CurrentPlaySeekTime, which defaults to 0.
								if (position >= 0) {
									seekTime = position;
								} else {
									seekTime = savedSeekTime;
								}
								activity.playerService.seekTo(seekTime);
								activity.playerService.pause();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				} else {
					// With no saved current item, a non-empty list is set with no current item,
					// and no seek follows.
					if (list.size() > 0) {
						activity.setNowPlayingList(list, null, false, false);
					}
				}
			}

			// this task is finished
			this.activity.restoreTask = null;
		}

		return null;
	}

	protected void onPostExecute(Void result) {
		// After a stop, the views stay as onPreExecute left them.
		if (!stopRequested) {
			final SharedPreferences prefs = this.activity.getPrefs();
			// Restores the saved queue group, then the list's scroll position and the top offset
			// of the first visible item.
			activity.musicQueue.setAdapter(prefs.getLong("MusicQueueCurrentGroupCId", 0L));
			activity.queueListView.setSelectionFromTop(prefs.getInt("MusicQueueViewPosition", 0), prefs.getInt("MusicQueueViewItemTop", 0));

			activity.loadingBar.setVisibility(View.GONE);
			activity.bottomBar.setEnabled(true);

			if (activity.findViewById(R.id.searchView1) != null) {
				activity.findViewById(R.id.searchView1).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.ivMusicFolder).setVisibility(activity.mIsShowShowNowPlayingButton ? View.VISIBLE : View.GONE);
			}
			activity.highlightCurrentItem(false);
			activity.updateNowPlayingView(false);
			activity.viewPager.setVisibility(View.VISIBLE);
		}
	}
}
