/*
 * Wraps a native audio decoding library: the static block loads it, and openFile maps a file's
 * suffix to a decoder name (or probes several for names without a dot), loads and parses it, and
 * falls back to alac or wave when the first choice fails. A returned object keeps the native
 * handle, the File, the chosen codec name and the duration. seekTo, readTags and getPicture rely
 * on file and codec, which openFile sets. Tag and cover-art lookups chain the decoder's own
 * metadata with separate APE and ID3 readers, each filling only what earlier sources left empty.
 * Static helpers classify paths by suffix, by a cached download directory and by image names.
 */
package com.pelreren.simlosslessplay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class AudioDecoder {
    static {
        // Runs once at class initialization; every native method below depends on it, and a
        // missing library makes this load throw UnsatisfiedLinkError.
        System.loadLibrary("simplay-native-main");
    }

    /**
     * The native decoder's handle: load() writes it and release() zeroes it natively, and copyFrom
     * copies it. Non-zero means a decoder is loaded.
     */
    private long startOffset = 0;

    /**
     * The file last passed to parseFile; seekTo names it in errors, and the tag and picture
     * readers reopen it by path.
     */
    private File file = null;
    /**
     * Decoder library name in use: a value from codecTable or the probe list, or "alac" or "wave"
     * set by the fallbacks. It is null until openFile picks one and goes back to null when the
     * first parse fails. readTags and getPicture call equals on it, so they need a non-null value.
     */
    private String codec = null;
    /**
     * Length in seconds from totalseconds(), set only after a successful open; reset() puts it
     * back to 0.
     */
    private int duration = 0;

    /**
     * Returns a ready decoder or null and reports through outStrError[0], so the array must have
     * at least one slot; on success that slot holds the empty string left by the last parse. The
     * path is suffix lookup, load, then parse; if parsing fails, a second decoder is tried for
     * .m4a/.mp4 under faad (alac) and for .wav under dts (wave). A name with no dot is instead
     * probed with faad, mpg123 and wma in that order, and the first that parses is kept.
     */
    public static AudioDecoder openFile(MusicInfo musicinfo, String[] outStrError, boolean wait) {
        boolean bOpenOk = false;
        AudioDecoder audioDecoder = new AudioDecoder();
        audioDecoder.codec = null;
        audioDecoder.duration = 0;
        File targetFile = new File(musicinfo.filePath);
        if (targetFile.exists() && targetFile.isFile()) {
            String filenameLower = targetFile.getName().toLowerCase(Locale.US);
            // The whole lower-cased file name is matched by suffix, e.g. "song.flac" gives "flac"
            // and "readme.txt" gives null.
            String decoder = codecForExtension(filenameLower);
            if (decoder != null) {
                audioDecoder.load(decoder);
                audioDecoder.codec = decoder;
            } else {
                // A name with a dot but an unknown suffix gets no probing, so codec stays null and
                // the unsupported-type message follows.
                if (filenameLower.indexOf('.') < 0) {
                    String[] decoderProbeOrder = {"faad", "mpg123", "wma"};
                    for (String probe : decoderProbeOrder) {
                        audioDecoder.load(probe);
                        outStrError[0] = audioDecoder.parseFile(musicinfo, wait);
                        // parseMusicData signals success with an empty string; any other text is
                        // the error.
                        if (outStrError[0].equals("")) {
                            audioDecoder.codec = probe;
                            // already parsed successfully while probing
                            bOpenOk = true;
                            break;
                        }
                        // A failed probe is released before the next load; if all three fail,
                        // codec stays null.
                        audioDecoder.release();
                    }
                }
            }
            // codec is only null here when the suffix was unknown or every probe failed; this
            // message replaces any probe error.
            if (audioDecoder.codec == null) {
                outStrError[0] = targetFile.getName() + ": Этот тип файла не поддерживается!";
            } else if (!bOpenOk) {
                // Suffix path: the decoder was loaded above but not yet parsed, since bOpenOk is
                // still false.
                outStrError[0] = audioDecoder.parseFile(musicinfo, wait);
                if (!outStrError[0].equals("")) {
                    audioDecoder.codec = null;
                    audioDecoder.release();
                    // Only faad for .m4a/.mp4 and dts for .wav get a second decoder; any other
                    // parse failure returns null with the first error.
                    if (decoder.equals("faad") && (filenameLower.endsWith(".m4a") || filenameLower.endsWith(".mp4"))) {
                        // The text before the first ')' in the faad error decides whether alac is
                        // tried.
                        int indRightBracket = outStrError[0].indexOf(')');
                        String strError1 = outStrError[0].substring(0, indRightBracket);
                        String strError2 = "AudioDecoder alac strError1 " + strError1;
                        // Worked case: an error beginning "-5)" gives "-5" and alac is tried; one
                        // beginning "-2)" gives "-2", so the faad error is returned unchanged.
                        if ((strError1 != null) && !strError1.equals("-2")) {
                            audioDecoder.load("alac");
                            outStrError[0] = audioDecoder.parseFile(musicinfo, wait);
                            if (!outStrError[0].equals("")) {
                                audioDecoder.release();
                            } else {
                                audioDecoder.codec = "alac";
                                bOpenOk = true;
                            }
                        }
                    } else {
                        // codecTable maps .wav to dts first; when dts cannot parse the file, the
                        // wave decoder gets a second attempt.
                        if ((decoder.equals("dts") && filenameLower.endsWith(".wav"))) {
                            audioDecoder.load("wave");
                            outStrError[0] = audioDecoder.parseFile(musicinfo, wait);
                            if (!outStrError[0].equals("")) {
                                audioDecoder.release();
                            } else {
                                audioDecoder.codec = "wave";
                                bOpenOk = true;
                            }
                        }
                    }
                } else {
                    bOpenOk = true;
                }
            }
            // Duration is read from the native decoder only once some decoder has parsed the file,
            // whichever path succeeded.
            if (bOpenOk) {
                audioDecoder.duration = audioDecoder.totalseconds();
            }
        } else {
            // Missing or non-regular file: nothing is loaded and the method returns null.
            outStrError[0] = "Файл не существует";
        }
        // Only a parsed decoder is returned; on each failed path, any decoder that was loaded has
        // already been released above.
        if (bOpenOk) {
            return audioDecoder;
        } else {
            return null;
        }
    }

    /**
     * Sets file even when the path does not exist. Channel count and bits per sample are passed
     * only when hasDirectoryPath() is true; otherwise 0 and -1 are passed.
     * For a cue track these fields hold its start and end in ms (see MusicInfo.readTracks).
     */
    private String parseFile(MusicInfo musicinfo, boolean wait) {
        // The File kept here is what seekTo's error text and the tag and picture readers use
        // later.
        file = new File(musicinfo.filePath);
        if (file.exists() && file.isFile()) {
            // Returns the native parser's report unchanged: empty on success, error text
            // otherwise.
            return parseMusicData(musicinfo.filePath,
                    musicinfo.hasDirectoryPath() ? musicinfo.channelCount : 0,
                    musicinfo.hasDirectoryPath() ? musicinfo.bitsPerSample : -1,
                    wait);
        } else {
            // Non-empty error text built from the path, so callers treat a missing file as a
            // failed parse.
            return musicinfo.filePath + ": 文件不存在";
        }
    }

    /**
     * Passes the app's native library directory to the native side. If the package info lookup
     * fails, the stack trace is printed and setLibPath is not called.
     */
    public static void initLibPath(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        if (applicationInfo != null) {
            new StringBuilder("applicationInfo.nativeLibraryDir=").append(applicationInfo.nativeLibraryDir).toString();
            setLibPath(applicationInfo.nativeLibraryDir);
        }
    }

    /**
     * Parses the file with the loaded decoder; openFile treats an empty result as success.
     */
    private native String parseMusicData(String path, int channelcount, int bitspersample, boolean wait);

    public native double subsongstarttime(int trackindex);
    private native int seek(double position);
    private native void  release();
    /**
     * Selects the native decoder library by name; the names passed in this class come from
     * codecTable, the probe list, "alac" and "wave", plus "faad" for metadata-only reads.
     */
    private native int load(String library);

    private static native void setLibPath(String path);

    public static native String getTargetArchAbi();

    private native byte[] picture();

    /**
     * Opens only a file's metadata; readTags and getPicture treat 0 as success and then call tag()
     * or picture() on that same instance.
     */
    private native int openmetaonly(String path);

    private native String tag(String name);

    private native int bps();
    private native int bitrate();
    private native int samplerate();
    private native int channels();
    private native int totalseconds();
    /**
     * Offset handed to the id3tag reader's open call, where the APE reader is opened at 0.
     */
    private native int getid3pos();


    private native String getcodecprofile();

    /**
     * Seeks the native decoder. A zero status yields "", anything else an error text naming the
     * file and the status code, so file must already be set.
     */
    public String seekTo(double position) {
        int resultSeek = seek(position);
        if (resultSeek != 0) {
            return file.getName() + ": Ошибка позиционирования (" + resultSeek + ")！";
        } else  {
            return "";
        }
    }

    /**
     * Frees the native decoder and clears duration; file and codec keep their values.
     */
    public void reset() {
        release();
        duration = 0;
    }

    /**
     * Shallow copy: afterwards both objects hold the same native handle value, File and codec.
     */
    public void copyFrom(AudioDecoder obj) {
        startOffset = obj.startOffset;
        file = obj.file;
        codec = obj.codec;
        duration = obj.duration;
    }

    /**
     * Fills only empty fields of tag, so the first source that supplies a value wins. Sources run
     * in order: the decoder's own tags for faad, flac, vorbis, wma, sacd and opus, or a
     * metadata-only faad decoder for alac; then ID3 and APE in a codec-dependent order; then, for
     * wave and dts only, the decoder's tags again. tag.type decides which fields each source may
     * fill.
     */
    public void readTags(AudiotagTag tag) {
        // A missing file skips every source and leaves tag untouched.
        if (file != null && file.isFile()) {
            if (codec.equals("faad") ||
                    codec.equals("flac") ||
                    codec.equals("vorbis") ||
                    codec.equals("wma") ||
                    codec.equals("sacd") ||
                    codec.equals("opus")) {
                // cases are ScanMode ordinals
                switch (tag.type.ordinal()) {
                    // These three ordinals read the core fields; ALL adds year, genre, composer
                    // and comment, while DEFAULT_WITH_LYRICS adds lyrics instead.
                    case 0:
                    case 1:
                    case 5:
                        if (tag.title.isEmpty()) {
                            tag.title = tag("title").trim();
                        }
                        if (tag.artist.isEmpty()) {
                            tag.artist = tag("artist").trim();
                        }
                        if (tag.album.isEmpty()) {
                            tag.album = tag("album").trim();
                        }
                        if (tag.albumartist.isEmpty()) {
                            tag.albumartist = tag("albumartist").trim();
                        }
                        if (tag.cuesheet.isEmpty()) {
                            // The cuesheet is stored untrimmed, unlike the other fields read from
                            // the decoder.
                            tag.cuesheet = tag("cuesheet");
                        }
                        if (tag.tracknumber.isEmpty()) {
                            tag.tracknumber = tag("track").trim();
                        }
                        if (tag.discnumber.isEmpty()) {
                            tag.discnumber = tag("discnumber").trim();
                        }
                        if (tag.type == ScanMode.ALL) {
                            if (tag.year.isEmpty()) {
                                tag.year = tag("year").trim();
                            }
                            if (tag.genre.isEmpty()) {
                                tag.genre = tag("genre").trim();
                            }
                            if (tag.composer.isEmpty()) {
                                tag.composer = tag("composer").trim();
                            }
                            if (tag.comment.isEmpty()) {
                                tag.comment = tag("comment").trim();
                            }
                        } else {
                            if (tag.type == ScanMode.DEFAULT_WITH_LYRICS) {
                                if (tag.lyrics.isEmpty()) {
                                    tag.lyrics = tag("lyrics").trim();
                                }
                            }
                        }
                        break;

                    // Reads only artist and album.
                    case 2:
                        if (tag.artist.isEmpty()) {
                            tag.artist = tag("artist").trim();
                        }
                        if (tag.album.isEmpty()) {
                            tag.album = tag("album").trim();
                        }
                        break;

                    // No break: after lyrics, control falls into case 3 and reads the cuesheet
                    // too.
                    case 6:
                        if (tag.lyrics.isEmpty()) {
                            tag.lyrics = tag("lyrics").trim();
                        }
                    case 3:
                        if (tag.cuesheet.isEmpty()) {
                            tag.cuesheet = tag("cuesheet");
                        }
                        break;

                    // Reads lyrics only.
                    case 4:
                        if (tag.lyrics.isEmpty()) {
                            tag.lyrics = tag("lyrics").trim();
                        }
                        break;

                    default:
                        break;
                }
            } else {
                if (codec.equals("alac")) {
                    // For alac, a separate decoder loaded as faad opens the same path in
                    // metadata-only mode. It is released after the switch, even when an
                    // IllegalArgumentException cut the reading short.
                    AudioDecoder dec = null;
                    try {
                        dec = new AudioDecoder();
                        dec.load("faad");
                        int ret_value = dec.openmetaonly(file.getPath());
                        // A non-zero result skips every field from this source, leaving them to
                        // APE and ID3.
                        if (ret_value == 0) {
                            switch (tag.type.ordinal()) {
                                case 0:
                                case 1:
                                case 5:
                                    if (tag.title.isEmpty()) {
                                        tag.title = dec.tag("title").trim();
                                    }
                                    if (tag.artist.isEmpty()) {
                                        tag.artist = dec.tag("artist").trim();
                                    }
                                    if (tag.album.isEmpty()) {
                                        tag.album = dec.tag("album").trim();
                                    }
                                    if (tag.albumartist.isEmpty()) {
                                        tag.albumartist = dec.tag("albumartist").trim();
                                    }
                                    if (tag.cuesheet.isEmpty()) {
                                        tag.cuesheet = dec.tag("cuesheet");
                                    }
                                    if (tag.tracknumber.isEmpty()) {
                                        tag.tracknumber = dec.tag("track").trim();
                                    }
                                    if (tag.discnumber.isEmpty()) {
                                        tag.discnumber = dec.tag("discnumber").trim();
                                    }
                                    if (tag.type == ScanMode.ALL) {
                                        if (tag.year.isEmpty()) {
                                            tag.year = dec.tag("year").trim();
                                        }
                                        if (tag.genre.isEmpty()) {
                                            tag.genre = dec.tag("genre").trim();
                                        }
                                        if (tag.composer.isEmpty()) {
                                            tag.composer = dec.tag("composer").trim();
                                        }
                                        if (tag.comment.isEmpty()) {
                                            tag.comment = dec.tag("comment").trim();
                                        }
                                    } else {
                                        if (tag.type == ScanMode.DEFAULT_WITH_LYRICS) {
                                            if (tag.lyrics.isEmpty()) {
                                                tag.lyrics = dec.tag("lyrics").trim();
                                            }
                                        }
                                    }
                                    break;

                                case 2:
                                    if (tag.artist.isEmpty()) {
                                        tag.artist = dec.tag("artist").trim();
                                    }
                                    if (tag.album.isEmpty()) {
                                        tag.album = dec.tag("album").trim();
                                    }
                                    break;

                                // Same fallthrough as above: lyrics, then the cuesheet.
                                case 6:
                                    if (tag.lyrics.isEmpty()) {
                                        tag.lyrics = dec.tag("lyrics").trim();
                                    }
                                case 3:
                                    if (tag.cuesheet.isEmpty()) {
                                        tag.cuesheet = dec.tag("cuesheet");
                                    }
                                    break;

                                case 4:
                                    if (tag.lyrics.isEmpty()) {
                                        tag.lyrics = dec.tag("lyrics").trim();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                    if (dec != null) {
                        dec.release();
                    }
                }
            }

            // For these codecs ID3 is read before APE; for the rest APE comes first, so the
            // earlier reader wins where both carry a field.
            if (codec.equals("mpg123") ||
                    codec.equals("flac") ||
                    codec.equals("tta") ||
                    codec.equals("wave") ||
                    codec.equals("dts")) {
                // Each reader runs only while tag.isComplete() is false; once it turns true, later
                // readers are skipped.
                if (!tag.isComplete()) {
                    readId3Tag(tag);
                }
                if (!tag.isComplete()) {
                    readApeTag(tag);
                }
            } else {
                if (!tag.isComplete()) {
                    readApeTag(tag);
                }
                if (!tag.isComplete()) {
                    readId3Tag(tag);
                }
            }

            // For wave and dts only, the decoder's own tags are the last fallback, used only while
            // tag.isComplete() is still false. Every other codec returns here.
            if (!tag.isComplete()) {
                if (!(codec.equals("wave") || codec.equals("dts"))) {
                    return;
                }
                // This pass fills fewer fields than the first: no cuesheet, disc number or lyrics,
                // and ordinals other than 0, 1, 2 and 5 read nothing.
                switch (tag.type.ordinal()) {
                    case 0:
                    case 1:
                    case 5:
                        if (tag.title.isEmpty()) {
                            tag.title = tag("title").trim();
                        }
                        if (tag.artist.isEmpty()) {
                            tag.artist = tag("artist").trim();
                        }
                        if (tag.album.isEmpty()) {
                            tag.album = tag("album").trim();
                        }
                        if (tag.albumartist.isEmpty()) {
                            tag.albumartist = tag("albumartist").trim();
                        }
                        if (tag.tracknumber.isEmpty()) {
                            tag.tracknumber = tag("track").trim();
                        }
                        if (tag.type == ScanMode.ALL) {
                            if (tag.year.isEmpty()) {
                                tag.year = tag("year").trim();
                            }
                            if (tag.genre.isEmpty()) {
                                tag.genre = tag("genre").trim();
                            }
                            if (tag.composer.isEmpty()) {
                                tag.composer = tag("composer").trim();
                            }
                            if (tag.comment.isEmpty()) {
                                tag.comment = tag("comment").trim();
                            }
                        }
                        break;

                    case 2:
                        if (tag.artist.isEmpty()) {
                            tag.artist = tag("artist").trim();
                        }
                        if (tag.album.isEmpty()) {
                            tag.album = tag("album").trim();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads tags in DEFAULT mode and copies them into musicInfo exactly as the assignments below
     * pair them, with uniqueKey derived by the tag object.
     */
    public void loadTags(MusicInfo musicInfo) {
        final AudiotagTag tag = new AudiotagTag(ScanMode.DEFAULT);
        readTags(tag);
        musicInfo.albumTitle = tag.title;
        musicInfo.artistName = tag.artist;
        musicInfo.genre = tag.album;
        musicInfo.sortKey = tag.cuesheet;
        musicInfo.uniqueKey = tag.uniqueKey();
    }

    /**
     * Reads through the APE reader, opened at offset 0. A field with a second lookup tries the
     * plain key first and the ID3v1-prefixed key only if that came back empty, e.g. an empty
     * "Title" falls back to "ID3v1Title". release() runs whether or not load or open returned 0,
     * but an exception from any call skips it and is only printed.
     */
    private void readApeTag(AudiotagTag tag) {
        try {
            Audiotag taghelper = new Audiotag();
            if (taghelper.load("apetag") == 0) {
                if (taghelper.open(file.getPath(), 0) == 0) {
                    switch (tag.type.ordinal()) {
                        case 0:
                        case 1:
                        case 5:
                            if (tag.title.isEmpty()) {
                                tag.title = taghelper.getTagString("Title").trim();
                            }
                            if (tag.title.isEmpty()) {
                                tag.title = taghelper.getTagString("ID3v1Title").trim();
                            }
                            if (tag.artist.isEmpty()) {
                                tag.artist = taghelper.getTagString("Artist").trim();
                            }
                            if (tag.artist.isEmpty()) {
                                tag.artist = taghelper.getTagString("ID3v1Artist").trim();
                            }
                            if (tag.album.isEmpty()) {
                                tag.album = taghelper.getTagString("Album").trim();
                            }
                            if (tag.album.isEmpty()) {
                                tag.album = taghelper.getTagString("ID3v1Album").trim();
                            }
                            if (tag.albumartist.isEmpty()) {
                                tag.albumartist = taghelper.getTagString("Albumartist").trim();
                            }
                            if (tag.cuesheet.isEmpty()) {
                                tag.cuesheet = taghelper.getTagString("Cuesheet").trim();
                            }
                            if (tag.tracknumber.isEmpty()) {
                                tag.tracknumber = taghelper.getTagString("Track").trim();
                            }
                            if (tag.tracknumber.isEmpty()) {
                                tag.tracknumber = taghelper.getTagString("ID3v1Track").trim();
                            }
                            if (tag.discnumber.isEmpty()) {
                                tag.discnumber = taghelper.getTagString("Discnumber").trim();
                            }
                            if (tag.type == ScanMode.ALL) {
                                if (tag.year.isEmpty()) {
                                    tag.year = taghelper.getTagString("Year").trim();
                                }
                                if (tag.year.isEmpty()) {
                                    tag.year = taghelper.getTagString("ID3v1Year").trim();
                                }
                                if (tag.genre.isEmpty()) {
                                    tag.genre = taghelper.getTagString("Genre").trim();
                                }
                                if (tag.genre.isEmpty()) {
                                    tag.genre = taghelper.getTagString("ID3v1Genre").trim();
                                }
                                if (tag.composer.isEmpty()) {
                                    tag.composer = taghelper.getTagString("Composer").trim();
                                }
                                if (tag.comment.isEmpty()) {
                                    tag.comment = taghelper.getTagString("Comment").trim();
                                }
                                if (tag.comment.isEmpty()) {
                                    tag.comment = taghelper.getTagString("ID3v1Comment").trim();
                                }
                            } else {
                                if (tag.type == ScanMode.DEFAULT_WITH_LYRICS) {
                                    if (tag.lyrics.isEmpty()) {
                                        tag.lyrics = taghelper.getTagString("Unsyncedlyrics").trim();
                                    }
                                }
                            }
                            break;

                        case 2:
                            if (tag.artist.isEmpty()) {
                                tag.artist = taghelper.getTagString("Artist").trim();
                            }
                            if (tag.artist.isEmpty()) {
                                tag.artist = taghelper.getTagString("ID3v1Artist").trim();
                            }
                            if (tag.album.isEmpty()) {
                                tag.album = taghelper.getTagString("Album").trim();
                            }
                            if (tag.album.isEmpty()) {
                                tag.album = taghelper.getTagString("ID3v1Album").trim();
                            }
                            break;

                        // Falls through into case 3 after lyrics, as in readTags.
                        case 6:
                            if (tag.lyrics.isEmpty()) {
                                tag.lyrics = taghelper.getTagString("Unsyncedlyrics").trim();
                            }
                        case 3:
                            if (tag.cuesheet.isEmpty()) {
                                tag.cuesheet = taghelper.getTagString("Cuesheet").trim();
                            }
                            break;

                        case 4:
                            if (tag.lyrics.isEmpty()) {
                                tag.lyrics = taghelper.getTagString("Unsyncedlyrics").trim();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
            taghelper.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads ID3v2 frames through the id3tag reader, opened at the offset getid3pos() reports, so a
     * native decoder must be loaded. Frame IDs follow ID3v2: TIT2 title, TPE1 artist, TALB album,
     * TPE2 album artist, TRCK track, TPOS disc, TDRC year, TCON genre, TCOM composer, COMM comment
     * and USLT lyrics; CUESHEET is requested under that name.
     */
    private void readId3Tag(AudiotagTag tag) {
        try {
            Audiotag taghelper = new Audiotag();
            if (taghelper.load("id3tag") == 0) {
                if (taghelper.open(file.getPath(), this.getid3pos()) == 0) {
                    switch (tag.type.ordinal()) {
                        case 0:
                        case 1:
                        case 5:
                            if (tag.title.isEmpty()) {
                                tag.title = taghelper.getTagString("TIT2").trim();
                            }
                            if (tag.artist.isEmpty()) {
                                tag.artist = taghelper.getTagString("TPE1").trim();
                            }
                            if (tag.album.isEmpty()) {
                                tag.album = taghelper.getTagString("TALB").trim();
                            }
                            if (tag.albumartist.isEmpty()) {
                                tag.albumartist = taghelper.getTagString("TPE2").trim();
                            }
                            if (tag.cuesheet.isEmpty()) {
                                tag.cuesheet = taghelper.getTagString("CUESHEET").trim();
                            }
                            if (tag.tracknumber.isEmpty()) {
                                tag.tracknumber = taghelper.getTagString("TRCK").trim();
                            }
                            if (tag.discnumber.isEmpty()) {
                                tag.discnumber = taghelper.getTagString("TPOS").trim();
                            }
                            if (tag.type == ScanMode.ALL) {
                                if (tag.year.isEmpty()) {
                                    tag.year = taghelper.getTagString("TDRC").trim();
                                }
                                if (tag.genre.isEmpty()) {
                                    tag.genre = taghelper.getTagString("TCON").trim();
                                }
                                if (tag.composer.isEmpty()) {
                                    tag.composer = taghelper.getTagString("TCOM").trim();
                                }
                                if (tag.comment.isEmpty()) {
                                    tag.comment = taghelper.getTagString("COMM").trim();
                                }
                            } else {
                                if (tag.type == ScanMode.DEFAULT_WITH_LYRICS) {
                                    if (tag.lyrics.isEmpty()) {
                                        tag.lyrics = taghelper.getTagString("USLT").trim();
                                    }
                                }
                            }
                            break;

                        case 2:
                            if (tag.artist.isEmpty()) {
                                tag.artist = taghelper.getTagString("TPE1").trim();
                            }
                            if (tag.album.isEmpty()) {
                                tag.album = taghelper.getTagString("TALB").trim();
                            }
                            break;

                        // Ordinals 3 and 6 share this case instead of falling through; the lyrics
                        // read happens only when tag.type is ONLYCUESHEET_WITH_LYRICS.
                        case 3:
                        case 6:
                            if (tag.cuesheet.isEmpty()) {
                                tag.cuesheet = taghelper.getTagString("CUESHEET").trim();
                            }
                            if (tag.type == ScanMode.ONLYCUESHEET_WITH_LYRICS) {
                                if (tag.lyrics.isEmpty()) {
                                    tag.lyrics = taghelper.getTagString("USLT").trim();
                                }
                            }
                            break;

                        case 4:
                            if (tag.lyrics.isEmpty()) {
                                tag.lyrics = taghelper.getTagString("USLT").trim();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
            taghelper.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True for a known codec suffix, a .cue sheet, or a path with no dot after the cached download
     * directory.
     */
    public static boolean isSupportedAudio(String sTrackPath) {
        String sTrackPathLower = sTrackPath.toLowerCase(Locale.US);
        if (codecForExtension(sTrackPathLower) != null) {
            return true;
        }
        if (sTrackPathLower.endsWith(".cue")) {
            return true;
        }
        return isInDownloadDir(sTrackPathLower);
    }

    /**
     * Widens isSupportedAudio with .wvc files and, only while auto scroll is enabled, image file
     * names.
     */
    public static boolean isPlayableFile(String sSrcFilePath) {
        String sSrcFilePathLower = sSrcFilePath.toLowerCase(Locale.US);
        if (isSupportedAudio(sSrcFilePathLower)) {
            return true;
        }
        if (sSrcFilePathLower.endsWith(".wvc")) {
            return true;
        }
        if (MainActivityV2.isAutoScrollEnabled()) {
            if (MainActivityV2.isImageFileName(sSrcFilePathLower)) {
                return true;
            }
        }
        return  false;
    }

    /**
     * Unlike isSupportedAudio, .cue sheets and download-directory paths do not count here.
     */
    public static boolean isKnownMedia(String sSrcFilePath) {
        String sSrcFilePathLower = sSrcFilePath.toLowerCase(Locale.US);
        if (AudioDecoder.codecForExtension(sSrcFilePathLower) != null) {
            return true;
        }
        if (MainActivityV2.isImageFileName(sSrcFilePathLower)) {
            return true;
        }
        return false;
    }

    /**
     * Lower-case prefix cached by isInDownloadDir. It stays null until a main activity is
     * available, so earlier calls return false and the next call tries again.
     */
    private static String downloadDir = null;

    public static boolean isInDownloadDir(String sTrackPath) {
        String sTrackPathLower = sTrackPath.toLowerCase(Locale.US);
        // The prefix is the app's external files directory with this package name replaced by
        // another package name, followed by "download" and a separator.
        if (downloadDir == null) {
            if (SimPlayApp.getMainActivity() != null) {
                Activity mainActivity = SimPlayApp.getMainActivity();
                File ximalayaDataDir = mainActivity.getExternalFilesDir("");
                if (ximalayaDataDir != null) {
                    if (!TextUtils.isEmpty(ximalayaDataDir.getAbsolutePath())) {
                        String simplayPackageName = mainActivity.getPackageName();
                        String simplayPackageNameXimalaya = "com.ximalaya.ting.android";
                        downloadDir = ximalayaDataDir.getAbsolutePath()
                                .replace(simplayPackageName, simplayPackageNameXimalaya)
                                + File.separator + "download" + File.separator;
                        downloadDir = downloadDir.toLowerCase(Locale.US);
                    }
                }
            }
        }
        boolean result = false;
        if (!TextUtils.isEmpty(downloadDir)) {
            // The prefix test works because both the path and the cached prefix are lower-cased.
            if (sTrackPathLower.startsWith(downloadDir)) {
                // the rest of the path must have no extension
                String sTail = sTrackPathLower.substring(downloadDir.length());
                // Any dot in the remainder rejects the path, e.g. "<dir>abc123" passes but
                // "<dir>abc.mp3" and "<dir>a.b/track" do not.
                if (sTail.indexOf('.') >= 0) {
                    return result;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * codecForExtension searches this table top to bottom with endsWith, so the first matching
     * suffix wins; no suffix here ends with another, so the row order does not change the result.
     * Several suffixes share a decoder, e.g. .m4a, .mp4 and .aac all map to faad.
     */
    private static final String codecTable[][] = {
            {".wav", "dts"},
            {".flac", "flac"},
            {".ape", "ape"},
            {".mp3", "mpg123"},
            {".m4a", "faad"},
            {".mp4", "faad"},
            {".aac", "faad"},
            {".tta", "tta"},
            {".ogg", "vorbis"},
            {".wv", "wavpack"},
            {".wma", "wma"},
            {".aiff", "aiff"},
            {".dts", "dts"},
            {".dtshd", "dts"},
            {".dtsma", "dts"},
            {".dtswav", "dts"},
            {".dsf", "sacd"},
            {".dff", "sacd"},
            {".opus", "opus"},
            {".mpc", "musepack"},
    };

    /**
     * Callers in this class pass whole names or paths; only the suffix counts, e.g. "/music/A.MP3"
     * lower-cases to a match on ".mp3" and returns "mpg123".
     */
    public static String codecForExtension(String extension) {
        String strLower = extension.toLowerCase(Locale.US);
        for (int i=0; i<codecTable.length; ++i) {
            if (strLower.endsWith(codecTable[i][0])) {
                return codecTable[i][1];
            }
        }
        return null;
    }

    /**
     * True only when codecForExtension knows the name and it ends with one of six suffixes;
     * "a.flac" is true, while "a.mp3" and "a.dts" are false, the latter even though .wav shares
     * the dts decoder.
     */
    public static boolean isLosslessFile(String extension) {
        String strLower = extension.toLowerCase(Locale.US);
        if (codecForExtension(strLower) != null) {
            String[] losslessExts = {".wav", ".aiff", ".flac", ".ape", ".wv", ".tta"};
            for (String ext : losslessExts) {
                if (strLower.endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cover art comes from the decoder for the listed codecs or from a metadata-only faad decoder
     * for alac, then from the APE reader, and finally from the ID3 reader. Each later source is
     * tried only while nothing non-empty has been found.
     */
    public byte[] getPicture() {
        byte[] pic = null;
        if (codec.equals("flac") ||
                codec.equals("faad") ||
                codec.equals("wma") ||
                codec.equals("sacd") ||
                codec.equals("opus") ||
                codec.equals("vorbis")) {
            pic = picture();
        } else {
            if (codec.equals("alac")) {
                AudioDecoder dec = null;
                try {
                    dec = new AudioDecoder();
                    dec.load("faad");
                    int ret_value = dec.openmetaonly(file.getPath());
                    if (ret_value == 0) {
                        pic = dec.picture();
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
                if (dec != null) {
                    dec.release();
                }
            }
        }

        // A zero-length array counts as missing, so an empty result from the decoder still lets
        // APE and then ID3 try.
        if (pic == null || pic.length == 0) {
            try {
                Audiotag taghelper = new Audiotag();
                if (taghelper.load("apetag") == 0) {
                    if (taghelper.open(file.getPath(), 0) == 0) {
                        pic = taghelper.getpicture();
                    }
                }
                taghelper.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (pic == null || pic.length == 0) {
            try {
                Audiotag taghelper = new Audiotag();
                if (taghelper.load("id3tag") == 0) {
                    if (taghelper.open(file.getPath(), this.getid3pos()) == 0) {
                        pic = taghelper.getpicture();
                    }
                }
                taghelper.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Callers get either image bytes or null, never an empty array.
        if (pic != null && pic.length == 0) {
            pic = null;
        }
        return pic;
    }

    /**
     * Builds a one-line summary that skips any value not above zero, plus the codec profile in
     * parentheses on a second line when it is non-empty. Example: 2 channels, 16 bits, 44100 Hz
     * and 1411 kbps give "2ch | 16bits | 44kHz | 1411kbps"; kHz uses integer division, so 44100
     * shows as 44.
     */
    public String getStreamInfo() {
        int samplerate = samplerate();
        int bps = bps();
        int bitrate = bitrate();
        int channels = channels();
        String codecprofile = getcodecprofile();
        String strInfo = "";
        if (channels > 0) {
            strInfo += channels + "ch";
        }
        if (bps > 0) {
            strInfo += " | " + bps + "bits";
        }
        if (samplerate > 0) {
            strInfo += " | " + samplerate / 1000 + "kHz";
        }
        if (bitrate > 0) {
            strInfo += " | " + bitrate + "kbps";
        }
        if (!codecprofile.isEmpty()) {
            strInfo += "\n(" + codecprofile + ")";
        }
        return strInfo;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /**
     * Seconds; 0 before a successful open and after reset().
     */
    public int getDuration() {
        return duration;
    }
}
