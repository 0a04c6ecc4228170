package com.pelreren.simlosslessplay;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Records the result of an album-art load on the MusicInfo, updates the shared caches, and
 * forwards to the next callback if there is one.
 */
class BitmapLoadCallback implements AlbumArtCallback {
	final MusicInfo info;
	final AlbumArtCallback next;
	final boolean cacheable;
	final float width;
	final float height;

	BitmapLoadCallback(MusicInfo info, AlbumArtCallback next, boolean cacheable, float width, float height) {
		this.info = info;
		this.next = next;
		this.cacheable = cacheable;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onPreLoad() {
		if (next != null) {
			next.onPreLoad();
		}
	}

	@Override
	public void onLoaded(AlbumArtLoader albumArtLoader, ArtworkInfo artworkInfo) {
		// The lock on info covers the flag, the key and the forwarded call together.
		synchronized (info) {
			// On failure, the cover is marked as failed and its key cleared. When cacheable, the
			// cache entry for the path and size key is dropped.
			if (artworkInfo == null || artworkInfo.cover == null) {
				info.coverLoadFailed = true;
				if (cacheable) {
					String key = AlbumArtLoader.buildCacheKey(info.filePath, width, height);
					AlbumArtLoader.coverCache.remove(key);
				}

				info.coverCacheKey = null;
			} else {
				info.coverLoadFailed = false;
				info.coverCacheKey = artworkInfo.cacheKey;
				if (cacheable) {
					// With a coverKey, coverCache maps the key to that value and
					// bitmapCache maps it to the bitmap. Otherwise the key maps straight to the
					// bitmap.
					if (artworkInfo.coverKey != null) {
						AlbumArtLoader.coverCache.put(info.coverCacheKey, artworkInfo.coverKey);
						AlbumArtLoader.bitmapCache.put(artworkInfo.coverKey, artworkInfo.cover);
					} else {
						AlbumArtLoader.coverCache.put(info.coverCacheKey, artworkInfo.cover);
					}
					String logInfo = "bitmap bytes: " + info.coverCacheKey + " " + artworkInfo.cover.getByteCount() + " " + artworkInfo.cover.getConfig();
				}
			}

			// The next callback is called on success and failure alike, inside the lock.
			if (next != null) {
				next.onLoaded(albumArtLoader, artworkInfo);
			}
		}
	}
}
