/*
 * Connects media-button and transport controls to SimPlaySrv. The work only happens once an audio
 * manager exists, audio focus is granted and mediaButtonMode is on. On API 21 and newer, it
 * creates or reuses a MediaSessionCompat, sets its flags and callback, and activates it. On older
 * versions, it registers a MediaButtonReceiver component and a RemoteControlClient with the audio
 * manager. All of these objects are stored on the service, which lets repeated runs reuse them.
 */
package com.pelreren.simlosslessplay;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.RemoteControlClient;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

class MediaSessionSetupTask implements Runnable {
    final SimPlaySrv service;

    MediaSessionSetupTask(SimPlaySrv simPlaySrv) {
        this.service = simPlaySrv;
    }

    @Override
    public void run() {
        // Does nothing unless the audio manager exists, focus is granted and mediaButtonMode is
        // set.
        if (this.service.audioManager != null && this.service.focusGranted && this.service.mediaButtonMode) {
            if (Build.VERSION.SDK_INT >= 21) {
                // An existing session is reused, but the flags, a new HeadsetButtonHandler
                // callback and the active state are applied again on every run.
                if (this.service.mediaSession == null) {
                    this.service.mediaSession = new MediaSessionCompat(this.service.getApplicationContext(), "SimPlaySess");
                }
                this.service.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                this.service.mediaSession.setCallback(new HeadsetButtonHandler(this));
                this.service.mediaSession.setActive(true);
            } else {
                // The older path registers each object only when its field is still null, so a
                // repeated run does not register twice.
                if (this.service.mediaButtonReceiver == null) {
                    this.service.mediaButtonReceiver = new ComponentName(this.service.getPackageName(), MediaButtonReceiver.class.getName());
                    this.service.audioManager.registerMediaButtonEventReceiver(this.service.mediaButtonReceiver);
                }
                if (this.service.remoteControlClient == null) {
                    // This block relies on mediaButtonReceiver, which the previous block has
                    // already set. Its PendingIntent broadcasts MEDIA_BUTTON to that component.
                    Intent intent = new Intent("android.intent.action.MEDIA_BUTTON").setComponent(this.service.mediaButtonReceiver);
                    this.service.remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(this.service, 0, intent, 0));
                    this.service.audioManager.registerRemoteControlClient(this.service.remoteControlClient);
                    // Only the previous, play/pause and next keys are declared to the remote
                    // control client.
                    this.service.remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
                }
            }
        }
    }
}
