/*
 * Turns cue sheet bytes into text, then into header fields and per-file track lists. Either
 * constructor decodes at once through decode(), which picks a charset from a BOM, a per-path
 * choice saved in encodingPrefs, a UTF-8 check, or the app-wide default kept in settings. parse()
 * then walks content line by line, filling cueSheet and files. It finishes with a pass that turns
 * each FILE name into an audio path, sets end times from the next track's start, and for
 * single-track files reads performer and genre from the audio file's tags. The AUTO override is
 * stored on the shared CueEncoding.AUTO object, so every decode rewrites it.
 */
package com.pelreren.simlosslessplay;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes a cue sheet from a file or a string and parses it into header fields on cueSheet and one
 * CueFile of TrackEntry items per FILE line in files. parse() must run before the getters
 * return anything useful.
 */
public class CueSheetReader {
    private final CueSheetHeader cueSheet = new CueSheetHeader();
    /**
     * Holds CueFile objects in sheet order, each keeping its TrackEntry items in order; nothing
     * here clears it.
     */
    private final LinkedList files = new LinkedList();
    /**
     * App-wide store; the only key used here is CueDefaultLocalEncoding.
     */
    private SharedPreferences settings;
    /**
     * Per-path store whose keys are "CueEncoding-" plus the cue path and whose values are
     * CueEncoding names.
     */
    private SharedPreferences encodingPrefs;
    private File file;
    /**
     * Returned by getPath() and used as the audio path of every FILE when no File was given.
     */
    private String fallbackPath;
    /**
     * Stays empty when the File constructor rejects the file, which makes parse() return false.
     */
    private String content;
    /**
     * Set by decode(); when it is AUTO, the charset actually used is AUTO's override.
     */
    private CueEncoding encoding;

    /**
     * Order of choice: a BOM forces its Unicode form; otherwise bytes passing isUtf8 force UTF-8;
     * otherwise the stored app default is used, created from CueEncoding.detectDefault() and saved
     * the first time. A saved per-path choice other than AUTO wins over any of these.
     */
    private String decode(byte[] bytes, BomType bom_type, String fullPath) {
        // параметр fullPath нужен для сохранения параметра CueEncoding, связанного с путем
        String cueEncoding_state_path = "CueEncoding-" + fullPath;
        String saved_encoding_name = this.encodingPrefs.getString(cueEncoding_state_path, null);

        // A path with no saved entry is treated as AUTO.
        this.encoding = CueEncoding.valueOf(saved_encoding_name != null ? saved_encoding_name : CueEncoding.AUTO.toString());
        if (this.encoding == null) {
            this.encoding = CueEncoding.AUTO;
        }

        CueEncoding forced_encoding;
        switch (bom_type) {
            case BOMTYPE_UNICODE:
                forced_encoding = CueEncoding.UNICODE;
                break;
            case BOMTYPE_UNICODEBE:
                forced_encoding = CueEncoding.UNICODEBE;
                break;
            case BOMTYPE_UTF8:
                forced_encoding = CueEncoding.UTF8;
                break;
            default:
                if (CueSheetReader.isUtf8(bytes)) {
                    // если файл может быть успешно декодирован как UTF8 - никакая другая  кодировка не подходит
                    forced_encoding = CueEncoding.UTF8;
                } else {
                    String s = settings.getString("CueDefaultLocalEncoding", null);
                    if (s == null || (CueEncoding.valueOf(s)) == null) {
                        s = CueEncoding.detectDefault().toString();
                        SharedPreferences.Editor ed = settings.edit();
                        ed.putString("CueDefaultLocalEncoding", s);	// кодировку, которая по умолчанию для неизвестных файлов будет использоваться
                        ed.commit();
                    }
                    forced_encoding = CueEncoding.valueOf(s);
                }
        }

        // With AUTO the forced charset is stored as its override; a fixed per-path choice clears
        // that override instead.
        if (this.encoding == CueEncoding.AUTO) {
            this.encoding.setOverride(forced_encoding);
        } else {
            CueEncoding.AUTO.setOverride(null);
        }

        // A saved choice that would give the same result as auto detection is deleted, so the path
        // goes back to auto detection next time.
        if (saved_encoding_name != null && (this.encoding == forced_encoding || this.encoding == CueEncoding.AUTO)) {
            // это удаление параметра, относящегося к пути
            SharedPreferences.Editor ed = this.encodingPrefs.edit();
            ed.remove(cueEncoding_state_path);
            ed.commit();
        }

        return CueEncoding.decode(bytes, (this.encoding == CueEncoding.AUTO) ? this.encoding.getOverride() : this.encoding);
    }

    /**
     * The string is turned back into UTF-8 bytes and passed as BOMTYPE_UTF8, so UTF-8 is used
     * unless the fallback path has a saved non-AUTO choice.
     */
    CueSheetReader(String text, String fallback, SharedPreferences setting, SharedPreferences encodingPrefs) throws UnsupportedEncodingException {
        this.settings = setting;
        this.encodingPrefs = encodingPrefs;
        this.content = decode(text.getBytes("UTF-8"), BomType.BOMTYPE_UTF8, fallback);
        this.fallbackPath = fallback;
    }

    /**
     * The file is read only when it is non-null, longer than 3 bytes, at most 10485760 bytes and
     * accepted by MainActivityV2.isCueFile; otherwise content stays "" and file stays null.
     */
    CueSheetReader(File file, SharedPreferences setting, SharedPreferences encodingPrefs) throws IOException {
        this.settings = setting;
        this.encodingPrefs = encodingPrefs;
        String content = "";
        if (file != null && file.length() > 0x03 && file.length() <= 10485760 && MainActivityV2.isCueFile(file)) {
            this.file = file;
            byte[] bom_unicode = new byte[]{(byte) 0xFF, (byte) 0xFE};
            byte[] bom_utf8 = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            byte[] bom_unicodebe = new byte[]{(byte) 0xFE, (byte) 0xFF};
            FileInputStream fis;
            BomType bom_type = BomType.BOMTYPE_ASCII;
            int offset = 0;
            int size;
            byte[] bom = new byte[3];
            fis = new FileInputStream(file);
            // The first three bytes are checked; both two-byte marks are tested before the
            // three-byte one.
            fis.read(bom);
            if (bom[0] == bom_unicode[0] && bom[1] == bom_unicode[1]) {
                bom_type = BomType.BOMTYPE_UNICODE;
                offset = 2;
            } else if (bom[0] == bom_unicodebe[0] && bom[1] == bom_unicodebe[1]) {
                bom_type = BomType.BOMTYPE_UNICODEBE;
                offset = 2;
            } else if (bom[0] == bom_utf8[0] && bom[1] == bom_utf8[1] && bom[2] == bom_utf8[2]) {
                bom_type = BomType.BOMTYPE_UTF8;
                offset = 3;
            }
            fis.close();
            // A new stream starts again at byte zero, and exactly the mark's length is skipped.
            fis = new FileInputStream(file);
            if (offset > 0) {
                fis.read(bom, 0, offset);
            }
            // The mark is left out of size: a 1000-byte file with a 3-byte mark gives 997 content
            // bytes.
            size = (int) file.length() - offset;
            byte[] contentBytes = new byte[size];
            fis.read(contentBytes);
            fis.close();
            content = decode(contentBytes, bom_type, file.getPath());
        }
        this.content = content;
    }

    /**
     * Accepts ASCII bytes and well-formed two- and three-byte sequences; any other lead byte, a
     * bad continuation or a sequence cut off at the end stops the walk, and the result is whether
     * the walk reached the end. For {0x41, 0xC3, 0xA9}, 0x41 moves i to 1, then 0xC3 leads a
     * two-byte sequence whose continuation 0xA9 matches, so i becomes 3 and true is returned. An
     * empty array gives true; four-byte leads give false.
     */
    public static boolean isUtf8(byte[] bytes) {
        int i = 0;
        int lim = bytes.length;
        while (i < lim) {
            if ((bytes[i] & 0x80) == 0) {
                i++;
            } else if ((bytes[i] & 0xE0) == 0xC0) {
                if (i + 1 >= lim) {
                    break;
                } else if ((bytes[i + 1] & 0xC0) != 0x80) {
                    break;
                } else {
                    i += 2;
                }
            } else if ((bytes[i] & 0xF0) == 0xE0) {
                if (i + 2 >= lim) {
                    break;
                } else if ((bytes[i + 1] & 0xC0) != 0x80) {
                    break;
                } else if ((bytes[i + 2] & 0xC0) != 0x80) {
                    break;
                } else {
                    i += 3;
                }
            } else {
                break;
            }
        }
        return i == lim;
    }

    public CueSheetHeader getCueSheet() {
        return cueSheet;
    }

    public CueEncoding getEncoding() {
        return encoding;
    }

    /**
     * The cue file's path, or the fallback path for readers built from text.
     */
    public String getPath() {
        return (file != null) ? file.getPath() : fallbackPath;
    }

    public LinkedList getFiles() {
        return files;
    }

    /**
     * Returns false for empty content, or when a track-level line comes before the first TRACK of
     * its file; entries added up to then stay in files and cueSheet. A second call appends to the
     * same lists again.
     */
    boolean parse() {
        if (content == null || content.length() == 0) {
            return false;
        }

        boolean isPerformer = false;
        boolean isTitle;
        boolean isFile;
        boolean isSongwriter;
        boolean isCatalog;
        boolean isCdTextFile;
        boolean isTrack;
        boolean isPregap;
        boolean isPostgap;
        boolean isISRC;
        boolean isFlags;
        boolean isRem;
        boolean isIndex;
        boolean isRemDate;
        boolean isRemGenre;
        boolean isRemComment;
        LinkedList items;
        AudioDecoder decoder = null;
        // Splitting on \n alone is enough because each line is trimmed, which also drops a
        // trailing \r.
        String[] lines = content.split("\n");
        String cueDir = null;
        String albumGenre = null;
        if (this.file != null) {
            cueDir = this.file.getParent();
        }

        int state = 0;      // процесс разбора страницы (0-заголовок, 1-аудио-треки)
        for (String line_iter : lines) {
            String line = line_iter.trim();
            String line_upcase = line.toUpperCase(Locale.US);
            isPerformer = line_upcase.startsWith("PERFORMER "); // исполнитель/композитор
            isTitle = line_upcase.startsWith("TITLE ");         // заголовок
            isCatalog = line_upcase.startsWith("CATALOG ");
            isCdTextFile = line_upcase.startsWith("CDTEXTFILE ");
            isFile = line_upcase.startsWith("FILE ");
            isTrack = line_upcase.startsWith("TRACK ");
            isIndex = line_upcase.startsWith("INDEX ");
            isSongwriter = line_upcase.startsWith("SONGWRITER ");   // автор текста
            isISRC = line_upcase.startsWith("ISRC ");   //International Standard Recording Number, Международный стандартный номер звукозаписи, Международный код аудио- и видеокомпонентов произведений, опубликованных на носителях
            isFlags = line_upcase.startsWith("FLAGS ");     //DCP(digital copy permitted) – разрешено цифровое копирование; 4CH(four channel audio) – звуковая дорожка является четырёхканальной; PRE(pre-emphasis enabled) – включено выделение (предыскажение); SCMS (serial copy management system) – включена система управления последовательным копированием.
            isPregap = line_upcase.startsWith("PREGAP ");
            isPostgap = line_upcase.startsWith("POSTGAP ");
            // cue-info
            isRemDate = line_upcase.startsWith("REM DATE ");    //the recording date.
            isRemGenre = line_upcase.startsWith("REM GENRE ");  //the genre of the album.
            isRemComment = line_upcase.startsWith("REM COMMENT "); //information about the creator or the time when the image was ripped.
            // Plain REM excludes the three REM forms that are stored as named fields.
            isRem = !isRemDate && !isRemGenre && !isRemComment && line_upcase.startsWith("REM ");             //комментарий

            String album = null;        // название альбома
            String info = "";           // дополнительная информация к указателю или директиве REM

            // A quoted value gives album the text between the first two double quotes and info the
            // rest: FILE "a b.flac" WAVE gives album a b.flac and info WAVE.
            if (isPerformer || isTitle || isFile || isSongwriter || isCatalog || isCdTextFile || isISRC || isFlags || isRemDate || isRemGenre || isRemComment) { // все команды, в параметре которых могут встречаться пробелы
                int i = line.indexOf("\"");
                int j;
                if (i > 0) {
                    j = line.indexOf("\"", i + 1);
                    if (j > 0) {
                        album = line.substring(i + 1, j);
                        j++;
                        info = line.substring(j).trim();
                    }
                }
            }
            // Without quotes the keyword is dropped, and for the three REM forms the second word
            // too, so REM DATE 1999 gives 1999.
            if (album == null) {  //если не удалось извлечь album в кавычках
                int i = line.indexOf(" ") + 1;
                album = line.substring(i).trim();
                if (isRemDate || isRemGenre || isRemComment) {
                    i = album.indexOf(" ") + 1;
                    album = album.substring(i).trim();
                }

                int j = album.indexOf(" ");
                // Commands whose value is one token are split at its first space: TRACK 01 AUDIO
                // gives album 01 and info AUDIO, and INDEX 01 00:02:30 gives 01 and 00:02:30. An
                // unquoted FILE is split too, so its type word goes to info.
                if (j > 0 && !isPerformer && !isTitle && !isSongwriter && !isCatalog && !isCdTextFile && !isISRC && !isFlags && !isRemDate && !isRemGenre && !isRemComment && !isRem) {
                    info = album.substring(j + 1).trim();
                    album = album.substring(0, j).trim();
                }
            }

            // CATALOG and CDTEXTFILE set the header in either state.
            if (isCatalog) {
                this.cueSheet.catalog = album;
            }
            if (isCdTextFile) {
                this.cueSheet.cdTextFile = album;
            }

            if (state == 0) {
                if (isPerformer) {
                    this.cueSheet.performer = album;
                } else if (isTitle) {
                    this.cueSheet.title = album;
                } else if (isRemDate) {
                    this.cueSheet.date = album;
                } else if (isRemGenre) {
                    this.cueSheet.genre = album;
                } else if (isRemComment) {
                    this.cueSheet.comment = album;
                } else if (isRem) {
                    this.cueSheet.remarks.add(new String[]{album, info});
                } else if (isFile) {
                    // The same line then reaches the state > 0 block below, which creates the
                    // first CueFile.
                    state++;
                }
            }

            if (state > 0) {
                if (isFile) {        // изменяем список на новый, если в Cuesheet несколько файлов
                    CueFile fileGroup = new CueFile();
                    fileGroup.name = album;
                    files.add(fileGroup);
                } else if (isTrack) {
                    if (this.files.size() == 0) {
                        return false;
                    } else {
                        TrackEntry itemInfo = new TrackEntry();
                        itemInfo.number = album;
                        ((CueFile) (this.files.getLast())).items.add(itemInfo);
                    }
                } else if (isPerformer || isTitle || isSongwriter || isISRC || isFlags || isPregap || isPostgap || isIndex || isRem ||
                        isRemDate || isRemGenre) {
                    // Track-level lines before the first TRACK of the current file abort the
                    // parse. REM COMMENT is not in this list, so after the first FILE it is
                    // ignored.
                    if (this.files.size() == 0 || ((CueFile) (this.files.getLast())).items.size() == 0) {
                        return false;
                    }
                    TrackEntry last = ((TrackEntry) ((CueFile) (this.files.getLast())).items.getLast());
                    if (isPerformer) {
                        last.performer = album;
                    } else if (isTitle) {
                        last.title = album;
                    } else if (isSongwriter) {
                        last.songwriter = album;
                    } else if (isRemDate) {
                        last.date = album;
                    } else if (isRemGenre) {
                        last.genre = album;
                    } else if (isISRC) {
                        last.isrc = album;
                    } else if (isFlags) {
                        last.flags = album;
                    } else if (isPregap) {
                        last.pregap = album;
                    } else if (isPostgap) {
                        last.postgap = album;
                    } else if (isRem) {
                        last.remarks.add(new String[]{album, info});
                    } else if (isIndex) {
                        CueIndex idx = new CueIndex();
                        idx.number = album;
                        idx.time = info;

                        last.indexes.add(idx);
                        // Only INDEX 01 sets startMs; other indexes are only recorded.
                        if (idx.number.equals("01")) {
                            int min = 0;                 // минуты
                            int sec = 0;                 // секунды
                            int frm = 0;                 // кадры(фреймы) 1/75 c
                            // A time that does not match m:s:f leaves all three at 0, so startMs
                            // becomes 0.
                            Pattern pattern_index = Pattern.compile("^(\\d+):(\\d+):(\\d+)$");
                            Matcher matcher_index = pattern_index.matcher(idx.time);
                            if (matcher_index.find()) {
                                min = Integer.valueOf(matcher_index.group(1));
                                sec = Integer.valueOf(matcher_index.group(2));
                                frm = Integer.valueOf(matcher_index.group(3));
                            }
                            // Frames are 1/75 s, so 03:15:45 gives (180 + 15 + 0.6) * 1000 =
                            // 195600 ms.
                            last.startMs = (int) (((double) min * 60 + (double) sec + (double) frm / 75) * 1000);
                        }
                    }
                }
            }
        }

        for (CueFile folder : (LinkedList<CueFile>) files) {
            String album;
            // cueDir is null for readers built from text, so every file then points at
            // fallbackPath.
            if (cueDir != null) {
                album = cueDir + "/" + folder.name;
            } else {
                album = fallbackPath;
            }

            items = folder.items;
            for (int i = 0; i < items.size(); i++) {
                // Each track ends where the next track in the same file starts; the last track
                // keeps its endMs.
                if (i < items.size() - 1) {
                    ((TrackEntry) items.get(i)).endMs = ((TrackEntry) items.get(i + 1)).startMs;
                }
                // This is the FILE name as written in the sheet, because folder.name becomes the
                // full path only after this loop.
                if (((TrackEntry) items.get(i)).title.isEmpty()) {
                    ((TrackEntry) items.get(i)).title = folder.name;
                }
                if (((TrackEntry) items.get(i)).startMs == 0 && ((TrackEntry) items.get(i)).endMs == -1) {  // если дорожка единственная в файле - берем данные из медиатегов
                    // The audio file is opened only when a performer or the sheet's title is
                    // still empty.
                    if (((TrackEntry) items.get(i)).performer.isEmpty() || cueSheet.title.isEmpty()) {
                        File file = new File(album);
                        AudioDecoder nextDecoder;
                        if (MainActivityV2.isAudioFile(file)) {
                            MusicInfo info_x = new MusicInfo(file.getName(), file.getPath(), false);
                            nextDecoder = AudioDecoder.openFile(info_x, new String[1], false);
                            if (nextDecoder != null) {
                                nextDecoder.loadTags(info_x);
                                if (((TrackEntry) items.get(i)).performer.isEmpty()) {
                                    ((TrackEntry) items.get(i)).performer = info_x.artistName;
                                }
                                // albumGenre takes the first non-empty tag genre and becomes ""
                                // once a later file reports a different one, or once any track
                                // does not pass the single-track test.
                                if (albumGenre == null && !info_x.genre.isEmpty()) {
                                    albumGenre = info_x.genre;
                                } else if (albumGenre != null && !albumGenre.equals(info_x.genre)) {
                                    albumGenre = "";
                                }
                            }
                        } else {
                            nextDecoder = decoder;
                        }
                        // The previous decoder is reset before being replaced, and the last one
                        // after the loop.
                        if (decoder != null) {
                            decoder.reset();
                        }
                        decoder = nextDecoder;
                    }
                } else {
                    albumGenre = "";
                }
            }
            folder.name = album;
        }
        // An empty title field takes albumGenre only when one was set. An empty string is copied
        // too.
        if (cueSheet.title.isEmpty() && albumGenre != null) {
            cueSheet.title = albumGenre;
        }
        if (decoder != null) {
            decoder.reset();
        }
        return true;
    }
}
