package com.pelreren.simlosslessplay;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Forwards each stub call to the service it was built with and keeps no state of its own besides
 * that reference.
 */
class PlaySrvProxy extends SimPlaySrvStub {
    final SimPlaySrv service;

    PlaySrvProxy(SimPlaySrv srv) {
        this.service = srv;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void stopService() {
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
    public int[] getPlaylistIds() {
        return this.service.getEqualizerCenterFreqValues();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getDuration() {
        return this.service.getDuration();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getCurrentPath() {
        return this.service.lyrics;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isRepeat() {
        return this.service.isRepeat(false);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getState() {
        return this.service.currentIndex;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void syncAudioFxState() {
        this.service.syncAudioFxState();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getPlayInfo() {
        return this.service.getCoverPath();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void toggleShuffle() {
        this.service.toggleShuffle();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getProgress() {
        return this.service.getProgress();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String[] getNames() {
        return this.service.getEqualizerPresets();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int findIndex(int idx, MusicInfo[] set) {
        return this.service.findIndex(idx, set);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void addListener(SimPlaySrvCallback callback) {
        this.service.callbackList.register(callback);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setPlayMode(String playMode) {
        // PlayMode.valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException for null, so the string must be an exact constant name. The shuffle
        // queue is cleared only when the mode changes, so applying the same mode again keeps the
        // current shuffle order.
        if (this.service.playMode != PlayMode.valueOf(playMode)) {
            this.service.playMode = PlayMode.valueOf(playMode);
            this.service.shuffleQueue.clear();
        }
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setRange(String key, long timeout, long cid) {
        this.service.setSongRating(key, timeout, cid);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void saveSetting(String key, String value) {
        this.service.handlePlayStateChange(key, value);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setBassBoostEnabled(boolean flag) {
        this.service.setBassBoostEnable(flag);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void readAudioFx(int[] out) {
        this.service.getAudioFxInitValues(out);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void applyEqualizer(int[] items, boolean force) {
        this.service.removeByIndexes(items, force);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void enqueue(MusicInfo[] collection, boolean mode) {
        this.service.appendSongs(collection, mode);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setPlaylist(String[] songPaths) {
        this.service.removeByPaths(songPaths);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isActive() {
        // Always reports true; a failure can only surface as an exception thrown by
        // stopAndRelease.
        this.service.stopAndRelease();
        return true;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean setVolume(double volume) {
        return this.service.seekTo(volume);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public byte[] readPcm(int startPos, int offset) {
        return this.service.readAudioChunk(startPos, offset);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getPosition() {
        return this.service.getPosition();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setBassBoostStrength(int strength) {
        // The int is narrowed to short, so values outside -32768..32767 wrap, e.g. 40000 becomes
        // -25536.
        this.service.setBassBoostStrength((short) strength);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setEqualizerBandLevel(int band, int level) {
        // Both band and level are narrowed to short the same way, so callers must keep them within
        // short range.
        this.service.setEqualizerBandLevel((short) band, (short) level);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void removeListener(SimPlaySrvCallback remoteCallback) {
        this.service.callbackList.unregister(remoteCallback);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void storeSetting(String key, String value) {
        this.service.storeSetting(key, value);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setRepeatMode(boolean repeatMode) {
        this.service.prepareTrack(repeatMode);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isRunning() {
        return this.service.pausePlayback();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int getAudioSessionId() {
        return SimPlaySrv.getAudioSessionId();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isPaused() {
        return this.service.isPaused(true);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setLastPath(String path) {
        this.service.activityClassName = path;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setKeepScreenOn(boolean isPlaying) {
        this.service.setKeepScreenOn(isPlaying);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setVirtualizerStrength(int strength) {
        // Narrowed to short like the other effect strengths.
        this.service.setVirtualizerStrength((short) strength);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setBandLevel(int ret, int keyID) {
        this.service.moveSong(ret, keyID);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setVirtualizerEnabled(boolean flag) {
        this.service.setVirtualizerEnable(flag);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void seekTo(int trackIndex) {
        this.service.selectTrack(trackIndex);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setEqualizerPreset(int preset) {
        // The preset number is narrowed to short as well.
        this.service.setEqualizerUsePreset((short) preset);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setEqualizerEnabled(boolean isEnable) {
        this.service.setEqualizerEnable(isEnable);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getArtist() {
        return this.service.getArtist();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean toggleRepeat(boolean repeatMode) {
        return this.service.toggleRepeat(repeatMode);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public AudiotagTag getTag(int index) {
        return this.service.readTag(index);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void setIndex(int index) {
        this.service.setCurrentIndex(index);
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void requestInfo() {
        this.service.requestPlayInfo();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getSongName() {
        return this.service.getSongName();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void next() {
        this.service.shuffleQueue.clear();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int[] getEqualizerBands() {
        return this.service.getEqualizerBandValues();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isAutoPlay() {
        return this.service.playFromQueue;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void pause() {
        this.service.playPrevious();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean stop() {
        return this.service.stopPlayback();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getStatusText() {
        return this.service.getPlayState().toString();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void playNext() {
        this.service.savePlayList();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public String getSessionInfo() {
        return this.service.getStreamInfo();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public boolean isPlaying() {
        return false;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public int[] getEqualizerBandRange() {
        return this.service.getEqualizerBandLevelRange();
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvStub
    public void previous() {
        // Re-reads the stored preferences and applies each of them to the service.
        SharedPreferences sp = MainActivityV2.getAppPreferences(this.service);
        boolean bKeepCPURunning = sp.getBoolean("HeadsetplugMode", false);
        this.service.ignoreFocusLoss = sp.getBoolean("IgnoreAudioFocused", false);
        int osVer = Build.VERSION.SDK_INT;
        boolean bLockScreen = sp.getBoolean("MediaButtonEventReceiveMode", true);
        boolean bCustomLockScreen = sp.getBoolean("CustomLockScreen", true);
        String playModeSetting = sp.getString("PlayMode", PlayMode.Normal.toString());
        int nCloseScreenPlayTimes = sp.getInt("CloseScreenPlayTimes", 0);
        boolean bSendScrobble = sp.getBoolean("SendScrobble", false);
        String scrobbler = sp.getString("Scrobbler", null);
        // With no stored "Scrobbler" key, the value is derived from the SendScrobble flag and
        // written back, so later calls read the stored value directly. commit() writes it before
        // returning.
        if (scrobbler == null) {
            scrobbler = this.service.getString(bSendScrobble ? R.string.scrobbler_value_simplelastfm : R.string.scrobbler_value_none);
            sp.edit().putString("Scrobbler", scrobbler).commit();
        }
        if (!this.service.ignoreFocusLoss && !this.service.focusAvailable && this.service.focusGranted) {
            this.service.postPlayStateUpdate();
        }
        boolean bRepeatCurrent = sp.getBoolean("IsAllowRepeatCurrent", true);
        // The resample mode comes from the string resource default, not from the preferences.
        // parseInt throws NumberFormatException if that resource is not an integer.
        int EqResampleMode = Integer.parseInt(this.service.getString(R.string.ResampleModeDefaultValue));
        String logText = "nCloseScreenPlayTimes = " + nCloseScreenPlayTimes;
        this.service.setHeadsetReceiver(bKeepCPURunning);
        this.service.focusLostTransient = bLockScreen;
        if (bLockScreen) {
            this.service.postPlayStateChanged();
            this.service.notifyLockScreen();
        } else {
            this.service.postStateSync();
        }
        // The custom lock screen is enabled only when both settings allow it, and only on API 16
        // and later.
        if (Build.VERSION.SDK_INT >= 16) {
            this.service.setCustomLockScreen(bCustomLockScreen && bLockScreen);
        }
        // Going through setPlayMode clears the shuffle queue only if the stored mode differs from
        // the current one.
        setPlayMode(playModeSetting);
        // A stored 0 leaves the sleep timer inactive, since only values above 0 set it active
        // below.
        this.service.sleepMinutes = nCloseScreenPlayTimes;
        this.service.sleepStartTime = 0L;
        this.service.scrobblerType = scrobbler;
        // Scrobbling counts as on for any value other than the "none" resource string. When it is
        // off and lastPlaying is set, the scrobbler is notified once with every flag false.
        boolean bScrobble = !scrobbler.equals(this.service.getString(R.string.scrobbler_value_none));
        if (this.service.lastPlaying && !bScrobble) {
            this.service.notifyScrobbler(false, false, false);
        }
        this.service.lockScreenActive = bScrobble;
        this.service.subsongSkipEnabled = bRepeatCurrent;
        SimPlaySrv simPlaySrv = this.service;
        boolean bActive = simPlaySrv.sleepMinutes > 0;
        simPlaySrv.setSleepTimerActive(bActive);
        this.service.setResampleMode(EqResampleMode);
        String str = "setResampleMode" + EqResampleMode;
        // This setting is read only on API 24 and later. Its default is the current
        // mediaSessionSupported, so a missing key never counts as a change. The notification is
        // rebuilt only when the value changed and lockScreen is non-null.
        if (osVer >= 24) {
            boolean Android_N_status_bar_api = sp.getBoolean("IsShowAndroidNNotiBar", this.service.mediaSessionSupported);
            if (Android_N_status_bar_api != this.service.mediaSessionSupported) {
                this.service.mediaSessionSupported = Android_N_status_bar_api;
                if (this.service.lockScreen != null) {
                    this.service.updateNotification(false);
                }
            }
        }
    }
}
