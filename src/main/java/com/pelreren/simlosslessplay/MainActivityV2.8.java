package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MainActivityV2 extends AppCompatActivity
implements SeekBar.OnSeekBarChangeListener,
View.OnClickListener,
View.OnLongClickListener {

    /**
     * While this is non-null, renameFile refuses to start another rename.
     */
    static ScanSongsTask scanTask;
    View backgroundView = null;
    LinearLayout bottomLayout;
    ViewMode viewMode2 = ViewMode.FOLDER;
    NowPlayingImageView albumArtView = null;
    MusicPlayerService playerService = null;
    DialogsManager dialogsManager = null;
    TabPagerAdapter controlPanel;
    FolderAdapter folderBrowser2 = new FolderAdapter(this);
    FileListAdapter2 listAdapter;
    MusicQueue musicQueue = new MusicQueue(this);
    RestorePlayListTask cancelFlag;
    HorizontalScrollView pathScrollView;
    private MediaButtonReceiver mediaButtonReceiver;
    boolean isInitialized = false;
    private boolean autoPlayEnabled = true;
    private boolean showAlbumArt = true;
    private String currentPath;
    private String loadedPath; //loadedpath already loaded
    String currentPath2;
    boolean isPlaying;
    boolean autoPlay = false;
    private boolean artUpdatePending = false;
    LinkedHashMap storageVolumes;
    boolean awaitingTreeUri;
    private AutoScrollTextView titleText2;
    /**
     * -1 means unset; see getTransparentColor.
     */
    private static float blackBackgroundAlpha = -1;
    /**
     * Each match is a run of non-digits followed by a run of digits; either run may be empty.
     */
    private static Pattern nameNumberPattern = Pattern.compile("([^\\d]*)([\\d]*)");
    private boolean bound;
    Map actionHandlers;

    private void enqueueSongs(ArrayList songs, MusicInfo selectedSong,
                              boolean pausedBefore, boolean refreshQueue, boolean doNotShowResult) {
        listAdapter = null;
        try {
            playerService.setDoNotShowResult(doNotShowResult);
            LinkedList partialList = new LinkedList();
            MusicInfo[] s = null;
            int currentPosition = -1;
            int count = 0;

            for (int i = 0; i < songs.size() && (cancelFlag == null || !cancelFlag.isStopRequested()); i++) {
                MusicInfo c = (MusicInfo) songs.get(i);

                if(isPlayableFile(new File(c.filePath))) {
                    partialList.add(c);
                    if (currentPosition == -1 && selectedSong != null) {
                        if (c.matchesTrack(selectedSong, !selectedSong.rootName.isEmpty() &&
                                selectedSong.fileSize >= 0)) {
                            // The position counts only playable songs, so it indexes the list as
                            // sent to the service, not the songs argument. It stays -1 when
                            // nothing matches or selectedSong is null.
                            currentPosition = count;
                        }
                    }
                    count++;
                    // Songs go to the service in batches of 512 playable entries. The list then
                    // holds exactly 512 items, so toArray fills the reused array without
                    // allocating a new one.
                    if (count % 512 == 0) {
                        if (s == null)
                            s = new MusicInfo[512];

                        partialList.toArray(s);
                        playerService.addSongs(s, pausedBefore);
                        partialList.clear();
                    }
                }
            }

            // A stop request returns before the last partial batch and before setCurrentPosition.
            // Batches already sent to the service stay there.
            if(cancelFlag != null && cancelFlag.isStopRequested())
                return;

            if (partialList.size() > 0) {
                s = new MusicInfo[partialList.size()];
                partialList.toArray(s);
                playerService.addSongs(s, pausedBefore);
            }

            playerService.setCurrentPosition(currentPosition);

            if(refreshQueue) {
                musicQueue.refreshQueueList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void addPathCrumb(boolean zeroLeftMargin, String name, Object nameTag, Object tag, List pathPartsMap) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View folderLayout = inflater.inflate(R.layout.actionbar_path, new LinearLayout(this), false);
        ImageView iconImage = (ImageView) folderLayout.findViewById(R.id.ivDir);
        TextView nameText = (TextView) folderLayout.findViewById(R.id.tvDir);
        // zeroLeftMargin hides the folder icon of this crumb.
        if(zeroLeftMargin) {
            iconImage.setVisibility(View.GONE);
        }
        nameText.setText(name);
        String nameTag2 = null;
        String currentTag;
        if (nameTag instanceof String) {
            nameTag2 = (String) nameTag;
            currentTag = tag.toString();
        } else {
            currentTag = null;
        }
        // The crumb is highlighted when the string tags are equal or when both tags are the same
        // object.
        if ((nameTag2 != null && currentTag != null && nameTag2.equals(currentTag)) ||
                nameTag == tag) {
            nameText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
        bottomLayout.addView(folderLayout);

        if (pathPartsMap != null) {
            pathPartsMap.add(new AbstractMap.SimpleEntry(nameTag, folderLayout));
        }
        folderLayout.setOnClickListener(new PathItemClickListener(this, nameTag2,
                currentTag, nameTag, tag));
        folderLayout.setOnLongClickListener(new OnLongClickListenerImpl(this, nameTag2));
    }

    public static boolean isAudioFile(File file) {
        return file.exists() && file.isFile()
                && (AudioDecoder.codecForExtension(file.getName()) != null ||
                    AudioDecoder.isInDownloadDir(file.getAbsolutePath()));
    }

    private boolean updateNowPlayingImage(byte[] image, String albumId, boolean forceUpdate) {
        Bitmap b = null;
        b = albumArtView.loadImage(image, albumId, forceUpdate);

        // Only a loaded bitmap refreshes the background and reports true.
        if (b != null) {
            updateBackground();
            a.b.g.c.j.a(b).a(new PaletteColorListener(this));
            return true;
        }
        return false;
    }

    public static byte[] getAlbumArtBytes(Context context, String path) {
        Cursor cursor = null;
        long nSongId = -1, nAlbumId = -1;

        String imagePath = null;
        File file = new File(path);
        if (file.canRead()) {
            try {
                imagePath = file.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (imagePath == null) return null;

        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;

        try {
            // The DATA column is matched by exact string, which is why the canonical path is used.
            // An unreadable file, a path MediaStore does not know, or a missing album art entry
            // all yield null.
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    MediaStore.Audio.Media.DATA + " = ?", new String[]{imagePath},
                    MediaStore.Audio.Media.TITLE_KEY);

            if (cursor != null && cursor.moveToFirst()) {
                nAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                nSongId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                Uri AlbumArtUri = null;
                if (nAlbumId >= 0)
                    AlbumArtUri = ContentUris.withAppendedId(Uri.parse(
                            "content://media/external/audio/albumart"), nAlbumId);
                if (AlbumArtUri != null) {
                    try {
                        inputStream = contentResolver.openInputStream(AlbumArtUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            inputStream = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (inputStream != null) {
            try {
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                byte[] data = new byte[8192];
                int read = 0;
                // read returns -1 only at end of stream. The whole image is buffered in memory in
                // 8 KB chunks.
                while ((read = inputStream.read(data)) >= 0) {
                    outstr.write(data, 0, read);
                }
                outstr.close();
                inputStream.close();

                return outstr.toByteArray();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return null;
    }

    private boolean updateCurrentPath() {
        boolean updated = false;
        if (showAlbumArt && currentPath != null) {
            // Art is reloaded only when the path differs from the last one that loaded
            // successfully.
            if (loadedPath != null && loadedPath.equals(currentPath)) {
                // old path is same
                updateBackground();
                controlPanel.refreshCursor();
                updated = true;
            } else {
                updated = updateNowPlayingImage(null, currentPath, true);
                if(updated) {
                    loadedPath = currentPath;
                }
            }
        }

        // On failure loadedPath is cleared, so the next call retries the load. The cached
        // generated color is also dropped along with the art.
        if(!updated) {
            loadedPath = null;
            backgroundView.setTag(R.id.GenerateColor, null);
            albumArtView.loadImage(null, null, true);
            updateBackground();
            controlPanel.refreshCursor();
            updateDividers();
        } else {
            // artUpdatePending is cleared only after a successful update.
            artUpdatePending = false;
        }
        return updated;
    }

    public static int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 13sp at scale 1.5
        // gives 19.5 + 0.5 = 20.
        return (int) (sp * scale + 0.5f);
    }

    public static String stripExtension(String filePath) {
        // The last dot in the path counts, so "song.flac" becomes "song". A path with no dot is
        // returned unchanged.
        int lastIndex = filePath.lastIndexOf('.');
        if (lastIndex >= 0)
            return filePath.substring(0, lastIndex);
        return filePath;
    }

    public static void readMusicInfo(MusicInfo info, AudioDecoder[] returnDecoder) {
        AudioDecoder decoder = null;
        // A null albumTitle means tags were never read. On open failure the fields are set to
        // empty strings, so the file is not reopened on the next call.
        if (info.albumTitle == null) {
            decoder = AudioDecoder.openFile(info, new String[1], false);
            if (decoder != null) {
                info.cueIndex = decoder.getDuration();
                decoder.loadTags(info);
                decoder.reset();
            } else {
                info.cueIndex = 0;
                info.albumTitle = "";
                info.genre = "";
                info.artistName = "";
                info.uniqueKey = "";
                info.sortKey = "";
            }
        }

        // A decoder already in the slot is reset before being replaced. Without a slot, the new
        // decoder is reset here. If tags were already loaded, the slot receives null.
        if (returnDecoder != null && returnDecoder.length > 0) {
            if (returnDecoder[0] != null) {
                returnDecoder[0].reset();
            }
            returnDecoder[0] = decoder;
        } else if (decoder != null) {
            decoder.reset();
        }
    }

    private boolean isListable(MusicInfo song) {
        if (song.hasDirectoryPath()) return false;
        File file = new File(song.filePath);
        return isUnderRootDir(file);
    }

    public static boolean isPlayableFile(File file) {
        // Unlike isAudioFile, this also accepts a file whose name has no dot at all.
        return file.exists() && file.isFile() &&
                (AudioDecoder.codecForExtension(file.getName()) != null ||
                AudioDecoder.isInDownloadDir(file.getAbsolutePath()) ||
                        // a file without extension
                file.getName().indexOf('.') < 0);
    }

    private boolean renameFile(String oldPath, String newName) {
        int messageId;

        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            // Renaming is refused while any scan task is held, because the rescan below reuses the
            // static scanTask.
            if (scanTask != null) {
                b.a.a.a.a_2.a(this, R.string.prompt_msg_tasknodone, getApplicationContext(), 0);
                return false;
            }
            String newPath = ensureTrailingSlash(
                    oldFile.getParent()) + newName;
            File newFile = new File(newPath);
            Map.Entry task = FileScanner.toCanonicalEntry(oldFile);

            // The canonical entry is taken before renameTo, while oldFile still names an existing
            // file.
            boolean renamed = oldFile.renameTo(newFile);

            if (renamed) {
                // rescan
                scanTask = new ScanSongsTask(dialogsManager);
                scanTask.attach(this);
                scanTask.execute(task, newFile);
                return true;
            }
            StorageVolumeInfo[] volumeInfo = new StorageVolumeInfo[1];
            // The handler is stored under 262 so the same rename can run either now (access 1) or
            // after the user grants tree access from the dialog.
            actionHandlers.put(262, new DeleteFileTask(this, oldFile, newName, task, newFile));
            int access = checkDocumentAccess(oldFile, volumeInfo, false);
            boolean result;
            if (access == 1) {
                result = (Boolean) ((ValueSupplier) actionHandlers.get(262)).getValue();
            } else if (access == 2) {
                android.support.v7.app.s builder = new android.support.v7.app.s(this);
                builder.b(String.format(getString(R.string.prompt_msg_open_document_tree_title),
                        volumeInfo[0].displayName));
                builder.a(String.format(getString(R.string.prompt_msg_open_document_tree_content),
                        volumeInfo[0].displayName, volumeInfo[0].displayName));
                builder.c(getString(R.string.prompt_msg_ok),
                        new RenameAccessClickListener(this, oldPath, newName, volumeInfo));
                builder.a(getString(R.string.prompt_msg_cancel), new RenameCancelClickListener(this));
                builder.c();
                return false;
            } else {
                result = false;
            }
            if (result) {
                return true;
            }
            messageId = R.string.prompt_msg_rename_fail;
        }
        else {
            messageId = R.string.prompt_msg_file_no_exist;
        }
        b.a.a.a.a_2.a(this, messageId, getApplicationContext(), 0);
        // This returns false only while the scan is busy or a grant dialog is pending. After a
        // shown failure message it still returns true.
        return true;
    }

    /**
     * Stops playback, loads the list that holds the song and starts playing it.
     *
     * @param songToPlay The song to play.
     * @return True if the song was played, false if the play failed.
     */
    private boolean playSong(MusicInfo songToPlay) {
        try {
            if (!playerService.stop())
                return false;

            // A song without rootName comes from the folder browser. Otherwise it comes from the
            // category's parent list source, or the queue when no category is set.
            loadMusicList(songToPlay.rootName.isEmpty() ? folderBrowser2 :
                    (musicQueue.category != null ?
                            musicQueue.category.getParent().listSource : musicQueue),
                            songToPlay, autoPlay, true);

            if (!playerService.isRepeat()) {
                return false;
            }

            if (!playerService.play())
                return false;

        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isCueFile(java.io.File file) {
        // Locale.US keeps the lowercasing independent of the device language.
        return file.exists() && file.isFile()
                && file.getName().toLowerCase(Locale.US).endsWith(".cue");
    }

    public static boolean isImageFileName(String filePath) {
        filePath = filePath.toLowerCase(Locale.US);
        return filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") ||
                filePath.endsWith(".png") || filePath.endsWith(".bmp") || filePath.endsWith(".wbmp") || filePath.endsWith(".gif");
    }

    private void updateViewVisibility(boolean includeStatus) {
        if (includeStatus) {
            // The title and the path bar are never shown together; the title appears only in
            // NOPLAYING mode.
            titleText2.setVisibility(viewMode2 == ViewMode.NOPLAYING ? View.VISIBLE : View.GONE);
            pathScrollView.setVisibility(viewMode2 == ViewMode.NOPLAYING ? View.GONE : View.VISIBLE);
        } else {
            titleText2.setVisibility(View.GONE);
            pathScrollView.setVisibility(View.GONE);
        }
    }
    
    /**
     * @return true if f is a file, or a directory under a storage root while auto play is enabled
     */
    private boolean isBrowsable(File f) {
        return f.isFile() || (f.isDirectory() && autoPlayEnabled &&
                this.isUnderRootDir(f));
    }

    private boolean createDirectory(String filePath) {
        boolean created = false;
        File file = new File(filePath);
        if (file.exists()) {
            b.a.a.a.a_2.a(this, R.string.prompt_msg_dir_already_exist, getApplicationContext(), 0);
            // An existing path counts as handled: the message is shown and true is returned. This
            // method returns false only while the grant dialog is pending.
            return true;
        }

        // mkdir creates one level only, so the parent must already exist. On failure the parent's
        // volume access decides the fallback path.
        if (!file.mkdir()) {
            StorageVolumeInfo[] volumeInfo = new StorageVolumeInfo[1];
            int access = checkDocumentAccess(file.getParentFile(), volumeInfo, false);
            if (access == 1) {
                try {
                    if (findDocumentFile(file, true) != null) {
                        created = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (access == 2) {
                android.support.v7.app.s builder = new android.support.v7.app.s(this);
                builder.b(String.format(getString(R.string.prompt_msg_open_document_tree_title),
                        volumeInfo[0].displayName));
                builder.a(String.format(getString(R.string.prompt_msg_open_document_tree_content),
                        volumeInfo[0].displayName, volumeInfo[0].displayName));
                builder.c(getString(R.string.prompt_msg_ok),
                        new CreateDirAccessClickListener(this, filePath, volumeInfo));
                builder.a(getString(R.string.prompt_msg_cancel), new CreateDirCancelClickListener(this));
                builder.c();
                return false;
            }
        } else {
            created = true;
        }

        if (!created) {
            b.a.a.a.a_2.a(this, R.string.prompt_msg_create_dir_fail, getApplicationContext(), 0);
        } else {
            b.a.a.a.a_2.a(this, R.string.prompt_msg_create_dir_succeed, getApplicationContext(), 0);
        }
        return true;
    }

    /**
     * The alpha of rgba is carried over unchanged.
     */
    public static int toOpaqueHsvColor(int rgba) {
        return Color.HSVToColor(Color.alpha(rgba), rgbToHsv(rgba));
    }

    private void showProperties(String filePath) {
        File file = null;
        AudiotagTag tagInfo = null;
        String playingPath = null;
        MusicInfo properties = null;
        if (this.viewMode2 == ViewMode.FOLDER) {
            if (filePath != null) {
                // In folder mode, "/" is excluded. Only files, or directories under a storage
                // root, get a properties dialog.
                if(!filePath.equals("/") && (isUnderRootDir(new File(filePath)) ||
                                new File(filePath).isFile())) {
                    properties = new MusicInfo(filePath, filePath, false);
                }
            }
        } else if (this.viewMode2 == ViewMode.NOPLAYING) {
            try {
                properties = playerService.getCurrentMusic();
                tagInfo = playerService.getTagInfo(TagType.ALL.ordinal());
                playingPath = playerService.getPlayingPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (properties != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.propview, new LinearLayout(this), false);

            filePath = properties.filePath;
            if (!properties.hasDirectoryPath()) {
                layout.findViewById(R.id.llFileSize).setVisibility(View.VISIBLE);

                if (properties.isDirectoryPath()) {
                    layout.findViewById(R.id.llFileInclude).setVisibility(View.VISIBLE);
                }
            }

            file = new File(properties.filePath);
            if (properties.hasDirectoryPath() || isPlayableFile(file)) {
                layout.findViewById(R.id.llMusicProp).setVisibility(View.VISIBLE);
            }

            android.support.v7.app.s builder = new android.support.v7.app.s(this);
            TextView textView = (TextView) layout.findViewById(R.id.tvTitle);
            if (!filePath.isEmpty()) textView.setText(filePath);
            else textView.setVisibility(View.GONE);

            final FilePropertiesTask propertiesTask = new FilePropertiesTask(this,
                    layout, tagInfo, playingPath);
            builder.b(getString(R.string.prompt_msg_prop));
            builder.b(layout);
            builder.c(getString(R.string.prompt_msg_close), new DialogDismissClickListener(this, propertiesTask));
            builder.c();

            // The task starts after the dialog is shown, so it fills a layout that is already
            // visible.
            propertiesTask.execute(new MusicInfo[]{properties});
        } else {
            // Without MusicInfo, only the bare path is shown, and only when one was given.
            if (filePath != null) {
                android.support.v7.app.s d = new android.support.v7.app.s(this);
                d.a(filePath);
                d.c(getString(R.string.prompt_msg_ok), new DismissClickListener2(this));
                d.c();
            }
        }
    }

    /**
     * @return true if targetFile is a directory under one of the storage volume roots.
     */
    private boolean isUnderRootDir(File targetFile) {
        if(!targetFile.isDirectory()) return false;
        // This is a plain string prefix test of the canonical path against each volume key. An
        // IOException on one key only skips that key.
        for(Object key : storageVolumes.entrySet()) {
            try {
                if(targetFile.getCanonicalPath().startsWith(
                        (String) ((Map.Entry) key).getKey()))
                    return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static int generateColor(int color) {
        float[] hsv = rgbToHsv(color);

        // Saturation is raised to at least 0.45 and value to at least 0.6; hue is kept. For
        // example, a dark grey with s=0 and v=0.3 becomes s=0.45 and v=0.6.
        if (hsv[1] < 0.45)
            hsv[1] = 0.45f;
        if (hsv[2] < 0.6f)
            hsv[2] = 0.6f;
        return Color.HSVToColor(hsv);
    }

    /**
     * The pattern can match an empty string, so empty pairs are skipped to end the loop's output.
     * For example, "track12b" gives ("track","12") and ("b","").
     */
    private static List splitNameAndNumber(String name) {
        List result = new ArrayList();
        Matcher matcher = nameNumberPattern.matcher(name);
        while (matcher.find()) {
            String namePart = matcher.group(1);
            String numberPart = matcher.group(2);
            if (TextUtils.isEmpty(namePart) && TextUtils.isEmpty(numberPart))
                continue;
            if (namePart == null)
                namePart = "";
            if (numberPart == null)
                numberPart = "";
            result.add(new AbstractMap.SimpleEntry(namePart, numberPart));
        }
        return result;
    }

    public static boolean isImageFile(File file) {
        return file.exists() && file.isFile() && isImageFileName(file.getName());
    }

    /**
     * The common luma weights are used on the low 24 bits; alpha is masked away. The result runs
     * from 0 (black) to 255 (white).
     */
    private static double getBrightness(int color) {
        double r = (color >> 16) & 0xFF;
        double g = (color >> 8) & 0xFF;
        double b = (color) & 0xFF;
        return 0.299 * r + 0.587 * g + 0.114 * b;
    }

    public static int getTransparentColor(int color) {
        int result = 0;
        // A negative blackBackgroundAlpha means no fixed alpha, and the alpha is derived from the
        // color's brightness instead.
        if (blackBackgroundAlpha < 0) {
            double brightness = getBrightness(color);
            result = (int) (240.0 * brightness / 255.0);
            if (result > 150) result = 150;
        } else {
            result = (int) (blackBackgroundAlpha * 255);
        }
        // The result is black with only the alpha set. For brightness 128, 240*128/255 = 120.47,
        // so the result is 120 << 24 = 0x78000000. White gives 240, which is capped to 150.
        return result << 24;
    }
}
