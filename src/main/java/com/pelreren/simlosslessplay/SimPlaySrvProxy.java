/*
 * Marshals every PlayerService method into a binder transaction on remote. obtain starts the
 * request parcel with the stub's descriptor, the method appends its arguments, and call sends it
 * under a numbered code and hands back the reply. The code and the write order of each method must
 * match what the stub reads for that code, and each reply is read in the order the stub wrote it.
 * Booleans travel as int 1 or 0 and come back with any non-zero int meaning true. Every reply
 * parcel is recycled by the method that received it, after its last read.
 */
package com.pelreren.simlosslessplay;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of SimPlaySrvStub for a binder from another process: each call writes the parcel
 * that the stub reads for the same transaction code. In the app's own process asInterface returns
 * SimPlaySrvBinder instead.
 */
class SimPlaySrvProxy implements PlayerService {
	private final IBinder remote;

	SimPlaySrvProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private static Parcel obtain() {
		Parcel data = Parcel.obtain();
		// Written before any argument, since the receiving side reads and checks the token first.
		data.writeInterfaceToken(SimPlaySrvStub.DESCRIPTOR);
		return data;
	}

	/**
	 * Sends data, recycles it and returns the reply positioned after the exception header. The
	 * caller recycles the reply.
	 */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		// Flags 0 makes the transaction two-way, so the calling thread blocks until the service
		// has replied.
		remote.transact(code, data, reply, 0);
		// The request is not needed once transact returns, so it is recycled here, and callers
		// must not touch it after call.
		data.recycle();
		// Rethrows an exception the service reported in the reply header. This read must come
		// before any result value, because every getter expects the reply to be positioned after
		// the header.
		reply.readException();
		return reply;
	}


	@Override
	public void setHeadsetReceiver(boolean register) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(register ? 1 : 0);
		// call hands back the reply even when no result is expected, so it is recycled at once.
		call(1, data).recycle();
	}

	@Override
	public void enqueueSongs(MusicInfo[] songs, boolean fromQueue) throws RemoteException {
		Parcel data = obtain();
		// writeTypedArray writes the length, or -1 for a null array, then for each element a 1 or
		// 0 presence flag followed by its fields. Flags 0 asks for no write-return-value handling.
		data.writeTypedArray(songs, 0);
		// Written after the array, so the stub has to read the array first.
		data.writeInt(fromQueue ? 1 : 0);
		call(2, data).recycle();
	}

	@Override
	public void removeByIndexes(int[] indexes, boolean turnOffQueue) throws RemoteException {
		Parcel data = obtain();
		// writeIntArray writes the length, or -1 for null, then the elements; an empty array goes
		// as length 0.
		data.writeIntArray(indexes);
		data.writeInt(turnOffQueue ? 1 : 0);
		call(3, data).recycle();
	}

	@Override
	public void removeByPaths(String[] paths) throws RemoteException {
		Parcel data = obtain();
		// writeStringArray writes the length, or -1 for null, then each string, null entries
		// included.
		data.writeStringArray(paths);
		call(4, data).recycle();
	}

	@Override
	public void moveQueueItem(int from, int to) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(from);
		data.writeInt(to);
		call(5, data).recycle();
	}

	@Override
	public boolean prepare() throws RemoteException {
		Parcel reply = call(6, obtain());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public boolean play() throws RemoteException {
		Parcel reply = call(7, obtain());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public boolean pause() throws RemoteException {
		Parcel reply = call(8, obtain());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public boolean stop() throws RemoteException {
		Parcel reply = call(9, obtain());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public boolean seekTo(double seconds) throws RemoteException {
		Parcel data = obtain();
		// Sent as a double, so a position such as 12.5 seconds keeps its fraction.
		data.writeDouble(seconds);
		Parcel reply = call(10, data);
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public void playPrevious() throws RemoteException {
		call(11, obtain()).recycle();
	}

	@Override
	public void playNext() throws RemoteException {
		call(12, obtain()).recycle();
	}

	@Override
	public void setCurrentIndex(int index) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(index);
		call(13, data).recycle();
	}

	@Override
	public void onPlayComplete() throws RemoteException {
		call(14, obtain()).recycle();
	}

	@Override
	public boolean release() throws RemoteException {
		Parcel reply = call(15, obtain());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public MusicInfo getCurrentMusic() throws RemoteException {
		Parcel reply = call(16, obtain());
		// A leading int tells whether an object follows. 0 gives null and nothing else is read;
		// non-zero lets CREATOR read the MusicInfo fields.
		MusicInfo result = reply.readInt() != 0 ? MusicInfo.CREATOR.createFromParcel(reply) : null;
		reply.recycle();
		return result;
	}

	@Override
	public AudiotagTag getTag(int type) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(type);
		Parcel reply = call(17, data);
		// Same presence-flag form as getCurrentMusic; the cast narrows what CREATOR returns to
		// AudiotagTag.
		AudiotagTag result = reply.readInt() != 0 ? (AudiotagTag) AudiotagTag.CREATOR.createFromParcel(reply) : null;
		reply.recycle();
		return result;
	}

	@Override
	public String getStreamInfo() throws RemoteException {
		Parcel reply = call(18, obtain());
		// readString gives null if the service wrote a null string, so this can return null.
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public int getCurrentIndex() throws RemoteException {
		Parcel reply = call(19, obtain());
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public void clearShuffleQueue() throws RemoteException {
		call(21, obtain()).recycle();
	}

	@Override
	public boolean isPlayMusicInMusicQueue() throws RemoteException {
		Parcel reply = call(22, obtain());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public String getPlayState() throws RemoteException {
		Parcel reply = call(23, obtain());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public int getDuration() throws RemoteException {
		Parcel reply = call(24, obtain());
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public int getSavedSeekTime() throws RemoteException {
		Parcel reply = call(25, obtain());
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public int getAudioSessionId() throws RemoteException {
		Parcel reply = call(26, obtain());
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public void requestPlayInfo() throws RemoteException {
		call(27, obtain()).recycle();
	}

	@Override
	public void setPlayMode(String playMode) throws RemoteException {
		Parcel data = obtain();
		data.writeString(playMode);
		// A null playMode is written as a null string and read back as null on the other side.
		call(28, data).recycle();
	}

	@Override
	public void reloadPreferences() throws RemoteException {
		call(29, obtain()).recycle();
	}

	@Override
	public void saveAudioFxPreference(String customBandLevel, String customBandLevel2) throws RemoteException {
		Parcel data = obtain();
		data.writeString(customBandLevel);
		data.writeString(customBandLevel2);
		call(30, data).recycle();
	}

	@Override
	public void registerCallback(SimPlaySrvCallback callback) throws RemoteException {
		Parcel data = obtain();
		// Only the callback's binder is sent, and a null callback sends a null binder.
		// unregisterCallback sends the same binder, so both calls identify the callback by one
		// binder object.
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		call(31, data).recycle();
	}

	@Override
	public void unregisterCallback(SimPlaySrvCallback callback) throws RemoteException {
		Parcel data = obtain();
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		call(32, data).recycle();
	}

	@Override
	public void requestAudioFocus() throws RemoteException {
		call(33, obtain()).recycle();
	}

	@Override
	public void setForegroundActivity(String className) throws RemoteException {
		Parcel data = obtain();
		data.writeString(className);
		call(34, data).recycle();
	}

	@Override
	public byte[] readCoverData(int offset, int length) throws RemoteException {
		Parcel data = obtain();
		// offset and length are sent as given. The size of the returned array comes from the
		// reply, not from length.
		data.writeInt(offset);
		data.writeInt(length);
		Parcel reply = call(35, data);
		// createByteArray returns null when the reply carries -1 as the length, so callers must
		// handle a null result.
		byte[] result = reply.createByteArray();
		reply.recycle();
		return result;
	}

	@Override
	public String getCoverPath() throws RemoteException {
		Parcel reply = call(36, obtain());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public String getLyric() throws RemoteException {
		Parcel reply = call(37, obtain());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public int copyPlaylistRange(int fromIndex, MusicInfo[] dest) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(fromIndex);
		// Only dest's capacity is sent, or -1 for a null dest. The entries themselves come back in
		// the reply.
		data.writeInt(dest != null ? dest.length : -1);
		Parcel reply = call(38, data);
		// The int result comes before the array in the reply, so it must be read first.
		int result = reply.readInt();
		// readTypedArray fills the existing dest slots in place and throws if the reply's array
		// length differs from dest.length. For example, a dest of 10 needs a reply array of
		// exactly 10.
		reply.readTypedArray(dest, MusicInfo.CREATOR);
		reply.recycle();
		return result;
	}

	@Override
	public int getPlaylistSize() throws RemoteException {
		Parcel reply = call(39, obtain());
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public void savePlayList() throws RemoteException {
		call(40, obtain()).recycle();
	}

	@Override
	public void setCategory(String rootName, long fileSize, long categoryId) throws RemoteException {
		Parcel data = obtain();
		data.writeString(rootName);
		// The string goes first, then fileSize and categoryId as 8-byte longs. Swapping the two
		// longs would go unnoticed by the parcel and mix up the values.
		data.writeLong(fileSize);
		data.writeLong(categoryId);
		call(41, data).recycle();
	}

	@Override
	public int getPosition() throws RemoteException {
		Parcel reply = call(42, obtain());
		int result = reply.readInt();
		reply.recycle();
		return result;
	}

	@Override
	public void setAudioFxEnabled(boolean enabled) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(enabled ? 1 : 0);
		call(43, data).recycle();
	}

	@Override
	public boolean setupAudioFx(boolean shouldStart) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(shouldStart ? 1 : 0);
		Parcel reply = call(44, data);
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public void restorePlayback(String path, String playStateName) throws RemoteException {
		Parcel data = obtain();
		data.writeString(path);
		data.writeString(playStateName);
		call(45, data).recycle();
	}

	@Override
	public String getEqBandLevels() throws RemoteException {
		Parcel reply = call(46, obtain());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public String getCustomEqPresets() throws RemoteException {
		Parcel reply = call(47, obtain());
		String result = reply.readString();
		reply.recycle();
		return result;
	}

	@Override
	public void applyAudioFx() throws RemoteException {
		call(48, obtain()).recycle();
	}

	@Override
	public void playAt(int index) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(index);
		call(49, data).recycle();
	}

	@Override
	public boolean isNativeAudioFx() throws RemoteException {
		Parcel reply = call(50, obtain());
		boolean result = reply.readInt() != 0;
		reply.recycle();
		return result;
	}

	@Override
	public void getAudioFxParams(int[] values) throws RemoteException {
		Parcel data = obtain();
		// As with copyPlaylistRange, only the length goes out and the values come back into the
		// caller's array.
		data.writeInt(values != null ? values.length : -1);
		Parcel reply = call(51, data);
		// readIntArray overwrites values in place and throws if the reply's length differs from
		// values.length.
		reply.readIntArray(values);
		reply.recycle();
	}

	@Override
	public String[] getEqualizerPresets() throws RemoteException {
		Parcel reply = call(52, obtain());
		// createStringArray builds a new array, or returns null when the reply carries -1 as the
		// length.
		String[] result = reply.createStringArray();
		reply.recycle();
		return result;
	}

	@Override
	public int[] getEqualizerBandLevelRange() throws RemoteException {
		Parcel reply = call(53, obtain());
		// Each int[] getter returns a fresh array from createIntArray, or null if the reply
		// carries -1 as the length.
		int[] result = reply.createIntArray();
		reply.recycle();
		return result;
	}

	@Override
	public int[] getEqualizerCenterFreqValues() throws RemoteException {
		Parcel reply = call(54, obtain());
		int[] result = reply.createIntArray();
		reply.recycle();
		return result;
	}

	@Override
	public int[] getEqualizerBandValues() throws RemoteException {
		Parcel reply = call(55, obtain());
		int[] result = reply.createIntArray();
		reply.recycle();
		return result;
	}

	@Override
	public void setEqualizerEnabled(boolean enabled) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(enabled ? 1 : 0);
		call(56, data).recycle();
	}

	@Override
	public void setEqualizerPreset(int preset) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(preset);
		call(57, data).recycle();
	}

	@Override
	public void setEqualizerBandLevel(int band, int level) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(band);
		data.writeInt(level);
		call(58, data).recycle();
	}

	@Override
	public void setVirtualizerEnabled(boolean enabled) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(enabled ? 1 : 0);
		call(59, data).recycle();
	}

	@Override
	public void setVirtualizerStrength(int strength) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(strength);
		call(60, data).recycle();
	}

	@Override
	public void setBassBoostEnabled(boolean enabled) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(enabled ? 1 : 0);
		call(61, data).recycle();
	}

	@Override
	public void setBassBoostStrength(int strength) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(strength);
		call(62, data).recycle();
	}

	@Override
	public void clearQueue(boolean forceClear) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(forceClear ? 1 : 0);
		call(63, data).recycle();
	}
}
