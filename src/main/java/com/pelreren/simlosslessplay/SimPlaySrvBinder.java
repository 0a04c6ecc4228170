/*
 * Implements the service's remote interface by forwarding each call to the owning SimPlaySrv,
 * either to one of its methods or by reading or writing one of its fields. Play mode arrives as an
 * enum name parsed with valueOf, the play state leaves as its toString text, and integer audio
 * effect values are narrowed to short before reaching the service. reloadPreferences is the one
 * method with logic of its own: it reads the app's shared preferences and pushes each setting into
 * the service, storing a scrobbler value when none is saved.
 */
package com.pelreren.simlosslessplay;

import android.content.SharedPreferences;
import android.os.Build;

class SimPlaySrvBinder extends SimPlaySrvStub {
    final SimPlaySrv service;

    SimPlaySrvBinder(SimPlaySrv srv) {
        this.service = srv;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void playNext() {
        this.service.playNext();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getPlaylistSize() {
        return this.service.playlist.size();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void onPlayComplete() {
        this.service.onPlayComplete();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public MusicInfo getCurrentMusic() {
        return this.service.getCurrentMusic();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int[] getEqualizerCenterFreqValues() {
        return this.service.getEqualizerCenterFreqValues();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getDuration() {
        return this.service.getTrackDuration();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getLyric() {
        return this.service.lyrics;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean prepare() {
        return this.service.prepareTrack(false);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getCurrentIndex() {
        return this.service.currentIndex;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void applyAudioFx() {
        this.service.checkAudioFx();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getCoverPath() {
        return this.service.getCoverPath();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void requestAudioFocus() {
        this.service.requestAudioFocus();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getSavedSeekTime() {
        return this.service.getSavedSeekTime();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String[] getEqualizerPresets() {
        return this.service.getEqualizerPresets();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int copyPlaylistRange(int idx, MusicInfo[] set) {
        return this.service.copyPlaylistRange(idx, set);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void registerCallback(SimPlaySrvCallback callback) {
        // Registers into the service's callbackList; unregisterCallback removes from that same
        // list, so callers pair the two calls.
        this.service.callbackList.register(callback);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setPlayMode(String playMode) {
        // PlayMode.valueOf throws IllegalArgumentException for an unknown name. The shuffle queue
        // is cleared only on an actual change, so setting the current mode again leaves the queue
        // as it is.
        if (this.service.playMode != PlayMode.valueOf(playMode)) {
            this.service.playMode = PlayMode.valueOf(playMode);
            this.service.shuffleQueue.clear();
        }
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setCategory(String rootName, long fileSize, long categoryId) {
        // Forwards all three values unchanged to setSongRating.
        this.service.setSongRating(rootName, fileSize, categoryId);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void restorePlayback(String path, String playStateName) {
        this.service.handlePlayStateChange(path, playStateName);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setBassBoostEnabled(boolean flag) {
        this.service.setBassBoostEnable(flag);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void getAudioFxParams(int[] out) {
        this.service.getAudioFxInitValues(out);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void removeByIndexes(int[] items, boolean force) {
        this.service.removeByIndexes(items, force);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void enqueueSongs(MusicInfo[] collection, boolean mode) {
        this.service.appendSongs(collection, mode);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void removeByPaths(String[] songPaths) {
        this.service.removeByPaths(songPaths);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean release() {
        this.service.stopAndRelease();
        // Reports true regardless of how stopAndRelease went.
        return true;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean seekTo(double seconds) {
        return this.service.seekTo(seconds);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public byte[] readCoverData(int offset, int length) {
        // Forwards to readAudioChunk with the offset and length unchanged.
        return this.service.readAudioChunk(offset, length);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getPosition() {
        return SimPlaySrv.g();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setBassBoostStrength(int strength) {
        // The cast keeps only the low 16 bits, so values outside -32768 to 32767 wrap: 40000
        // arrives as -25536. The same narrowing applies in setEqualizerBandLevel,
        // setVirtualizerStrength and setEqualizerPreset.
        this.service.setBassBoostStrength((short) strength);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setEqualizerBandLevel(int band, int level) {
        this.service.setEqualizerBandLevel((short) band, (short) level);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void unregisterCallback(SimPlaySrvCallback remoteCallback) {
        this.service.callbackList.unregister(remoteCallback);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void saveAudioFxPreference(String customBandLevel, String customBandLevel2) {
        this.service.saveAudioFxSettings(customBandLevel, customBandLevel2);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setAudioFxEnabled(boolean enabled) {
        this.service.startAudioFx(enabled);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean pause() {
        return this.service.pausePlayback();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getAudioSessionId() {
        return this.service.n();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean play() {
        return this.service.startPlayback(true);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setForegroundActivity(String className) {
        // Only records the class name on the service.
        this.service.activityClassName = className;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setHeadsetReceiver(boolean register) {
        this.service.setHeadsetReceiver(register);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setVirtualizerStrength(int strength) {
        this.service.setVirtualizerStrength((short) strength);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void moveQueueItem(int from, int to) {
        this.service.moveSong(from, to);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setVirtualizerEnabled(boolean flag) {
        this.service.setVirtualizerEnable(flag);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void playAt(int trackIndex) {
        this.service.playIndex(trackIndex);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setEqualizerPreset(int preset) {
        this.service.setEqualizerUsePreset((short) preset);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setEqualizerEnabled(boolean isEnable) {
        this.service.setEqualizerEnable(isEnable);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getCustomEqPresets() {
        return this.service.getCustomBandLevel2();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean setupAudioFx(boolean shouldStart) {
        return this.service.setupAudioFx(shouldStart);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public AudiotagTag getTag(int index) {
        return this.service.readTag(index);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setCurrentIndex(int index) {
        this.service.setCurrentIndex(index);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void requestPlayInfo() {
        this.service.requestPlayInfo();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getEqBandLevels() {
        return this.service.getCustomBandLevel();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void clearShuffleQueue() {
        // Clears the shuffle queue without touching the play mode; setPlayMode also clears it, but
        // only when the mode changes.
        this.service.shuffleQueue.clear();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int[] getEqualizerBandValues() {
        return this.service.getEqualizerBandValues();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isPlayMusicInMusicQueue() {
        return this.service.playFromQueue;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void playPrevious() {
        this.service.playPrevious();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean stop() {
        return this.service.stopPlayback();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getPlayState() {
        return this.service.getPlayState().toString();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void savePlayList() {
        this.service.savePlayList();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getStreamInfo() {
        return this.service.getStreamInfo();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isNativeAudioFx() {
        // Always reports false.
        return false;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int[] getEqualizerBandLevelRange() {
        return this.service.getEqualizerBandLevelRange();
    }

    /**
     * Reads each setting, then applies them to the service. Keys and defaults: HeadsetplugMode
     * false, IgnoreAudioFocused false, MediaButtonEventReceiveMode true, CustomLockScreen true,
     * PlayMode Normal, CloseScreenPlayTimes 0, SendScrobble false, IsAllowRepeatCurrent true.
     */
    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void reloadPreferences() {
        SharedPreferences sp = MainActivityV2.getAppPreferences(this.service);
        boolean bKeepCPURunning = sp.getBoolean("HeadsetplugMode", false);
        // Written to the service at once, before the focus check below reads it.
        this.service.ignoreFocusLoss = sp.getBoolean("IgnoreAudioFocused", false);
        int osVer = Build.VERSION.SDK_INT;
        boolean bLockScreen = sp.getBoolean("MediaButtonEventReceiveMode", true);
        boolean bCustomLockScreen = sp.getBoolean("CustomLockScreen", true);
        String playModeSetting = sp.getString("PlayMode", PlayMode.Normal.toString());
        int nCloseScreenPlayTimes = sp.getInt("CloseScreenPlayTimes", 0);
        boolean bSendScrobble = sp.getBoolean("SendScrobble", false);
        String scrobbler = sp.getString("Scrobbler", null);
        // When no Scrobbler value is stored, it is derived from the SendScrobble flag
        // (scrobbler_value_simplelastfm when true, scrobbler_value_none otherwise) and saved with
        // commit, which writes synchronously, so the next reload finds the stored value.
        if (scrobbler == null) {
            scrobbler = this.service.getString(bSendScrobble ? R.string.scrobbler_value_simplelastfm : R.string.scrobbler_value_none);
            sp.edit().putString("Scrobbler", scrobbler).commit();
        }
        // Audio focus is requested again only when focus loss is not ignored, focusAvailable is
        // false and focusGranted is true.
        if (!this.service.ignoreFocusLoss && !this.service.focusAvailable && this.service.focusGranted) {
            this.service.requestAudioFocus();
        }
        boolean bRepeatCurrent = sp.getBoolean("IsAllowRepeatCurrent", true);
        // The resample mode comes from a string resource, not from the preferences; parseInt
        // throws NumberFormatException if that resource is not a plain integer.
        int EqResampleMode = Integer.parseInt(this.service.getString(R.string.ResampleModeDefaultValue));
        String logText = "nCloseScreenPlayTimes = " + nCloseScreenPlayTimes;
        // HeadsetplugMode decides whether the headset receiver is registered.
        this.service.setHeadsetReceiver(bKeepCPURunning);
        this.service.mediaButtonMode = bLockScreen;
        // With media button mode on, the play state and lock screen are posted again; with it off,
        // the media session is released.
        if (bLockScreen) {
            this.service.postPlayStateChanged();
            this.service.notifyLockScreen();
        } else {
            this.service.postReleaseMediaSession();
        }
        // The screen receiver is turned on only when both the custom lock screen and media button
        // mode are on, and only on API 16 and later; on older versions it is left as it was.
        if (Build.VERSION.SDK_INT >= 16) {
            this.service.setScreenReceiver(bCustomLockScreen && bLockScreen);
        }
        // Goes through setPlayMode, so the shuffle queue is cleared only when the stored mode
        // differs from the current one.
        setPlayMode(playModeSetting);
        this.service.sleepMinutes = nCloseScreenPlayTimes;
        // Storing the minutes resets the start time to 0; bActive is true for any positive minute
        // count, so 0 minutes gives false.
        this.service.sleepStartTime = 0L;
        this.service.scrobblerType = scrobbler;
        boolean bScrobble = !scrobbler.equals(this.service.getString(R.string.scrobbler_value_none));
        // If the scrobbler is now none while lastPlaying is set, notifyScrobbler is called before
        // scrobbleEnabled is cleared.
        if (this.service.lastPlaying && !bScrobble) {
            this.service.notifyScrobbler(false, false, false);
        }
        this.service.scrobbleEnabled = bScrobble;
        // subsongSkipEnabled takes the IsAllowRepeatCurrent value, default true.
        this.service.subsongSkipEnabled = bRepeatCurrent;
        SimPlaySrv simPlaySrv = this.service;
        boolean bActive = simPlaySrv.sleepMinutes > 0;
        simPlaySrv.m(bActive);
        this.service.o(EqResampleMode);
        String str = "setResampleMode" + EqResampleMode;
        // This setting is read only on API 24 and later. Its default is the current
        // mediaSessionSupported, so a missing key never counts as a change. The notification is
        // rebuilt only when the value changed and the notification exists.
        if (osVer >= 24) {
            boolean Android_N_status_bar_api = sp.getBoolean("IsShowAndroidNNotiBar", this.service.mediaSessionSupported);
            if (Android_N_status_bar_api != this.service.mediaSessionSupported) {
                this.service.mediaSessionSupported = Android_N_status_bar_api;
                if (this.service.notification != null) {
                    this.service.updateNotification(false);
                }
            }
        }
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void clearQueue(boolean forceClear) {
        // Passes forceClear through to clearPlaylist unchanged.
        this.service.clearPlaylist(forceClear);
    }
}
