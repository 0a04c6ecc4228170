/*
 * Searches in the background for entries whose title, artist or genre contains the activity's
 * query, across storage folders, saved queue groups and the player service's now-playing queue, in
 * an order set by the activity's current source. Matches are appended to results in runs, each
 * headed by a group entry, and every run is posted to the activity's handler as a
 * SearchResultTask. Loops poll the volatile cancelled flag; requestCancel sets it and then waits
 * for the task to finish.
 */
package com.pelreren.simlosslessplay;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

	class FileScanTask extends AsyncTask<String, MusicInfo, String> {
		final SearchableActivity activity;

		FileScanTask(SearchableActivity searchableActivity, ListItemClickTask playCtrlCallbacks) {
			activity = searchableActivity;
		}

		private volatile boolean cancelled = false;

		/**
		 * After setting the flag, get() blocks the caller until doInBackground returns; failures
		 * while waiting are only printed.
		 */
		public void requestCancel() {
			cancelled = true;
			try {
				get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Start and length of the slice of results last published; scanDepth is -1 before the
		 * first publish.
		 */
		private int scanDepth;
		private int resultDelta;
		AudioDecoder decoder = null;
		final ArrayList<MusicInfo> results = new ArrayList<MusicInfo>();

		@Override
		protected String doInBackground(String... params) {
			// Removed in onPostExecute, so this message is only delivered if searching takes over
			// two seconds.
			activity.handler2.sendEmptyMessageDelayed(
					257, 2000);
			decoder = null;
			scanDepth = -1;
			resultDelta = 0;
			MusicList musicList = activity.mainActivity.currentSource();
			FileListAdapter2 adapter = activity.mainActivity.currentAdapter();
			// A null or FolderAdapter source scans folders first; a BasicListAdapter or
			// GroupListAdapter scans playlists first; a MusicQueue source scans now playing first
			// only when its current group is NOWPLAYING_PLAYLIST; anything else scans nothing.
			if (musicList==null||musicList instanceof FolderAdapter) {
				scanFolderPaths();
				scanPlaylists();
				addNowPlaying();
			} 
			else if (adapter instanceof BasicListAdapter || adapter instanceof GroupListAdapter) {
				//搜索所有
				scanPlaylists();
				scanFolderPaths();
				addNowPlaying();
			} else if (musicList instanceof MusicQueue) {
				// 优先搜索当前播放列表
				if (((MusicQueue) musicList).getCurrentGroup().equals(
						"NOWPLAYING_PLAYLIST")) {
					addNowPlaying();
					scanFolderPaths();
					scanPlaylists();
				} else {
					scanPlaylists();
					scanFolderPaths();
					addNowPlaying();
				}
			}
			if (decoder != null)
				decoder.reset();
			activity.searchTask = null;
			return null;
		}
		/**
		 * Each queue group's rows are read from the database with tags loaded; a group with
		 * matches gets one header with the group's title and is published once.
		 */
		private void scanPlaylists(){
			activity.emptyString = (activity).getString(R.string.lvmusicqueuelist_tab_title);
			MusicQueue mq = activity.mainActivity.getQueueSource();
			List<String> groups = mq.getGroupNames();
			MusicInfoDao mi = new MusicInfoDao(activity, false, true);
			LinkedList<MusicInfo> googResults = new LinkedList<MusicInfo>();
			for (String group : groups) {
				if (cancelled)//取消搜索
					break;
				activity.emptyString = mq.getGroupTitle(group);
				googResults.clear();
				Cursor temp = mi.queryQueueGroup(group);
				// On cancel the cursor is still closed and the matches found so far are published.
				while (!cancelled && temp.moveToNext()) {
					MusicInfo m = mi.readMusicInfo(temp, true);
					loadTags(m);
					if (matchesFilter(m)) {
						googResults.add(m);
					}
				}
				temp.close();
				if (googResults.size() > 0) {
					results.add(new MusicInfo(mq.getGroupTitle(group),group,false));
					results.addAll(googResults);
					publishResults();
				}
			}
			mi.endSession(false);
		}
		@Override
		protected void onPostExecute(String result) {
			if (!cancelled)
				activity.progressBar.setVisibility(View.GONE);
			activity.pathView.setVisibility(View.GONE);
			activity.handler2
					.removeMessages(257);
		}
		/**
		 * Depth-first walk; emptyString shows the folder in progress. Any exception is printed and
		 * ends this folder, dropping its matches not yet flushed.
		 */
		private void scanDirectory(File folder) {
			try {
				activity.emptyString = folder.getPath();
				LinkedList<MusicInfo> googResults = new LinkedList<MusicInfo>();
				File[] files = folder.listFiles(MainActivityV2.audioFilter);
				if (files != null&&files.length>0) {
					Arrays.sort(files, MainActivityV2.reverseNameComparator);
					for (File f : files) {
						if (cancelled)
							break;
						if (f.isDirectory()) {
							if (f.getPath().startsWith(
									"/storage/emulated/0/Android/")
									|| f.getName().startsWith("."))
								continue;
							MusicInfo dummy = new MusicInfo(f.getName(),
									f.getPath(), true);
							if (matchesFilter(dummy)) {
								googResults.add(dummy);
							}
							// Flushing before recursing keeps this folder's matches under their
							// own header, apart from the subfolder's.
							flushGroup(googResults);
							scanDirectory(f);
						} else {
							if (MainActivityV2.isCueFile(f)) {
								MusicInfo dummy = new MusicInfo(f.getName(),
										f.getPath(), true);
								if (matchesFilter(dummy)) {
									googResults.add(dummy);
								}
								List<MusicInfo> m = MusicInfo
										.loadTracks(
												f,
												new CueEncoding[] { null },activity.mainActivity.getPrefs(),activity.mainActivity.getCuePrefs());
								// Ensures one header for the tracks' directory, placed before this
								// cue sheet's first matching track.
								boolean added = false;
								if (m != null && m.size() > 0)
									for (MusicInfo ms : m) {
										if (!matchesFilter(ms))
											continue;
										if (!added) {
											String folderName = new File(
													ms.directoryPath).getName();
											googResults.add(new MusicInfo(
													folderName,
													ms.directoryPath, false));
											added = true;
										}
										googResults.add(ms);
									}
							} else {
								MusicInfo music = new MusicInfo(f.getName(),
										f.getPath(), true);
								loadTags(music);
								if (matchesFilter(music)) {
									googResults.add(music);
								}
							}
						}
					}
				}
				if (!googResults.isEmpty()) {
					flushGroup(googResults);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The header's title and path are both the parent of the first pending entry's filePath:
		 * pending /music/a/x.flac gives header /music/a.
		 */
		private void flushGroup(LinkedList<MusicInfo> googResults) {
			if (googResults.size() > 0) {
				String folderName = new File(
						((MusicInfo) googResults.getFirst()).filePath)
						.getParent();
				results.add(new MusicInfo(folderName,
						folderName, false));
				results.addAll(googResults);
				publishResults();
				googResults.clear();
			}
		}

		/**
		 * Only the fields are lower-cased, with Locale.US; the query is used as is. Title must be
		 * non-null; a null artist or genre is skipped.
		 */
		private boolean matchesFilter(MusicInfo music) {
			if (music.title.toLowerCase(Locale.US).contains(activity.query)
					|| (music.artistName != null && music.artistName
							.toLowerCase(Locale.US).contains(activity.query))
					|| (music.genre != null && music.genre.toLowerCase(
							Locale.US).contains(activity.query)))
				return true;
			return false;
		}

		private void scanFolderPaths() {
			for (Map.Entry<String, StorageVolumeInfo> f : ((Map<String, StorageVolumeInfo>) activity.mainActivity
					.getStorageVolumes()).entrySet()) {
				if (f.getValue() == null)
					continue;
				if (cancelled)
					break;
				File folder = new File(f.getKey());
				scanDirectory(folder);
			}
		}
		/**
		 * Only file entries lacking artist or genre are opened; a failed open sets both to empty
		 * strings, so later calls skip the entry.
		 */
		private void loadTags(MusicInfo music) {
			if (!music.hasDirectoryPath()
					&& (music.artistName == null || music.genre == null)) {
				AudioDecoder open = AudioDecoder.openFile(music, new String[1],
						false);
				if (open != null) {
					AudiotagTag fileInfo = new AudiotagTag(ScanMode.SEARCHMODE);
					open.readTags(fileInfo);
					music.artistName = fileInfo.artist;
					// The album tag goes into genre, so the filter's genre test matches album
					// names.
					music.genre = fileInfo.album;
				} else {
					music.artistName = "";
					music.genre = "";
				}
				if (decoder != null)
					decoder.reset();
				decoder = open;
			}
		}
		/**
		 * Reads the service queue in chunks of up to 512. Each match's queue position goes to
		 * resultIndices; one header precedes the first matched chunk, and rangeStart/rangeEnd
		 * bound the now-playing matches in results.
		 */
		private void addNowPlaying() {
			activity.emptyString = activity
					.getString(R.string.NOWPLAYING_PLAYLIST);
			PlayerService m = SimPlayApp.getPlayerService();
			try {
				final int totalLength = m.getPlaylistSize();
				int chunksize = totalLength;
				boolean foldered = false;
				if (512 < chunksize)
					chunksize = 512;
				MusicInfo[] pipeLine = new MusicInfo[chunksize];
				int readed = 0;
				int offset;
				// position of each item in the now playing queue
				int index = 0;
				LinkedList<MusicInfo> googResults = new LinkedList<MusicInfo>();
				for (offset = 0; true; offset += readed) {
					readed = m.copyPlaylistRange(offset, pipeLine);
					for (int i = 0; !cancelled && i < readed; i++, index++) {
						MusicInfo music = pipeLine[i];
						loadTags(music);
						if (matchesFilter(music)) {
							googResults.add(music);
							activity.resultIndices.add(index);
						}
					}
					if (cancelled)
						break;
					// addRange
					if (googResults.size() > 0) {
						if (!foldered) {
							results.add(new MusicInfo(activity
									.getString(R.string.NOWPLAYING_PLAYLIST),
									"NOWPLAYING_PLAYLIST", false));
							activity.rangeStart = results.size();
							foldered = true;
						}
						results.addAll(googResults);
						activity.rangeEnd = results.size();
						publishResults();
						googResults.clear();
					}
					// A short read ends the loop: a 1200-entry queue reads 512, 512, then 176 and
					// stops.
					if (readed != 512 || cancelled)
						break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Posts the slice added since the last publish: 3 results first give (0, 3); growing to 7
		 * then gives (3, 4).
		 */
		private void publishResults() {
			scanDepth = scanDepth == -1 ? 0 : scanDepth + resultDelta;
			resultDelta = results.size() - scanDepth;
			activity.handler2.post(new SearchResultTask(this, scanDepth, resultDelta));
		}
		@Override
		protected void onPreExecute() {
			if (!cancelled)
				activity.progressBar.setVisibility(View.VISIBLE);
		}
	};
