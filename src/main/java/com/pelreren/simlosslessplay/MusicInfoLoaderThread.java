/*
 * Background loader that fills in the display fields of each row in an adapter's track list, using
 * a rule chosen by adapter type. Group rows get artist summaries and track or album counts from
 * the music database, and queue rows get song counts. Folders get child counts, and audio files
 * get duration and tags from a decoder or from their cue sheet. Constructing a loader cancels and
 * joins the adapter's previous one and registers the new loader in its place. While running it
 * posts throttled progress notices, and unless cancelled it posts a finished notice, both on the
 * activity's handler.
 */
package com.pelreren.simlosslessplay;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MusicInfoLoaderThread extends Thread {

	/**
	 * joinPrevious must run before owner.loader is overwritten, because it reads that field. It
	 * blocks the caller until the old loop sees its cancel flag.
	 */
	public MusicInfoLoaderThread(FileListAdapter2 fileListAdapter2) {
		super();
		owner = fileListAdapter2;
		joinPrevious();
		setPriority(Thread.MIN_PRIORITY);
		owner.loader = this;
	}



	public void cancel() {
		cancelled = true;
	}

	/**
	 * Does nothing when there is no earlier loader or it has terminated. An interrupt while
	 * joining is only printed.
	 */
	public void joinPrevious() {
		if (owner.loader!=null && owner.loader.getState()!=Thread.State.TERMINATED) {
			owner.loader.cancel();
			try {
				owner.loader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Volatile so that the run loop, which checks it once per row, sees a cancel made from another
	 * thread.
	 */
	private volatile boolean cancelled = false;
	final FileListAdapter2 owner;
	@Override
	public void run() {
		AudioDecoder decoder = null;
		// Cue-sheet tracks keyed by title for each directory, so each sheet is parsed at most once
		// per run.
		Map<String, Map<String, MusicInfo>> directoryFileMap = new HashMap();
		String[] sampleRate = {null};
		long lastTime = SystemClock.uptimeMillis();
		Iterator<MusicInfo> i=owner.tracks.iterator();
		while (i.hasNext()){
			MusicInfo file = i.next();
			File f;
			if (cancelled) {
				break;
			}
			// Group rows that already have a genre are finished. Rows without a category or
			// metadata are skipped.
			if (owner instanceof GroupListAdapter) {
				if (file.genre!=null) {
					continue;
				}
				if (owner.activity.musicQueue.category==null || file.metadata==null) {
					continue;
				}
				String descText = "";
				if (owner.activity.musicQueue.category.getCurrentNode() instanceof AlbumCategory){
					int trackCount = 0;
					AlbumNode item = (AlbumNode)file.metadata;
					if (item != null) {
						Set<String> uniqueNames = new LinkedHashSet();
						// With no tracks in memory, reads at most three joined rows for this album
						// from the database and decodes them to collect artist names.
						if (item.items.isEmpty()) {
							MusicInfoDao helper = new MusicInfoDao(item.owner.context,false,false);
							Cursor c = helper.database.rawQuery("select * from musiccatxinfo, musicinfo where mci_group=? and mci_mcid=? and mi_serial = mci_miid limit 3", new String[]{item.owner.group, String.valueOf(item.id)});
							AudioDecoder [] pDecoder = {null}; 
							while (c.moveToNext()) {
								MusicInfo musicInfo = helper.readMusicInfo(c,false);
								MainActivityV2.readMusicInfo(musicInfo, pDecoder);
								if (!TextUtils.isEmpty(musicInfo.artistName)) {
									uniqueNames.add(musicInfo.artistName);
								}
							}
							// One decoder slot is shared across those reads and reset once at the
							// end.
							if (pDecoder[0]!=null) {
								pDecoder[0].reset();
							}
							c.close();
							helper.endSession(false);
						}
						else {
							for (MusicInfo item1:item.items) {
								if (!TextUtils.isEmpty(item1.artistName)) {
									uniqueNames.add(item1.artistName);
								}
							}
							// The first three tracks are decoded only when no in-memory track
							// names an artist.
							if (uniqueNames.isEmpty()) {
								AudioDecoder [] pDecoder = {null};
								for (int index = 0; index < item.items.size() && index < 3; index++) {
									MusicInfo musicInfo = item.items.get(index);
									MainActivityV2.readMusicInfo(musicInfo, pDecoder);
									if (!TextUtils.isEmpty(musicInfo.artistName)) {
										uniqueNames.add(musicInfo.artistName);
									}
								}
								if (pDecoder[0]!=null) {
									pDecoder[0].reset();
								}
							}
						}
						// Names join in first-seen order with slashes. For example, artists A, B
						// and A again give "A/B".
						for (String name:uniqueNames) {
							if (!descText.isEmpty()) {
								descText = descText + "/";
							}
							descText = descText + name;
						}
						// The track count comes from a count query when nothing is in memory,
						// otherwise from the list size. Each acquire here is matched by a release.
						if (item.items.isEmpty()) {
							SQLiteDatabase db1 = MusicDbHelper.acquire(item.owner.context).getReadableDatabase();
							Cursor c = db1.rawQuery("select count(*) from musiccatxinfo where mci_group=? and mci_mcid=?", new String[]{item.owner.group, String.valueOf(item.id)});
							
							if (c.moveToNext()) {
								trackCount = c.getInt(0);
							}
							
							c.close();
							MusicDbHelper.release();
						}
						else {
							trackCount = item.items.size();
						}
					}
					file.artistName = descText;
					file.genre = trackCount+owner.activity.getString(R.string.label_song);
				}
				else if (owner.activity.musicQueue.category.getCurrentNode() instanceof ArtistCategory){
					// The album count is the size of the artist's album map. The song count joins
					// the artist's category to its link rows.
					int albumCount = 0;
					int songCount = 0;
					ArtistNode item = (ArtistNode)file.metadata;
					if (item != null) {
						albumCount = item.albumsByKey.size();
						SQLiteDatabase db1 = MusicDbHelper.acquire(item.cueSheet.context).getReadableDatabase();
						Cursor c = db1.rawQuery("select count(*) from musiccategory, musiccatxinfo where mc_group=? and mc_serial=? and mci_group=mc_group and mci_mcid=mc_serial", new String[]{item.cueSheet.group, String.valueOf(item.entry.id)});
						if (c.moveToNext()) {
							songCount = c.getInt(0);
						}
						c.close();
						MusicDbHelper.release();
					}
					file.artistName = albumCount+owner.activity.getString(R.string.label_album);
					file.genre = songCount+owner.activity.getString(R.string.label_song);
				}
				else {
					// Other category nodes refresh their own labels. This row's genre stays null,
					// so the row is handled again on the next run.
					if (owner.activity.musicQueue.category.getCurrentNode() instanceof SpecialCategoryNode){
						((SpecialCategoryNode)owner.activity.musicQueue.category.getCurrentNode()).refreshLabels();
					}
				}
			}
			else if (owner instanceof MusicQueueAdapter) {
				// Queue rows are filled once. The now-playing entry asks the player service for
				// its size, and other entries count their stored group.
				if (file.artistName==null) {
					int songCount = 0;
					if (file.filePath.equals("NOWPLAYING_PLAYLIST")){
						// Without a bound service, or when the call fails, the count stays 0.
						if (owner.activity.playerService!=null) {
							try {
								songCount = owner.activity.playerService.getPlaylistSize();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
					else {
						songCount = MusicInfoDao.countMusicQueueGroup(owner.activity.musicQueue.activity, file.filePath);
					}
					file.artistName = songCount+owner.activity.getString(R.string.prompt_msg_files);
				}
			}
			else {
				f = new File(file.filePath);
				if (f.isDirectory()) {
					if (f.canRead()) {
						// Counts the direct children that pass lyricFilter, splitting files from
						// folders.
						if (file.artistName==null || file.genre==null) {
		
							File[] listFiles = f.listFiles(MainActivityV2.lyricFilter);
							int filesCount = 0; 
							int dirsCount = 0;
							if (listFiles!=null && listFiles.length>0 ) {
								for (File lf:listFiles) {
									if (lf.isFile()) {
										filesCount++;
									}
									else if (lf.isDirectory()) {
										dirsCount++;
									}
								}
							}
							// At the root of the flat folder view the row shows its full path
							// instead of a folder count.
							if (owner.tracks==owner.activity.folderBrowser2 && MainActivityV2.viewMode==FolderViewMode.Flat && owner.activity.folderBrowser2.getCurrentPath().isEmpty()) {
								file.artistName = f.getPath();
							}
							else {
								file.artistName = dirsCount+owner.activity.getString(R.string.prompt_msg_folders);
							}
							file.genre = filesCount + owner.activity.getString(R.string.prompt_msg_files);
						}
					}
				}
				else if (MainActivityV2.isAudioFile(f)){
					// An audio row is loaded when any of these fields is unset. A cueIndex of -1
					// counts as unset, and after loading cueIndex holds the duration.
					if (file.cueIndex==-1 || file.albumTitle==null || file.artistName==null || file.genre==null || file.sortKey==null || file.uniqueKey==null) {
						long tm=0;
						AudioDecoder newDecoder = null;
						// Standalone files open a decoder for duration and tags. A failed open
						// fills empty strings and 0, so the row is not retried.
						if (!file.hasDirectoryPath()) {
							newDecoder = AudioDecoder.openFile(file, sampleRate, false);
							if (newDecoder!=null) {
								file.cueIndex = newDecoder.getDuration();
								newDecoder.loadTags(file);
							}
							else {
								file.albumTitle = "";
								file.artistName = "";
								file.genre = "";
								file.sortKey = "";
								file.uniqueKey = "";
								file.cueIndex = 0;
								
							}
							// Once a new decoder is opened, the previous one is reset, and the
							// newest becomes decoder.
							if (decoder!=null) {
								decoder.reset();
							}
						}
						else{
							// Tracks from a cue sheet copy only their missing fields from the
							// sheet entry with the same title.
							if (file.albumTitle==null || file.artistName==null || file.genre==null || file.uniqueKey==null) {
								if (!directoryFileMap.containsKey(file.directoryPath)) {
									CueEncoding[] encoding = {null};
									List trackList = MusicInfo.loadTracks(new File(file.directoryPath), encoding, owner.activity.getPrefs(), owner.activity.getCuePrefs());
									String directoryPath = file.directoryPath;
									Map<String, MusicInfo> nameTrackMap = new HashMap();
									if (trackList!=null) {
										Iterator<MusicInfo> trackIte = trackList.iterator();
										while (trackIte.hasNext()) {
											MusicInfo track = trackIte.next();
											nameTrackMap.put(track.title, track);
										}
									}
									directoryFileMap.put(directoryPath, nameTrackMap);
								}
								Map<String, MusicInfo> trackMap = directoryFileMap.get(file.directoryPath);
								if (trackMap.containsKey(file.title)) {
									MusicInfo listItem = trackMap.get(file.title);
									if (file.albumTitle==null) {
										file.albumTitle = listItem.albumTitle;
									}
									if (file.artistName==null){
										file.artistName = listItem.artistName;
									}
									if (file.genre==null) {
										file.genre = listItem.genre;
									}
									if (file.uniqueKey==null) {
										file.uniqueKey = listItem.uniqueKey;
									}
								}
							}
							// When bitsPerSample is -1, the duration comes from opening the file.
							// Otherwise it is (bitsPerSample - channelCount) / 1000; for example,
							// 185000 and 5000 give 180, and the result is 0 when bitsPerSample is
							// not larger.
							if (file.bitsPerSample==-1) {
								AudioDecoder pDecoder = newDecoder = AudioDecoder.openFile(file, sampleRate, false);
								if (pDecoder!=null) {
									file.cueIndex = pDecoder.getDuration();
								}
								else {
									file.cueIndex = 0;
								}
								if (decoder!=null) {
									decoder.reset();
								}
							}
							else {
								file.cueIndex = file.bitsPerSample >file.channelCount ? (file.bitsPerSample -file.channelCount)/1000:0;
								newDecoder = decoder;
							}
						}
						// Refresh the list at most every 500 ms while loading.
						tm = SystemClock.uptimeMillis();
						if (tm - lastTime >= 500) {
							owner.activity.handler.post(new LoaderProgressNotifyRunnable(this));
							lastTime = tm;
						}
						decoder = newDecoder;
					}
				}
				else {
					// Rows that are neither folders nor audio files get empty strings so that they
					// do not stay unset.
					if (file.albumTitle==null) {
						file.albumTitle = "";
					}
					if (file.artistName==null) {
						file.artistName = "";
					}
					if (file.genre==null) {
						file.genre = "";
					}
					if (file.sortKey==null) {
						file.sortKey = "";
					}
					if (file.uniqueKey==null) {
						file.uniqueKey = "";
					}
				}
			}	
		}
		if (decoder!=null) {
			decoder.reset();
		}
		// A cancelled run posts no finished notification.
		if (!cancelled) {
			owner.activity.handler.post(new LoaderFinishedNotifyRunnable(this));
		}
	}
}
