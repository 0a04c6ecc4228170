/*
 * Fills the lock screen from the playback service: title, artist and genre line, play or pause
 * icon, cover art with theme colours, and lyrics. Cover bytes are pulled in fixed-size chunks and
 * joined. A custom image from preferences is the fallback, and the default artwork and colour are
 * the last resort. Lyrics are reused when the lyric view already holds the same track, and
 * otherwise they are reloaded and rebound. The layout weight then gives the freed space to the
 * title block when no lyrics show.
 */
package com.pelreren.simlosslessplay;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import android.support.v7.graphics.Palette;

class LockScreenInfoUpdater implements Runnable {
    LockScreenInfoUpdater(LockScreenActivity a_) {
        activity = a_;
    }

    final LockScreenActivity activity;

    @Override
    public void run() {
        // These defaults stand if the service call fails; state then stays MPS_UNINIT, so the play
        // icon is shown. valueOf throwing on an unknown name is caught here too.
        PlayerState state = PlayerState.MPS_UNINIT;
        MusicInfo mi_ = null;
        String imagePath_ = null;

        try {
            mi_ = activity.service.getCurrentMusic();
            state = PlayerState.valueOf(activity.service.getPlayState());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no current track, the title stays empty and the second line shows the
        // unknown-artist and unknown-album strings.
        String title_ = "", artist = activity.getString(R.string.UNKNOWN_ARTIST)
                + " | " + activity.getString(R.string.UNKNOWN_ALBUM);
        Bitmap bm = null;
        if (mi_ != null) {
            title_ = mi_.albumTitle;
            // A blank albumTitle falls back to the track title without its extension.
            if (title_ == null || title_.trim().isEmpty()) {
                title_ = MainActivityV2.stripExtension(mi_.title);
            }
            String artistName_ = mi_.artistName;
            if (artistName_ == null || artistName_.equals("")) {
                artistName_ = activity.getString(R.string.UNKNOWN_ARTIST);
            }
            String genre = mi_.genre;
            if (genre == null || genre.equals("")) {
                genre = activity.getString(R.string.UNKNOWN_ALBUM);
            }
            artist = artistName_ + " | " + genre;

            try {
                // Cover data is fetched from the service in chunks of 1024000 bytes
                List<byte[]> parts = new LinkedList<byte[]>();
                int readStart = 0;
                int reads = 0;
                byte[] data;
                // For a 2,500,000-byte cover, the reads return 1024000, 1024000 and 452000 bytes;
                // the short last chunk ends the loop with reads at 2500000. A null reply also ends
                // the loop.
                while (true) {
                    data = activity.service.readCoverData(readStart,
                            1024000);
                    if (data == null) {
                        break;
                    }
                    reads += data.length;
                    parts.add(data);
                    readStart += 1024000;
                    if (data.length != 1024000) {
                        break;
                    }
                }
                // With more than one chunk, the chunks are copied in order into one array of the
                // summed length.
                if (parts.size() > 1) {
                    data = new byte[reads];
                    int pos = 0;
                    for (byte[] part : parts) {
                        System.arraycopy(part, 0, data, pos, part.length);
                        pos += part.length;
                    }
                }
                imagePath_ = activity.service.getCoverPath();
                // Decodes only when there are cover bytes or a cover path, scaled against the
                // screen's width and height in pixels.
                if (data != null || imagePath_ != null) {
                    bm = MainActivityV2.decodeCoverBitmap(data, imagePath_,
                            activity.getResources().getDisplayMetrics().widthPixels,
                            activity.getResources().getDisplayMetrics().heightPixels, false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        activity.titleView.setText(title_);
        activity.artistAlbumView.setText(artist);
        activity.playPauseButton
                .setImageResource(state == PlayerState.MPS_PLAYING ? R.drawable.lockscreen_music_pause
                        : R.drawable.lockscreen_music_play);
        // Without a cover, the preferences decide whether CustomImage, if set, is decoded in its
        // place.
        if (bm == null) {
            SharedPreferences prefs = MainActivityV2
                    .getAppPreferences(activity);
            boolean isDisplayCoverImage = prefs.getBoolean(
                    "IsDisplayCustomImage", true);
            String customImage = prefs.getString(
                    "CustomImage", "");
            if (isDisplayCoverImage && !TextUtils.isEmpty(customImage)) {
                bm = MainActivityV2.decodeCoverBitmap(null,
                        customImage,
                        activity.getResources().getDisplayMetrics().widthPixels,
                        activity.getResources().getDisplayMetrics().heightPixels,
                        false);
            }
        }

        // Palette generation runs asynchronously and reports to ThemeColorListener. Only the
        // no-image branch sets the background colour here.
        if (bm != null) {
            activity.albumArtView.setImageBitmap(bm);
            Palette.from(bm).generate(new ThemeColorListener(
                    LockScreenInfoUpdater.this));
        } else {
            activity.albumArtView.setImageResource(R.drawable.noalbum_lockscreen);
            int defaultColor = ContextCompat
                    .getColor(
                            activity,
                            R.color.background_album);
            activity.mainView.setBackgroundColor(defaultColor);
        }

        activity.lyricView.setPlayState(state);

        boolean lyricVisible = false;
        if (mi_ != null) {
            SharedPreferences prefs = MainActivityV2
                    .getAppPreferences(activity.getApplicationContext());
            final boolean isShowLyric = prefs.getBoolean(
                    "IsShowLocalLyric", true);
            final boolean isShowLyricLockScreen = prefs.getBoolean(
                    "IsShowLocalLyricLockScreen",
                    true);
            if (isShowLyric && isShowLyricLockScreen) {
                // Reuses the current lyrics when the view holds the same filePath and its start
                // time equals this track's channelCount. Nothing is reloaded in that case.
                if (activity.lyricView.getMusicInfo() != null
                        && activity.lyricView.getMusicInfo().filePath.equals(mi_.filePath)
                        && mi_.channelCount == activity.lyricView.getStartTime()) {
                    lyricVisible = activity.lyricView.hasLyrics();
                } else {
                    String lyric = null;
                    int lrcOffset = 0;
                    try {
                        lyric = activity.service.getLyric();
                        // For example, getDuration returning 200 gives 200500. If the service
                        // throws first, lrcOffset stays 0 and the loader's range is empty.
                        lrcOffset = 500 + activity.service.getDuration() * 1000;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    LyricLoader loader = new LyricLoader(mi_, lyric,
                            mi_.channelCount, mi_.channelCount + lrcOffset);
                    loader.parseLyrics();
                    // Binds the view only when parsing produced at least one line; otherwise the
                    // lyrics panel is hidden below.
                    if (!loader.lines.isEmpty()) {
                        activity.lyricView.bind(activity.lyricLayout
                                        .findViewById(R.id.indicatorView),
                                loader,
                                activity.service,
                                activity.getResources().getInteger(R.integer.lyric_normal_font_size_default),
                                activity.getResources().getInteger(R.integer.lyric_highlight_font_size_default));
                        lyricVisible = true;
                    } else {
                        lyricVisible = false;
                    }
                }
            } else {
                lyricVisible = false;
            }
        }
        LinearLayout.LayoutParams p;
        // A weight of 0 lets the lyrics panel take the space. A weight of 1 lets the title block
        // fill it once the panel is gone.
        if (lyricVisible) {
            activity.lyricLayout.setVisibility(View.VISIBLE);
            p = (LinearLayout.LayoutParams) activity.titleArtistLayout
                    .getLayoutParams();
            p.weight = 0;
        } else {
            activity.lyricView.reset();
            activity.lyricLayout.setVisibility(View.GONE);
            p = (LinearLayout.LayoutParams) activity.titleArtistLayout
                    .getLayoutParams();
            p.weight = 1;
        }
        activity.lyricView.start();
    }
}
