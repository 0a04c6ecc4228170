/*
 * Rebuilds an AudiotagTag from a Parcel. It reads twelve strings into the tag's text fields and
 * then an int that selects the ScanMode type. newArray supplies the typed array that the
 * Parcelable framework asks for. A Parcel has no field names, so the writing side must write these
 * values in exactly this order.
 */
package com.pelreren.simlosslessplay;

import android.os.Parcel;
import android.os.Parcelable;

final class AudiotagTagCreator implements Parcelable.Creator {
    AudiotagTagCreator() {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Each readString consumes the next value in sequence, so inserting, removing or
        // reordering a line here shifts every later field.
        AudiotagTag audiotagTag = new AudiotagTag();
        audiotagTag.title = parcel.readString();
        audiotagTag.artist = parcel.readString();
        audiotagTag.album = parcel.readString();
        audiotagTag.albumartist = parcel.readString();
        audiotagTag.composer = parcel.readString();
        audiotagTag.genre = parcel.readString();
        audiotagTag.comment = parcel.readString();
        audiotagTag.year = parcel.readString();
        audiotagTag.tracknumber = parcel.readString();
        audiotagTag.discnumber = parcel.readString();
        audiotagTag.lyrics = parcel.readString();
        audiotagTag.copyright = parcel.readString();
        // The type travels as its ordinal, so reordering ScanMode changes the meaning of parcelled
        // data; an out-of-range value throws ArrayIndexOutOfBoundsException.
        audiotagTag.type = ScanMode.values()[parcel.readInt()];
        return audiotagTag;
    }

    @Override
    public Object[] newArray(int i) {
        // Returns an AudiotagTag[] rather than Object[], so arrays built by the framework can be
        // cast to the tag type.
        return new AudiotagTag[i];
    }
}
