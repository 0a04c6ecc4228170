package com.pelreren.simlosslessplay;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote player control; every call may throw RemoteException if the binder link fails.
 */
public interface PlayerService extends IInterface
{

	/**
	 * PlaybackTask sends songs in arrays of at most 512 per call, and only files that pass
	 * MainActivityV2.isAudioFile.
	 */
	void enqueueSongs(
			MusicInfo[] songs, boolean autoNext)
					throws RemoteException;

	void swapItems(int from, int to)
			throws RemoteException;

	void startPlayback()
			throws RemoteException;

	void setAutoNext(boolean enabled)
			throws RemoteException;

	void next()
			throws RemoteException;

	void setShuffle(boolean enabled)
			throws RemoteException;

	boolean isPaused()
			throws RemoteException;

	int getPlayState()
			throws RemoteException;

	String getTitle()
			throws RemoteException;

	int getPosition() throws RemoteException;

	void unregisterCallback(
			SimPlaySrvCallback callback)
					throws RemoteException;

	void pause() throws RemoteException;

	boolean isRepeat() throws RemoteException;

	void setPosition(int position)
			throws RemoteException;

	String getCurrentFile()
			throws RemoteException;

	void setSpeed(int speed) throws RemoteException;

	/**
	 * PlaybackTask replaces the queue only when this returns true.
	 */
	boolean stop() throws RemoteException;

	void setActiveMode(boolean active)
			throws RemoteException;

	void enqueueIds(int[] ids,
                    boolean autoNext) throws RemoteException;

	void removeIds(int[] ids)
			throws RemoteException;

	void removeAt(int index) throws RemoteException;

	int[] getActiveIds() throws RemoteException;

	void resume() throws RemoteException;

	boolean hasNext() throws RemoteException;

	void setRepeat(boolean repeat)
			throws RemoteException;

	void setSilent(boolean silent)
			throws RemoteException;

	int getQueueSize() throws RemoteException;

	/**
	 * The result is passed to PlayerState.valueOf, so it must be exactly one constant name. Any
	 * other value throws IllegalArgumentException.
	 */
	String getStateName() throws RemoteException;

	boolean isActive() throws RemoteException;

	void renameEntry(String oldName, String newName)
			throws RemoteException;

	void copyFile(String source, String target)
			throws RemoteException;

	void moveItem(int from, int to)
			throws RemoteException;

	void toggleShuffle() throws RemoteException;

	int getTrackCount() throws RemoteException;

	String getCurrentTitle()
			throws RemoteException;

	boolean isPlaying() throws RemoteException;

	int[] getQueueIds() throws RemoteException;

	void clearQueue() throws RemoteException;

	void setMode(int mode)
			throws RemoteException;

	void registerCallback(
			SimPlaySrvCallback callback)
					throws RemoteException;

	MusicInfo getCurrentMusic()
			throws RemoteException;

	void openRange(String path, long start,
                   long end) throws RemoteException;

	void removeByPath(String path)
			throws RemoteException;

	int getCurrentIndex()
			throws RemoteException;

	void setSelection(int index)
			throws RemoteException;

	boolean isReady() throws RemoteException;

	void reload() throws RemoteException;

	AudiotagTag getTag(int index)
			throws RemoteException;

	byte[] getArtwork(int width, int height)
			throws RemoteException;

	void setNames(String[] names)
			throws RemoteException;

	void openFile(String path) throws RemoteException;

	String[] getNames() throws RemoteException;

	int[] getPlaylistIds() throws RemoteException;

	String getAlbum() throws RemoteException;

	String getCurrentPath() throws RemoteException;

	void stopService() throws RemoteException;

	boolean toggleMute(boolean mute)
			throws RemoteException;

	int getPlaybackMode()
			throws RemoteException;

	int insertSongs(int index,
                    MusicInfo[] songs) throws RemoteException;

	/**
	 * Takes a double, unlike setPosition, which takes an int.
	 */
	boolean setFilePosition(double position) throws RemoteException;

	void release() throws RemoteException;
}
