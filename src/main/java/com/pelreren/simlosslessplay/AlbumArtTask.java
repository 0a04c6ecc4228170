/*
 * Loads one cover bitmap off the UI thread for an AlbumArtLoader and hands it to the loader's
 * image view and an optional callback. The background step picks one of three sources: artwork
 * read through AudioDecoder for audio files, the file itself when it is an image, or the
 * MediaStore album-art entry whose album name matches the item's title. The image and album
 * sources first decode only the bounds and record the size and MIME type on the loader. They then
 * decode at a reduced sample size in RGB_565. The callback's onPreLoad runs before the work and
 * onLoaded after it, both on the UI thread.
 */
package com.pelreren.simlosslessplay;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Albums;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class AlbumArtTask extends AsyncTask<Void, Void, ArtworkInfo> {
    final AlbumArtLoader loader;
    final AlbumArtCallback listener;
    final boolean isAudio;
    final MusicInfo info;
    final Context context;
    final float reqWidth;
    final float reqHeight;
    /**
     * Passed through to decodeArtwork only in the audio branch.
     */
    final boolean strict;

    AlbumArtTask(AlbumArtLoader owner, AlbumArtCallback cb, boolean audio,
                 MusicInfo in, Context ctx, float w, float h, boolean safe) {
        this.loader = owner;
        this.listener = cb;
        this.isAudio = audio;
        this.info = in;
        this.context = ctx;
        this.reqWidth = w;
        this.reqHeight = h;
        this.strict = safe;
    }

    @Override
    protected ArtworkInfo doInBackground(Void... voids) {
        return decodeArt();
    }

    /**
     * Returns null when the load was already cancelled, when no source applies, or when a bitmap
     * could not be decoded; a non-null result from the image and album branches always carries a
     * cover.
     */
    protected ArtworkInfo decodeArt() {
        ArtworkInfo info2 = null;
        // Checked under the loader's lock. A load cancelled before or during the decode makes
        // onPostExecute skip both the view and the callback.
        synchronized (this.loader) {
            if (this.loader.cancelled) {
                // Flags the loader as finished, since this task returns without decoding.
                this.loader.finished = true;
                return null;
            }
        }
        // Lowest priority makes the decode yield the CPU to higher-priority threads such as the UI
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        if (this.isAudio) {
            // When openFile yields null, no artwork is read and the result stays null.
            AudioDecoder decoder = AudioDecoder.openFile(this.info, new String[1], false);
            if (decoder != null) {
                info2 = this.loader.decodeArtwork(this.info, decoder, this.context, this.reqWidth, this.reqHeight, this.strict);
                decoder.reset();
            }
        } else if (!TextUtils.isEmpty(info.filePath) && MainActivityV2.isImageFile(new File(info.filePath))) {
            ArtworkInfo info3 = null;
            try {
                Options op = new Options();
                // This first pass fills only outWidth, outHeight and outMimeType, without
                // allocating pixels.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(info.filePath, op);
                loader.width = op.outWidth;
                loader.height = op.outHeight;
                // loader.path receives the MIME type, not a file path.
                loader.path = op.outMimeType;
                int sampleSize = AlbumArtLoader.computeSampleSize(loader.width, loader.height, reqWidth, reqHeight);
                op.inJustDecodeBounds = false;
                op.inSampleSize = sampleSize;
                // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
                op.inPreferredConfig = Bitmap.Config.RGB_565;
                info3 = new ArtworkInfo();
                info3.cacheKey = AlbumArtLoader.buildCacheKey(info.filePath, reqWidth, reqHeight);
                info3.cover = BitmapFactory.decodeFile(info.filePath, op);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A result whose cover decoded to null is dropped, so a non-null return from this
            // branch always has a bitmap.
            if (info3 == null || info3.cover != null) {
                info2 = info3;
            }
        } else if (!TextUtils.isEmpty(info.title)) {
            ContentResolver cr = this.context.getContentResolver();
            long albumId = -1;
            // Looks up the album whose name equals info.title; the first row's _ID becomes
            // albumId, and -1 remains when no row matches.
            Cursor cursor = cr.query(Albums.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, "album = ? ", new String[]{info.title}, null);
            if (cursor.moveToFirst()) {
                albumId = cursor.getLong(0);
            }
            if (albumId >= 0) {
                // The album id appended to the album-art content URI names that album's cover.
                Uri ar = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                Bitmap bmp = null;
                InputStream in = null;
                ArtworkInfo info3 = null;
                try {
                    in = new BufferedInputStream(cr.openInputStream(ar));
                    // The mark lets the same stream be rewound for the real decode after the
                    // bounds pass.
                    in.mark(1);
                    Options op = new Options();
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, op);
                    try {
                        in.reset();
                    } catch (IOException e2) {
                        // the mark was lost while reading the bounds, so open the stream again
                        in.close();
                        in = new BufferedInputStream(cr.openInputStream(ar));
                    }
                    loader.width = op.outWidth;
                    loader.height = op.outHeight;
                    loader.path = op.outMimeType;
                    int reqWidth2 = AlbumArtLoader.computeSampleSize(loader.width, loader.height, reqWidth, reqHeight);
                    op.inJustDecodeBounds = false;
                    op.inSampleSize = reqWidth2;
                    op.inPreferredConfig = Bitmap.Config.RGB_565;
                    info3 = new ArtworkInfo();
                    info3.cacheKey = AlbumArtLoader.buildCacheKey(info.filePath, reqWidth, reqHeight);
                    bmp = BitmapFactory.decodeStream(in, null, op);
                    info3.cover = bmp;
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                } finally {
                    // The stream is closed on every path, including after a reopen.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                }
                if (info3 == null || info3.cover != null) {
                    info2 = info3;
                }
            }
            // The cursor is closed whether or not an album matched.
            cursor.close();
        }
        return info2;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the listener can react before decoding
        // starts.
        if (listener != null) {
            listener.onPreLoad();
        }
    }

    @Override
    protected void onPostExecute(ArtworkInfo result) {
        // A cancelled load changes neither the view nor the listener; otherwise the listener is
        // told even when result is null.
        if (!loader.isCancelled()) {
            if (result != null) {
                // A null from the reference skips the image, but the listener is still called.
                ImageView view = (ImageView) loader.imageViewRef.get();
                if (view != null) {
                    view.setImageBitmap(result.cover);
                }
            }
            if (listener != null) {
                listener.onLoaded(loader, result);
            }
        }
    }
}
