/*
 * Plain tag holder passed between processes as a Parcelable, which AudiotagTagCreator rebuilds in
 * the order writeToParcel writes. isComplete lets a reader stop early once the fields its ScanMode
 * needs are filled. uniqueKey builds a sort key from the disc and track numbers.
 */
package com.pelreren.simlosslessplay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tags of one audio file. type picks the fields AudioDecoder.readTags fills; every field starts
 * empty and is filled only while still empty.
 */
public class AudiotagTag implements Parcelable {
	/**
	 * Raw Creator. It must read fields in the same order that writeToParcel writes them.
	 */
	public static final Parcelable.Creator CREATOR = new AudiotagTagCreator();
	public String title = "";
	public String artist = "";
	public String album = "";
	public String albumartist = "";
	public String composer = "";
	public String genre = "";
	public String comment = "";
	public String year = "";
	public String tracknumber = "";
	public String discnumber = "";
	public String lyrics = "";
	public String copyright = "";
	public String cuesheet = "";
	/**
	 * Must be set before isComplete or writeToParcel is called, because both dereference it.
	 */
	public ScanMode type;

	AudiotagTag() {
	}

	AudiotagTag(ScanMode type) {
		this.type = type;
	}

	/**
	 * True once every field type asks for is filled, so no further tag block need be read.
	 */
	public boolean isComplete() {
		switch (type) {
		case SEARCHMODE:
			return !artist.isEmpty() && !album.isEmpty();
		case ONLYCUESHEET:
			return !cuesheet.isEmpty();
		case ONLYLYRICS:
			return !lyrics.isEmpty();
		case ONLYCUESHEET_WITH_LYRICS:
			return !cuesheet.isEmpty() && !lyrics.isEmpty();
		// All other modes need these seven fields filled. ALL also needs year, genre, composer and
		// comment, and DEFAULT_WITH_LYRICS also needs lyrics.
		default:
			if (title.isEmpty() || artist.isEmpty() || album.isEmpty() || albumartist.isEmpty()
					|| cuesheet.isEmpty() || tracknumber.isEmpty() || discnumber.isEmpty())
				return false;
			if (type == ScanMode.ALL)
				return !year.isEmpty() && !genre.isEmpty() && !composer.isEmpty() && !comment.isEmpty();
			// Example: any mode other than ALL and DEFAULT_WITH_LYRICS that reaches this line
			// returns true.
			return type != ScanMode.DEFAULT_WITH_LYRICS || !lyrics.isEmpty();
		}
	}

	/**
	 * Disc and track number, zero-padded as in MusicInfo.uniqueKey, so string order matches
	 * numeric order. "3/12" counts as 3; a missing number counts as 0.
	 */
	public String uniqueKey() {
		// Example: disc "1" and track "7/12" give "0000000001,0000000007".
		return String.format("%010d,%010d", leadingNumber(discnumber), leadingNumber(tracknumber));
	}

	/**
	 * Reads digits from the start and stops at the first non-digit: "07" gives 7, while "" and
	 * "A1" give 0.
	 */
	private static int leadingNumber(String s) {
		int n = 0;
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++)
			n = n * 10 + (s.charAt(i) - '0');
		return n;
	}

	/**
	 * No file descriptors are written, so the result is 0.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as AudiotagTagCreator reads; cuesheet is not written.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(title);
		parcel.writeString(artist);
		parcel.writeString(album);
		parcel.writeString(albumartist);
		parcel.writeString(composer);
		parcel.writeString(genre);
		parcel.writeString(comment);
		parcel.writeString(year);
		parcel.writeString(tracknumber);
		parcel.writeString(discnumber);
		parcel.writeString(lyrics);
		parcel.writeString(copyright);
		// The mode is written as its ordinal, so reordering the ScanMode constants changes how a
		// written parcel decodes.
		parcel.writeInt(type.ordinal());
	}
}
