/*
 * Finds lyrics for a track and parses LRC-style text into a map from millisecond position to lyric
 * text, kept sorted by time. The constructor first tries lyric text it is given, then .lrc files
 * next to the track, then files in a "lyrics" subfolder. Each attempt resets lrcPath, rawText and
 * parsed. Supplied text is parsed at once. A found file is read and parsed only when parseLyrics
 * is called, and the parsed flag limits that to one run. Time tags outside the window
 * startTime..endTime are dropped, so a track that is one part of a larger file gets only its own
 * lines.
 */
package com.pelreren.simlosslessplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricLoader {
    /**
     * Stays null, along with the other fields, when the constructor gets a null info; startTime
     * then stays -1 and lines stays empty.
     */
    public MusicInfo info;
    /**
     * Empty until a source is found: the track's own path when supplied text parsed, otherwise the
     * matched .lrc file.
     */
    public String lrcPath = "";
    public String author;
    public String title;
    public String artist;
    public String album;
    /**
     * Comes from an [offset:] tag and is subtracted only from time tags parsed after that tag.
     */
    private long offsetMs;
    public long startTime = -1;
    /**
     * Inclusive time window in milliseconds; map keys are stored relative to windowStart.
     */
    private long windowStart;
    private long windowEnd;
    /**
     * Set only when a file matches one of the title-based names, which makes the window relative
     * to the track start.
     */
    public boolean externalLrc;
    /**
     * Keys are Long milliseconds relative to windowStart, values are lyric text; several lines at
     * the same time are joined with "\n".
     */
    public Map lines = new TreeMap();
    /**
     * A null value means parseLyrics must read the text from lrcPath.
     */
    private String rawText;
    private boolean parsed;

    public LyricLoader(MusicInfo info, String lyricText, long startTime, long endTime) {
        if (info == null)
            return;
        this.info = info;
        this.startTime = startTime;
        windowStart = startTime;
        windowEnd = endTime;
        // given lyric text first, then .lrc files beside the track or in its "lyrics" folder
        if (lyricText == null || !findLrcLyric(info, lyricText)) {
            if (!findLrcFile(info, null)) {
                findLrcFile(info, "lyrics");
            }
        }
        // Window recomputed after the search: a file matched by track title is timed from the
        // start of the track, so start 120000 and end 300000 give a window of 0..180000. Any found
        // file is parsed later against these values.
        windowStart = externalLrc ? 0 : startTime;
        windowEnd = externalLrc ? endTime - startTime : endTime;
        new StringBuilder("lyrics time ").append(this.startTime).append(" ")
                .append(windowStart).append(" ").append(windowEnd).toString();
    }

    /**
     * Takes one trimmed line; an ID tag sets metadata, and any other line is scanned for time
     * tags. Tag values are cut between the prefix and the last character, so the closing ']' is
     * expected to be the last character. An exception thrown here ends the parse loop in
     * parseLyrics.
     */
    private void parseLine(String line) {

        // Locale.US keeps the case-insensitive tag match independent of the device locale.
        String lowLine = line.toLowerCase(Locale.US);
        if (lowLine.startsWith("[ti:"))// the title, format ==> [ti:title]
        {
            title = line.substring(4, line.length() - 1);
            new StringBuilder("title-->").append(title).toString();
        } else if (lowLine.startsWith("[ar:"))// the artist, format ==> [ar:artist]
        {
            artist = line.substring(4, line.length() - 1);
            new StringBuilder("artist-->").append(artist).toString();
        } else if (lowLine.startsWith("[al:"))// the album, format ==> [al:album]
        {
            album = line.substring(4, line.length() - 1);
            new StringBuilder("album-->").append(album).toString();
        } else if (lowLine.startsWith("[by:"))// the author, format ==> [by:author]
        {
            author = line.substring(4, line.length() - 1);
            new StringBuilder("by-->").append(author).toString();
        } else if (lowLine.startsWith("[offset:"))// the offset, format ==> [offset:+500]
        {
            String offBuffer = line.substring(8, line.length() - 1);
            try {
                // If the value is not a valid number, offsetMs keeps its previous value.
                offsetMs = Long.parseLong(offBuffer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            new StringBuilder("offset-->").append(offBuffer).toString();
        } else {
            // Three tag forms: [mm:ss.fff], [mm:ss] and [mm:ss:fff]. Each match sets only the
            // group of the form it matched.
            Pattern pattern = Pattern.compile("\\[(\\d{1,2}:\\d{1,2}\\.\\d{1,3})\\]|\\[(\\d{1,2}:\\d{1,2})\\]|\\[(\\d{1,2}:\\d{1,2}:\\d{1,3})\\]");
            Matcher matcher = pattern.matcher(line);
            // The text after the last tag is the content for every tag on the line, so
            // "[00:12.00][01:30.50]Hi" files "Hi" under both times and any text between tags is
            // dropped.
            String[] split = pattern.split(line);
            String content;
            if (split != null && split.length > 0) {
                content = split[split.length - 1];
            } else {
                // A line made only of tags splits to an empty array, because split drops trailing
                // empty strings.
                content = "";
            }

            while (matcher.find()) {
                for (int g = 1; g <= matcher.groupCount(); g++) {
                    String timeString = matcher.group(g);
                    // Skips the two groups that belong to the alternatives that did not match.
                    if (timeString == null)
                        continue;
                    // "01:02.34" splits into ["01", "02", "34"]; a bare "01:02" gives two parts,
                    // and the milliseconds stay 0.
                    String str[] = timeString.split(":|\\.");
                    long timeTag = 0;
                    long minutes = 0;
                    long seconds = 0;
                    long milliseconds = 0;
                    try {
                        for (int i = 0; i < str.length; i++) {
                            if (i == 0)
                                minutes = Long.parseLong(str[i]);
                            else if (i == 1)
                                seconds = Long.parseLong(str[i]);
                            else if (i == 2) {
                                milliseconds = Long.parseLong(str[i]);
                                // A fraction shorter than three digits is scaled once, so "34"
                                // becomes 340 and "5" becomes 50.
                                if (str[i].length() < 3)
                                    milliseconds *= 10;
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // A positive offset moves lines earlier: with offset 500, 62340 becomes 61840.
                    timeTag = (minutes * 60 + seconds) * 1000 + milliseconds - offsetMs;
                    // Inclusive bounds: with a window of 120000..300000, a tag at 60000 is
                    // skipped, and a tag at 120000 gets key 0.
                    if (timeTag < windowStart || timeTag > windowEnd)
                        continue;
                    String lyric = (String) lines.get(timeTag - windowStart);
                    if (lyric == null) {
                        lyric = content;
                    } else {
                        lyric += "\n" + content;
                    }
                    lines.put(timeTag - windowStart, lyric);
                }
            }
        }
    }

    /**
     * Parses the given text right away against the absolute window. Success needs at least one
     * timed line inside the window; text with only ID tags returns false, but its metadata fields
     * stay set.
     */
    private boolean findLrcLyric(MusicInfo info, String text) {
        lrcPath = "";
        rawText = text;
        parsed = false;
        parseLyrics();
        if (lines.size() > 0) {
            lrcPath = info.filePath;
            return true;
        }
        return false;
    }

    /**
     * Reads a whole file and decodes it with an encoding chosen from its leading byte-order mark,
     * if there is one.
     */
    private String readText(File file) throws IOException {
        BomType bomType = BomType.BOMTYPE_ASCII;
        byte[] code = new byte[3];
        byte[] unicode = new byte[] { -1, -2 };
        byte[] utf8 = new byte[] {
                -17,
                -69, -65
        };
        byte[] unicodeBE = new byte[] { -2, -1 };
        FileInputStream fInputStream = new FileInputStream(file);
        fInputStream.read(code);
        int offset = 0;
        // Compares the first bytes against the byte-order marks held in unicode, unicodeBE and
        // utf8 and records how many bytes to skip.
        if (code[0] == unicode[0] && code[1] == unicode[1]) {
            bomType = BomType.BOMTYPE_UNICODE;
            offset += 2;
        } else if (code[0] == unicodeBE[0] && code[1] == unicodeBE[1]) {
            bomType = BomType.BOMTYPE_UNICODEBE;
            offset += 2;
        } else if (code[0] == utf8[0] && code[1] == utf8[1] && code[2] == utf8[2]) {
            bomType = BomType.BOMTYPE_UTF8;
            offset += 3;
        }
        fInputStream.close();
        // The file is reopened and the mark is skipped, so the decoded text does not begin with a
        // byte-order mark.
        fInputStream = new FileInputStream(file);
        if (offset > 0)
            fInputStream.read(code, 0, offset);
        byte[] array = new byte[(int) file.length() - offset];
        fInputStream.read(array);
        fInputStream.close();
        CueEncoding encoding;
        // The ordinal cases depend on BomType's declaration order; reordering that enum changes
        // which encoding each case picks.
        switch (bomType.ordinal()) {
            case 1:
                encoding = CueEncoding.UNICODE;
                break;
            case 2:
                encoding = CueEncoding.UNICODEBE;
                break;
            case 3:
                encoding = CueEncoding.UTF8;
                break;
            default:
                // Without a mark, bytes that pass CueSheetReader.isUtf8 are decoded as UTF-8;
                // otherwise CueEncoding.detectDefault decides.
                encoding = CueSheetReader.isUtf8(array) ? CueEncoding.UTF8
                        : CueEncoding.valueOf(CueEncoding.detectDefault().toString());
                break;
        }
        return CueEncoding.decode(array, encoding);
    }

    /**
     * Tries candidate .lrc names in a fixed order and keeps the first readable one. A null
     * lyricDirName searches the track's own folder. For a track "song.flac" with artist X, title Y
     * and album Z, the order is "X - Y", "Y - X", "Y", "X - Z", "Z - X", "Z", then "song". It
     * returns false early if the track, its folder or the subfolder cannot be read.
     */
    private boolean findLrcFile(MusicInfo info, String lyricDirName) {
        lrcPath = "";
        rawText = null;
        parsed = false;
        File mediaFile = new File(info.filePath);
        if (!mediaFile.canRead()) {
            return false;
        }
        String mediaName = mediaFile.getName();
        File lrcDir = mediaFile.getParentFile();
        if (lrcDir == null || !lrcDir.canRead()) {
            return false;
        }
        String lrcDirPath = lrcDir.getAbsolutePath();
        if (lyricDirName != null) {
            lrcDirPath += File.separator + lyricDirName;
            if (!new File(lrcDirPath).canRead()) {
                return false;
            }
        }

        boolean found = false;
        // Artist - track, track - artist, track
        if (info.hasDirectoryPath() && !info.title.isEmpty()) {
            if (info.artistName != null && !info.artistName.isEmpty()) {
                found = tryLrcPath(new StringBuilder(lrcDirPath).append(File.separator)
                        .append(info.artistName).append(" - ")
                        .append(info.title).append(".lrc").toString());
                if (!found) {
                    found = tryLrcPath(new StringBuilder(lrcDirPath).append(File.separator)
                            .append(info.title).append(" - ")
                            .append(info.artistName).append(".lrc").toString());
                }
            }
            if (!found) {
                found = tryLrcPath(new StringBuilder(lrcDirPath).append(File.separator)
                        .append(info.title).append(".lrc").toString());
            }
            if (found) {
                // Only these title-based matches mark the file as external; album and file-name
                // matches keep the absolute window.
                externalLrc = true;
            }
        }
        // Artist - album
        if (!found && info.artistName != null && !info.artistName.isEmpty()) {
            if (info.albumTitle != null && !info.albumTitle.isEmpty()) {
                found = tryLrcPath(new StringBuilder(lrcDirPath).append(File.separator)
                        .append(info.artistName).append(" - ")
                        .append(info.albumTitle).append(".lrc").toString());
                if (!found) {
                    found = tryLrcPath(new StringBuilder(lrcDirPath).append(File.separator)
                            .append(info.albumTitle).append(" - ")
                            .append(info.artistName).append(".lrc").toString());
                }
            }
        }
        // Album
        if (!found && info.albumTitle != null && !info.albumTitle.isEmpty()) {
            found = tryLrcPath(new StringBuilder(lrcDirPath).append(File.separator)
                    .append(info.albumTitle).append(".lrc").toString());
        }

        // File name without extension
        if (!found) {
            // Only the last extension is removed, so "a.b.flac" becomes "a.b"; a name without a
            // dot is used whole.
            int dot = mediaName.lastIndexOf('.');
            if (dot >= 0) {
                mediaName = mediaName.substring(0, dot);
            }
            found = tryLrcPath(new StringBuilder(lrcDirPath).append(File.separator)
                    .append(mediaName).append(".lrc").toString());
        }

        return found;
    }

    /**
     * Writes the field only on success, so lrcPath stays as reset by the caller when no candidate
     * can be read.
     */
    private boolean tryLrcPath(String lrcPath) {
        File file = new File(lrcPath);
        if (file.canRead()) {
            this.lrcPath = lrcPath;
            return true;
        } else {
            return false;
        }
    }

    /**
     * After the first call this does nothing, because parsed is set even when the read or the
     * parse throws. In that case lines keeps whatever was parsed before the failure.
     */
    public void parseLyrics() {
        if (parsed)
            return;
        try {
            if (rawText == null) {
                rawText = readText(new File(lrcPath));
            }
            // Splitting on "\n" and then trimming also removes the "\r" left by CRLF line endings.
            for (String line : rawText.split("\n")) {
                line = line.trim();
                parseLine(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        parsed = true;
    }
}
