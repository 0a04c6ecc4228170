/*
 * Finds cover art for a track and decodes it scaled down to a size limit, trying three sources in
 * order: the picture embedded in the audio file, the media store's album art for the file's album,
 * then a separate cover image file, which is also rotated per its EXIF orientation. Each decode
 * first reads only the image bounds, derives a power-of-two sample size with computeSampleSize,
 * then decodes at that size in RGB_565. Results carry keys from buildCacheKey. An instance starts
 * an AlbumArtTask when constructed, and cancel, isCancelled and getStatus let callers follow that
 * task.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AlbumArtLoader {
    /**
     * These static members are shared by every loader. The executor has one thread, so tasks
     * submitted to it run one after another, and both maps are wrapped so each single call on them
     * is synchronized.
     */
    public static final Executor executor = Executors.newFixedThreadPool(1, new LowPriorityThreadFactory());
    public static final Map coverCache = Collections.synchronizedMap(new LruMap());
    public static final Map bitmapCache = Collections.synchronizedMap(new BoundedLinkedMap());
    /**
     * Full pixel size of the last image whose bounds decodeArtwork read, whichever source that
     * was; stays 0 until then.
     */
    float width = 0.0f;
    float height = 0.0f;
    String path;
    boolean cancelled = false;
    boolean finished = false;
    WeakReference imageViewRef = null;
    private AsyncTask task = null;

    /**
     * Returns null when no source applies; searchExternal false limits the search to the embedded
     * picture. The embedded and media store results carry only cacheKey, built from the track
     * path, while the cover file result also carries coverKey, built from the cover path, so
     * tracks pointing at the same cover image produce the same coverKey.
     */
    public ArtworkInfo decodeArtwork(MusicInfo info, AudioDecoder decoder, Context context, float maxWidth, float maxHeight, boolean searchExternal) {
        // The picture embedded in the file wins over any external artwork
        byte[] pictureData = decoder.getPicture();
        if (pictureData != null && pictureData.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds pass: with inJustDecodeBounds only outWidth, outHeight and outMimeType are
            // filled and no pixels are allocated, so the sample size can be chosen before the full
            // decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
            this.width = options.outWidth;
            this.height = options.outHeight;
            String outMimeType = options.outMimeType;
            options.inJustDecodeBounds = false;
            options.inSampleSize = computeSampleSize(this.width, this.height, maxWidth, maxHeight);
            // RGB_565 stores two bytes per pixel and no alpha, half the memory of the default
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            ArtworkInfo artwork = new ArtworkInfo();
            artwork.cacheKey = buildCacheKey(info.filePath, maxWidth, maxHeight);
            artwork.cover = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options);
            return artwork;
        }
        // Next: the album art known to the media store
        if (searchExternal && info.filePath != null) {
            ContentResolver contentResolver = context.getContentResolver();
            long albumId = -1L;
            // Looks up the album id by matching the track's path against the _data column; albumId
            // stays -1 when no row matches, which skips the album art lookup.
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"album_id"}, "_data = ?", new String[]{info.filePath}, null);
            if (cursor.moveToFirst()) {
                albumId = cursor.getLong(0);
            }
            cursor.close();
            if (albumId >= 0L) {
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                InputStream stream = null;
                ArtworkInfo artwork = null;
                try {
                    stream = new BufferedInputStream(contentResolver.openInputStream(uri));
                    // Marks the start so the stream can be rewound for the full decode after the
                    // bounds pass.
                    stream.mark(1);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(stream, null, options);
                    try {
                        stream.reset();
                    } catch (IOException resetError) {
                        // The bounds pass read past the mark, so open the stream again
                        stream.close();
                        stream = new BufferedInputStream(contentResolver.openInputStream(uri));
                    }
                    this.width = options.outWidth;
                    this.height = options.outHeight;
                    String outMimeType = options.outMimeType;
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = computeSampleSize(this.width, this.height, maxWidth, maxHeight);
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    artwork = new ArtworkInfo();
                    artwork.cacheKey = buildCacheKey(info.filePath, maxWidth, maxHeight);
                    artwork.cover = BitmapFactory.decodeStream(stream, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                    }
                }
                // Only a decoded bitmap ends the search here.
                if (artwork != null && artwork.cover != null) {
                    return artwork;
                }
            }
        }
        // Last: a cover image file for the track
        if (searchExternal && info.filePath != null) {
            String coverPath = SimPlaySrv.findCoverPath(info);
            String key = buildCacheKey(info.filePath, maxWidth, maxHeight);
            String coverKey = buildCacheKey(coverPath, maxWidth, maxHeight);
            // A bitmap already cached under the cover key is reused without reading the file; the
            // returned artwork still gets the track's own cacheKey.
            Bitmap cachedBitmap = (Bitmap) bitmapCache.get(coverKey);
            if (cachedBitmap != null) {
                ArtworkInfo artwork = new ArtworkInfo();
                artwork.cacheKey = key;
                artwork.coverKey = coverKey;
                artwork.cover = cachedBitmap;
                return artwork;
            }
            if (coverPath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(coverPath, options);
                this.width = options.outWidth;
                this.height = options.outHeight;
                String outMimeType = options.outMimeType;
                options.inJustDecodeBounds = false;
                options.inSampleSize = computeSampleSize(this.width, this.height, maxWidth, maxHeight);
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                ArtworkInfo artwork = new ArtworkInfo();
                artwork.cacheKey = key;
                artwork.coverKey = coverKey;
                artwork.cover = BitmapFactory.decodeFile(coverPath, options);
                Bitmap bitmap = artwork.cover;
                int rotation = 0;
                try {
                    // EXIF orientation values 3, 6 and 8 map to 180, 90 and 270 degrees; a missing
                    // tag reads as 1, and that or any other value leaves the image unrotated. A
                    // file ExifInterface cannot read is logged and also left unrotated.
                    int orientation = new ExifInterface(coverPath).getAttributeInt("Orientation", 1);
                    if (orientation == 3) {
                        rotation = 180;
                    } else if (orientation == 6) {
                        rotation = 90;
                    } else if (orientation == 8) {
                        rotation = 270;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (rotation != 0) {
                    Bitmap rotated = null;
                    if (bitmap != null) {
                        int bitmapWidth = bitmap.getWidth();
                        int bitmapHeight = bitmap.getHeight();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        // Rotates the whole bitmap with filtering on; a 300x200 bitmap with
                        // orientation 6 becomes 200x300.
                        rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                    }
                    bitmap = rotated;
                }
                artwork.cover = bitmap;
                return artwork;
            }
        }
        return null;
    }

    /**
     * Doubles the sample size from 1 until both dimensions divided by it fit within the limits.
     * For a 1200x800 image and a 300x300 limit: 1 gives 1200, 2 gives 600, 4 gives 300 by 200,
     * which fits, so 4 is returned and BitmapFactory decodes about 300x200. Both limits must be
     * positive for the loop to end.
     */
    public static int computeSampleSize(float width, float height, float desiredRatioWidth, float desiredRatioHeight) {
        int inSampleSize;
        for (inSampleSize = 1; width / inSampleSize > desiredRatioWidth || height / inSampleSize > desiredRatioHeight; inSampleSize *= 2) {
        }
        return inSampleSize;
    }

    /**
     * Sizes are truncated to whole numbers, so "/music/a.flac" with 300.7 by 300 gives
     * "/music/a.flac//300//300"; a null path appears as "null".
     */
    public static String buildCacheKey(String path, float desiredRatioWidth, float desiredRatioHeight) {
        return String.format("%s//%d//%d", path, Integer.valueOf((int) desiredRatioWidth), Integer.valueOf((int) desiredRatioHeight));
    }

    /**
     * Only sets the flag that isCancelled reports, and only while the task has not finished; it
     * does not call AsyncTask.cancel on the task.
     */
    public synchronized void cancel() {
        if (this.task.getStatus() != AsyncTask.Status.FINISHED) {
            this.cancelled = true;
        }
    }

    public synchronized AsyncTask.Status getStatus() {
        return this.task.getStatus();
    }

    public synchronized boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * The ImageView is held weakly, so a pending load does not keep the view from being garbage
     * collected. The task starts at once on the executor passed in, which may differ from the
     * static executor field, and receives this loader.
     */
    public AlbumArtLoader(Context context, ImageView imageView, float desiredRatioWidth, float desiredRatioHeight, boolean isAudio, MusicInfo file, boolean setBitmap, Executor executor, AlbumArtCallback callback) {
        this.imageViewRef = new WeakReference(imageView);
        this.task = new AlbumArtTask(this, callback, isAudio, file, context, desiredRatioWidth, desiredRatioHeight, setBitmap).executeOnExecutor(executor, new Void[0]);
    }
}
