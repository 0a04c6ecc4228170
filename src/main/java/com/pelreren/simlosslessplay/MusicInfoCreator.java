/*
 * Turns a Parcel back into a MusicInfo by filling a new instance with fifteen values read one
 * after another, since a Parcel holds values by position only.
 */
package com.pelreren.simlosslessplay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the fields in the order MusicInfo.writeToParcel writes them.
 */
final class MusicInfoCreator implements Parcelable.Creator<MusicInfo> {
	@Override
	public MusicInfo createFromParcel(Parcel parcel) {
		MusicInfo info = new MusicInfo();
		info.title = parcel.readString();
		info.filePath = parcel.readString();
		info.directoryPath = parcel.readString();
		info.channelCount = parcel.readInt();
		info.bitsPerSample = parcel.readInt();
		info.rootName = parcel.readString();
		// fileSize is read as a long; a mismatched type here would shift every later read.
		info.fileSize = parcel.readLong();
		info.cueIndex = parcel.readInt();
		info.albumTitle = parcel.readString();
		info.artistName = parcel.readString();
		info.genre = parcel.readString();
		info.sortKey = parcel.readString();
		info.uniqueKey = parcel.readString();
		info.addedTime = parcel.readLong();
		info.modifiedTime = parcel.readLong();
		return info;
	}

	@Override
	public MusicInfo[] newArray(int size) {
		// The array's slots all start as null.
		return new MusicInfo[size];
	}
}
