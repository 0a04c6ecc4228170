/*
 * Describes one playable track, either a plain file or an entry of a cue sheet, and moves it
 * between components as a Parcel, as a backslash-separated string or as a field-by-field copy.
 * loadTracks() and readTracks() turn a parsed cue sheet into a list of these records and report
 * its text encoding. loadCover() first looks in the static bitmap caches, then starts at most one
 * AlbumArtLoader at a time and keeps it in coverLoadTask; it and cancelCoverLoad() are
 * synchronized on the instance. isSameTrack() and matchesTrack() decide whether two records name
 * the same track.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class MusicInfo implements Parcelable {

    public static final char SEPARATOR[] = new char[] {
        '\\'
    };
    public static final Parcelable.Creator<MusicInfo> CREATOR = new MusicInfoCreator();
    private AlbumArtLoader coverLoadTask;
    /**
     * Cache key remembered after the first cache hit, so later lookups skip rebuilding it.
     */
    String coverCacheKey;
    /**
     * Once set, loadCover() returns null at once unless a reload is forced.
     */
    boolean coverLoadFailed;
    public int bitsPerSample;
    public int channelCount;
    public String directoryPath = null;
    public String rootName = "";
    public long modifiedTime;
    public int cueIndex = -1;
    public String filePath;
    public long fileSize = -1L;
    public boolean hasCoverArt;
    public boolean isLocal;
    public CueTrack metadata;
    public int sampleRate;
    public String title;
    public String uniqueKey = null;
    public int trackIndex;
    public long addedTime = -1L;

    public String genre = null;
    public String artistName = null;
    public String albumTitle = null;
    public String sortKey = null;

    MusicInfo()
    {
    }

    MusicInfo(String s, String s1, String s2, int i, int j, String s3, long l,
            int k, String s4, String s5, String s6, boolean flag)
    {
        title = s;
        filePath = s1;
        directoryPath = s2;
        channelCount = i;
        bitsPerSample = j;
        rootName = s3;
        fileSize = l;
        cueIndex = k;
        albumTitle = s4;
        artistName = s5;
        genre = s6;
        isLocal = flag;
    }

    MusicInfo(String s, String s1, String s2, int i, int j, boolean flag)
    {
        title = s;
        filePath = s1;
        directoryPath = s2;
        channelCount = i;
        bitsPerSample = j;
        isLocal = flag;
    }

    MusicInfo(String s, String s1, boolean flag)
    {
        title = s;
        filePath = s1;
        isLocal = flag;
    }

    public static MusicInfo fromEncodedString(String s, boolean flag) {
        // Fields are read by position: root, title, path, directory, channels, bits, cue index,
        // album, artist and genre. Missing trailing fields keep their defaults, extra fields are
        // ignored, and a non-numeric value in fields 4 to 6 throws NumberFormatException. For
        // example, root\Song\/a/b.flac sets only rootName, title and filePath.
        String as[] = s.split("\\\\");
        MusicInfo item = new MusicInfo();
        for (int i = 0; i < as.length; i++) {
            switch (i) {
                case 0:
                    item.rootName = as[i];
                    break;

                case 1:
                    item.title = as[i];
                    break;

                case 2:
                    item.filePath = as[i];
                    break;

                case 3:
                    // Empty directory, album, artist and genre fields become null, which
                    // hasDirectoryPath() and callers treat as absent.
                    item.directoryPath = as[i].equals("") ? null
                            : as[i];
                    break;

                case 4:
                    item.channelCount = Integer.parseInt(as[i]);
                    break;

                case 5:
                    item.bitsPerSample = Integer.parseInt(as[i]);
                    break;

                case 6:
                    item.cueIndex = Integer.parseInt(as[i]);
                    break;

                case 7:
                    item.albumTitle = as[i].equals("") ? null
                            : as[i];
                    break;

                case 8:
                    item.artistName = as[i].equals("") ? null
                            : as[i];
                    break;

                case 9:
                    item.genre = as[i].equals("") ? null
                            : as[i];
                    break;
            }
        }

        item.isLocal = flag;
        return item;
    }

    private static List readTracks(CueSheetReader reader,
            CueEncoding aencoding[]) {
        LinkedList linkedlist = null;
        if (reader.parse()) {
            int i = 0;
            CueFile albumgroup;
            for (Iterator iterator = reader.getFiles().iterator(); iterator
                    .hasNext(); ) {
                albumgroup = (CueFile) iterator.next();
                TrackEntry trackentry;
                for (Iterator iterator1 = albumgroup.items.iterator(); iterator1
                        .hasNext(); ) {
                    trackentry = (TrackEntry) iterator1.next();
                    // The album group's name goes into filePath and the cue sheet's path into
                    // directoryPath.
                    MusicInfo item = new MusicInfo(trackentry.title,
                            albumgroup.name,
                            reader.getPath(),
                            trackentry.startMs,
                            trackentry.endMs, true);
                    item.albumTitle = trackentry.title;
                    item.artistName = trackentry.performer;
                    if (item.artistName.isEmpty()) {
                        item.artistName = reader.getCueSheet().performer;
                    }
                    item.genre = reader.getCueSheet().title;
                    i++;
                    // The counter runs across every file of the sheet. For example, the third
                    // track gets 0000000000,0000000003.
                    item.uniqueKey = String.format("%010d,%010d", new Object[] {
                            Integer.valueOf(0), Integer.valueOf(i)
                    });
                    item.sortKey = "";
                    if (linkedlist == null) {
                        linkedlist = new LinkedList();
                    }
                    linkedlist.add(item);
                }

            }

        }
        // The encoding is written even when parsing fails, falling back to UTF8 when the reader
        // reports none; callers pass an array of at least one element.
        aencoding[0] = reader.getEncoding();
        if (aencoding[0] == null) {
            aencoding[0] = CueEncoding.UTF8;
        }
        // Null, not an empty list, when parsing fails or the sheet holds no tracks.
        return linkedlist;
    }

    public static List loadTracks(File file, CueEncoding aencoding[], SharedPreferences sharedpreferences, SharedPreferences sharedpreferences1) {
        try {
            CueSheetReader reader = new CueSheetReader(file, sharedpreferences, sharedpreferences1);
            // Only reader construction is inside the try; IOException there yields null.
            return readTracks(reader, aencoding);
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static List loadTracks(String s, String s1,
            CueEncoding aencoding[], SharedPreferences sharedpreferences,
            SharedPreferences sharedpreferences1) {
        CueSheetReader reader;
        try {
            reader = new CueSheetReader(s, s1, sharedpreferences,
                    sharedpreferences1);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            return null;
        }
        return readTracks(reader, aencoding);
    }

    public synchronized Bitmap loadCover(Context context, ImageView imageview, float f, float f1, boolean islarg, boolean flag, boolean flag1, boolean flag2, Executor executor, AlbumArtCallback loader_callback)
    {
        Bitmap bitmap = null;
        // flag2 forces a reload: the cache lookup is skipped and any running task is cancelled.
        if(!flag2)
        {
            if(coverLoadFailed)
                return null;
            String s;
            if(coverCacheKey != null)
                s = coverCacheKey;
            else
                s = AlbumArtLoader.buildCacheKey(filePath, f, f1);
            if(s != null)
            {
                // a cache entry is either the bitmap itself or the key of another cached bitmap
                Object cacheentry = AlbumArtLoader.coverCache.get(s);
                // A cache entry is either the bitmap itself or a String key into bitmapCache.
                if(cacheentry != null)
                {
                    if(cacheentry instanceof String)
                        bitmap = (Bitmap)AlbumArtLoader.bitmapCache.get(cacheentry);
                    else
                        bitmap = (Bitmap)cacheentry;
                } else
                {
                    bitmap = null;
                }
                if(bitmap != null && coverCacheKey == null)
                    coverCacheKey = s;
            } else
            {
                bitmap = null;
            }
        }
        String message = "getImage " + filePath + " " + coverCacheKey + " " + bitmap;
        if(bitmap != null)
            return bitmap;
        // Without a forced reload, a task that is still running and not cancelled is left alone,
        // so at most one load runs per record.
        if(!flag2 && coverLoadTask != null && coverLoadTask.getStatus() != AsyncTask.Status.FINISHED && !coverLoadTask.isCancelled())
        {
            return null;
        } else
        {
            if(flag2 && coverLoadTask != null)
                coverLoadTask.cancel();
            // The result does not come back from this call; it arrives later through
            // BitmapLoadCallback, which gets the caller's callback, so the method returns null
            // here.
            coverLoadTask = new AlbumArtLoader(context, imageview, f, f1, islarg, this, flag, executor, new BitmapLoadCallback(this, loader_callback, flag1, f, f1));
            return null;
        }
    }

    public synchronized void cancelCoverLoad()
    {
        if(coverLoadTask != null)
            coverLoadTask.cancel();
    }

    public boolean isSameTrack(MusicInfo item) {
        boolean flag;
        // Two records match on title and filePath when both have a directory path or both lack
        // one; when they have one, directoryPath and channelCount must also be equal.
        if (title.equals(item.title)
                && hasDirectoryPath() == item.hasDirectoryPath()
                && filePath.equals(item.filePath)) {
            flag = hasDirectoryPath()
                    && (!directoryPath.equals(item.directoryPath) || channelCount != item.channelCount) ? false
                    : true;
        } else {
            flag = false;
        }
        return flag;
    }

    public boolean matchesTrack(MusicInfo item, boolean flag) {
        boolean flag1 = true;
        // With flag false this is just isSameTrack(); with flag true, rootName and fileSize must
        // also match.
        if (!flag || rootName.equals(item.rootName)
                && fileSize == item.fileSize) {
            flag1 = isSameTrack(item);
        } else {
            flag1 = false;
        }
        return flag1;
    }

    public String getFolderPath() {
        String s;
        // Falls back to the parent of filePath, and to an empty string when that file does not
        // exist.
        if (hasDirectoryPath()) {
            s = directoryPath;
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                s = file.getParent();
            } else {
                s = "";
            }
        }
        return s;
    }

    public boolean hasDirectoryPath() {
        boolean flag;
        if (directoryPath != null && !directoryPath.equals("")) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public int describeContents() {
        return 0;
    }

    public MusicInfo clone() {
        // Cover-loading state, addedTime, metadata, trackIndex, sampleRate and hasCoverArt are not
        // copied, so the copy starts with their defaults.
        MusicInfo item = new MusicInfo();
        item.title = title;
        item.filePath = filePath;
        item.directoryPath = directoryPath;
        item.channelCount = channelCount;
        item.bitsPerSample = bitsPerSample;
        item.rootName = rootName;
        item.fileSize = fileSize;
        item.cueIndex = cueIndex;
        item.albumTitle = albumTitle;
        item.artistName = artistName;
        item.genre = genre;
        item.sortKey = sortKey;
        item.uniqueKey = uniqueKey;
        item.modifiedTime = modifiedTime;
        item.isLocal = isLocal;
        return item;
    }

    public boolean isDirectoryPath() {
        boolean flag = false;
        // True only for a record without a directory path whose filePath names an existing
        // directory.
        if (!hasDirectoryPath()) {
            File file = new File(filePath);
            if (file.exists() && file.isDirectory()) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isRegularFile() {
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        // The write order is the parcel format; whatever reads it back must read the same fields
        // in this order. isLocal and metadata are not written.
        parcel.writeString(title);
        parcel.writeString(filePath);
        parcel.writeString(directoryPath);
        parcel.writeInt(channelCount);
        parcel.writeInt(bitsPerSample);
        parcel.writeString(rootName);
        parcel.writeLong(fileSize);
        parcel.writeInt(cueIndex);
        parcel.writeString(albumTitle);
        parcel.writeString(artistName);
        parcel.writeString(genre);
        parcel.writeString(sortKey);
        parcel.writeString(uniqueKey);
        parcel.writeLong(addedTime);
        parcel.writeLong(modifiedTime);
    }
}
