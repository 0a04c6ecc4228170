/*
 * Writes cue tracks, a now-playing item and saved folders through MusicInfoDao and SaveFolderDb on
 * the app's context. It then reads them back with the static loaders or with a new instance. Every
 * writing instance is ended with endSession(false) before anything is read back. Records are
 * compared field by field through fields, with isSameTrack as a further check.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds one track of Album.flac cut by Album.cue from start to end, with -1 as the end of the
	 * last track. rootName is the queue group that loadQueueGroup reads, and the title is copied
	 * into albumTitle so the tracks differ in more than their range.
	 */
	private static MusicInfo cueTrack(String title, int start, int end) {
		MusicInfo info = new MusicInfo(title, "/music/Album.flac", "/music/Album.cue", start, end, true);
		info.rootName = "Favourites";
		info.albumTitle = title;
		info.artistName = "Cue Artist";
		info.genre = "Cue Album";
		return info;
	}

	/**
	 * List equality compares member by member, so one assert reports any field that came back
	 * wrong. fileSize is not among them, so it is checked on its own.
	 */
	private static List<Object> fields(MusicInfo info) {
		return Arrays.asList(info.title, info.filePath, info.directoryPath, info.channelCount, info.bitsPerSample,
				info.rootName, info.albumTitle, info.artistName, info.genre);
	}

	@Test
	public void queueStoresCueTracksAndReadsThemBackInOrder() {
		MusicInfoDao dao = new MusicInfoDao(context, true, true);
		dao.addToQueue(cueTrack("One", 0, 60000));
		dao.addToQueue(cueTrack("Two", 60000, -1));
		dao.endSession(false);

		List<MusicInfo> queue = MusicInfoDao.loadQueueGroup(context, "Favourites");
		assertEquals(2, queue.size());
		// The second track comes back at index 1, so the queue keeps the order in which tracks
		// were added.
		assertEquals(fields(cueTrack("Two", 60000, -1)), fields(queue.get(1)));
		assertTrue(queue.get(1).isSameTrack(cueTrack("Two", 60000, -1)));
		assertEquals(2, MusicInfoDao.countMusicQueueGroup(context, "Favourites"));
	}

	@Test
	public void nowPlayingItemIsKeptOnceAndReplaced() {
		MusicInfo first = cueTrack("One", 0, 60000);
		first.fileSize = 7;
		MusicInfo second = cueTrack("Two", 60000, -1);
		second.fileSize = 8;
		// A new DAO is used for each item and ended before the next, so the loader must return the
		// second save, not the first.
		for (MusicInfo info : Arrays.asList(first, second)) {
			MusicInfoDao dao = new MusicInfoDao(context, true, true);
			dao.saveNowPlayingItem(info);
			dao.endSession(false);
		}

		MusicInfo item = MusicInfoDao.loadNowPlayingItem(context);
		assertEquals(fields(second), fields(item));
		// fileSize lies outside fields, and the value 8 shows that the record read is the second
		// one.
		assertEquals(8, item.fileSize);
		MusicInfoDao.clearNowPlayingItem(context);
		assertEquals(null, MusicInfoDao.loadNowPlayingItem(context));
	}

	@Test
	public void savedFoldersAreStoredAndCleared() {
		SaveFolderDb db = new SaveFolderDb(context, true, true);
		db.add("/music/Album");
		db.add("/music/Other");
		db.endSession(false);
		// A new instance reads the folders back in the order they were added.
		SaveFolderDb read = new SaveFolderDb(context, false, false);
		assertEquals(Arrays.asList("/music/Album", "/music/Other"), read.getAll());
		read.endSession(false);

		SaveFolderDb clear = new SaveFolderDb(context, true, true);
		clear.clear();
		clear.endSession(false);
		SaveFolderDb after = new SaveFolderDb(context, false, false);
		assertTrue(after.getAll().isEmpty());
		after.endSession(false);
	}
}
