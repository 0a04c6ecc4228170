package com.pelreren.simlosslessplay;

/**
 * A MusicInfo carrying its database row id, which is set after the superclass constructor runs.
 */
public class SimPlayDbHelper$MusicInfoEx extends MusicInfo {
	public SimPlayDbHelper$MusicInfoEx(long rowId, String title, String path,
			String fileName, int codecType, int bits, String rootPath,
			long fileSize, int modifiedTime, String albumTitle,
			String artistName, String composerName, boolean local) {
		super(title, path, fileName, codecType, bits, rootPath, fileSize, modifiedTime,
				albumTitle, artistName, composerName, local);
		this.rowId = rowId;
	}

	public long rowId;
}
