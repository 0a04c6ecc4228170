/*
 * Binder interface to the playback service. It covers queue editing, transport control, track and
 * stream info, cover and lyric access, callbacks, and audio effects (equalizer, virtualizer, bass
 * boost). PlaybackTask replaces the queue in this order: stop, clearQueue, enqueueSongs in
 * batches, setCurrentIndex(0), then prepare followed by play, or onPlayComplete when prepare
 * returns false.
 */
package com.pelreren.simlosslessplay;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote player control; every call may throw RemoteException if the binder link fails.
 * Methods are listed in the order of their SimPlaySrvStub transaction codes (1..62, then 63).
 */
public interface PlayerService extends IInterface
{

	void setHeadsetReceiver(boolean register)
			throws RemoteException;

	/**
	 * PlaybackTask passes arrays of at most 512 entries per call and hands its autoNext value in
	 * as fromQueue.
	 */
	void enqueueSongs(
			MusicInfo[] songs, boolean fromQueue)
					throws RemoteException;

	void removeByIndexes(int[] indexes,
                    boolean turnOffQueue) throws RemoteException;

	void removeByPaths(String[] paths)
			throws RemoteException;

	void moveQueueItem(int from, int to)
			throws RemoteException;

	boolean prepare() throws RemoteException;

	boolean play() throws RemoteException;

	boolean pause() throws RemoteException;

	/**
	 * When this returns false, PlaybackTask leaves the existing queue untouched.
	 */
	boolean stop() throws RemoteException;

	/**
	 * Takes seconds as a double, unlike setCurrentIndex, which takes a queue index.
	 */
	boolean seekTo(double seconds) throws RemoteException;

	void playPrevious() throws RemoteException;

	void playNext() throws RemoteException;

	void setCurrentIndex(int index)
			throws RemoteException;

	void onPlayComplete() throws RemoteException;

	boolean release() throws RemoteException;

	MusicInfo getCurrentMusic()
			throws RemoteException;

	AudiotagTag getTag(int type)
			throws RemoteException;

	String getStreamInfo() throws RemoteException;

	int getCurrentIndex()
			throws RemoteException;

	void clearShuffleQueue() throws RemoteException;

	boolean isPlayMusicInMusicQueue() throws RemoteException;

	/**
	 * PlaybackTask passes the result to PlayerState.valueOf, so it has to be one of that enum's
	 * constant names; any other string throws IllegalArgumentException.
	 */
	String getPlayState() throws RemoteException;

	int getDuration() throws RemoteException;

	int getSavedSeekTime() throws RemoteException;

	int getAudioSessionId() throws RemoteException;

	void requestPlayInfo() throws RemoteException;

	void setPlayMode(String playMode)
			throws RemoteException;

	void reloadPreferences() throws RemoteException;

	void saveAudioFxPreference(String customBandLevel, String customBandLevel2)
			throws RemoteException;

	void registerCallback(
			SimPlaySrvCallback callback)
					throws RemoteException;

	void unregisterCallback(
			SimPlaySrvCallback callback)
					throws RemoteException;

	void requestAudioFocus() throws RemoteException;

	void setForegroundActivity(String className)
			throws RemoteException;

	byte[] readCoverData(int offset, int length)
			throws RemoteException;

	String getCoverPath() throws RemoteException;

	String getLyric() throws RemoteException;

	int copyPlaylistRange(int fromIndex,
                    MusicInfo[] dest) throws RemoteException;

	int getPlaylistSize() throws RemoteException;

	/**
	 * PlaybackTask calls this after appending songs while the state is MPS_PAUSE.
	 */
	void savePlayList() throws RemoteException;

	void setCategory(String rootName, long fileSize,
                   long categoryId) throws RemoteException;

	int getPosition() throws RemoteException;

	void setAudioFxEnabled(boolean enabled)
			throws RemoteException;

	boolean setupAudioFx(boolean shouldStart)
			throws RemoteException;

	void restorePlayback(String path, String playStateName)
			throws RemoteException;

	String getEqBandLevels() throws RemoteException;

	String getCustomEqPresets() throws RemoteException;

	void applyAudioFx() throws RemoteException;

	void playAt(int index)
			throws RemoteException;

	boolean isNativeAudioFx() throws RemoteException;

	void getAudioFxParams(int[] values)
			throws RemoteException;

	String[] getEqualizerPresets() throws RemoteException;

	int[] getEqualizerBandLevelRange() throws RemoteException;

	int[] getEqualizerCenterFreqValues() throws RemoteException;

	int[] getEqualizerBandValues() throws RemoteException;

	void setEqualizerEnabled(boolean enabled)
			throws RemoteException;

	void setEqualizerPreset(int preset)
			throws RemoteException;

	void setEqualizerBandLevel(int band, int level)
			throws RemoteException;

	void setVirtualizerEnabled(boolean enabled)
			throws RemoteException;

	void setVirtualizerStrength(int strength)
			throws RemoteException;

	void setBassBoostEnabled(boolean enabled)
			throws RemoteException;

	void setBassBoostStrength(int strength)
			throws RemoteException;

	/**
	 * PlaybackTask calls this with false after a successful stop and before enqueueing the new
	 * tracks.
	 */
	void clearQueue(boolean forceClear) throws RemoteException;
}
