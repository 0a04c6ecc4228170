/*
 * Pushes the service's play state and current track details to the system media controls. Below
 * API 21 it edits the service's RemoteControlClient. From API 21 on it builds a new
 * PlaybackStateCompat and MediaMetadataCompat for the service's MediaSessionCompat. Both paths
 * report any state other than MPS_PLAYING as paused and fill title, artist and album the same way,
 * leaving the fields empty when no track is current. If the matching client or session field is
 * null, nothing is sent.
 */
package com.pelreren.simlosslessplay;

import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;


class MediaSessionUpdater implements Runnable {

    final SimPlaySrv srv;

    MediaSessionUpdater(SimPlaySrv srv) {
        this.srv = srv;
    }

    @Override
    public void run() {
        int sdkInt = Build.VERSION.SDK_INT;
        // RemoteControlClient is used only below API 21, where MediaSession is not available.
        if (sdkInt < 21) {
            if (this.srv.remoteControlClient != null) {
                new StringBuilder("registerLookScreenControls setLockScreenControlsMediaInfo ").append(this.srv.playState).toString();
                // Every state other than MPS_PLAYING shows as paused on the lock screen controls.
                if (this.srv.playState != PlayerState.MPS_PLAYING) {
                    this.srv.remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                } else {
                    this.srv.remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                }
                // editMetadata(true) starts from empty metadata, so artwork from the previous
                // track is not kept.
                RemoteControlClient.MetadataEditor metadataEditor = this.srv.remoteControlClient.editMetadata(true);
                if (this.srv.currentMusic != null) {
                    // The title slot prefers albumTitle and falls back to title when albumTitle is
                    // null or empty; the album slot carries genre.
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                            this.srv.currentMusic.albumTitle == null || this.srv.currentMusic.albumTitle.isEmpty() ?
                                    this.srv.currentMusic.title : this.srv.currentMusic.albumTitle);
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                            this.srv.currentMusic.artistName);
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                            this.srv.currentMusic.genre);
                    metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, this.srv.getAlbumArt(2));
                } else {
                    // With no track, empty strings replace the old values and no artwork is set.
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "");
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "");
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "");
                }
                // Nothing reaches the client until apply() commits the edits.
                metadataEditor.apply();
            }
        } else if (this.srv.mediaSession != null) {
            new StringBuilder("registerLookScreenControls setLockScreenControlsMediaInfo ").append(this.srv.playState).toString();
            MediaSessionCompat session = this.srv.mediaSession;
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            // Only play/pause and skip to next or previous are declared as supported actions.
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
            if (this.srv.playState != PlayerState.MPS_PLAYING) {
                // Speed 1.0 and the elapsedRealtime stamp let controllers advance the shown
                // position from the time of this update.
                stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, SimPlaySrv.g(), 1.0f, SystemClock.elapsedRealtime());
            } else {
                stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, SimPlaySrv.g(), 1.0f, SystemClock.elapsedRealtime());
            }
            session.setPlaybackState(stateBuilder.build());
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            // Uses the same field mapping as the pre-21 branch.
            if (this.srv.currentMusic != null) {
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE,
                        this.srv.currentMusic.albumTitle == null || this.srv.currentMusic.albumTitle.isEmpty() ?
                                this.srv.currentMusic.title : this.srv.currentMusic.albumTitle);
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST,
                        this.srv.currentMusic.artistName);
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM,
                        this.srv.currentMusic.genre);
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, this.srv.getAlbumArt(2));
            } else {
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, "");
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, "");
                metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, "");
            }
            // A fresh builder on each run replaces all metadata rather than merging with the old
            // values.
            this.srv.mediaSession.setMetadata(metadataBuilder.build());
        }
    }
}
