/*
 * Compares track indexes with CueSheet.compareSerials; when they are equal it compares titles,
 * then artist names, with comparePaths, and finally file sizes. Artist names must be non-null when
 * titles match.
 */
package com.pelreren.simlosslessplay;

import java.util.Comparator;

class SongComparator implements Comparator<MusicInfo> {
	SongComparator(AlbumCategory group) {
	}

	public int compare(MusicInfo m1, MusicInfo m2) {
		Number t1 = m1.trackIndex == m2.trackIndex ? null : m1.trackIndex;
		Number t2 = m1.trackIndex == m2.trackIndex ? null : m2.trackIndex;
		if (m1.trackIndex == m2.trackIndex) {
			if (!m1.title.equals(m2.title))
				return MainActivityV2.comparePaths(m1.title, m2.title);
			if (!m1.artistName.equals(m2.artistName))
				return MainActivityV2.comparePaths(m1.artistName, m2.artistName);
			t1=m1.fileSize;
			t2=m2.fileSize;
		}
		return CueSheet.compareSerials(t1, t2);
	}
}
