/*
 * Receives Binder calls for the player service and turns each numbered transaction into a call on
 * this object's PlayerService methods or on the service held by SimPlaySrvBinder. Clients get a
 * PlayerService through asInterface, which hands back this object itself inside the same process
 * and wraps the binder in SimPlaySrvProxy otherwise. Every transaction starts by checking the
 * interface token, reads its arguments in the order the sender wrote them, and answers with
 * writeNoException followed by any result. Booleans travel as ints, objects and arrays as nullable
 * parcel values, and unknown codes fall back to Binder.
 */
package com.pelreren.simlosslessplay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 播放服务的AIDL Stub，将Binder调用分发给服务端实现
 */
public abstract class SimPlaySrvStub extends Binder implements PlayerService {

	/**
	 * Interface token sent first by every caller; enforceInterface throws SecurityException when
	 * the token in the parcel differs, and asInterface looks the local object up by it.
	 */
	static final String DESCRIPTOR = "com.pelreren.simlosslessplay.ISimPlaySrv";
	
	public SimPlaySrvStub() {
		// Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
		// asInterface return it without a proxy.
		this.attachInterface(this, DESCRIPTOR);
	}
	
	public static PlayerService asInterface(IBinder binder) {
		// A null binder gives a null service instead of a proxy.
		if (binder == null) {
			return null;
		}
		IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
		// Same-process callers get this object directly; other callers get a SimPlaySrvProxy
		// around the binder.
		if ((iin != null) && (iin instanceof PlayerService)) {
			return (PlayerService) iin;
		} else {
			return new SimPlaySrvProxy(binder);
		}
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// The standard interface query is answered with the token alone.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case 1: {
			data.enforceInterface(DESCRIPTOR);
			boolean _arg0;
			// Booleans arrive as ints; any nonzero value means true.
			_arg0 = (0 != data.readInt());
			setHeadsetReceiver(_arg0);
			reply.writeNoException();
			return true;
		}
		case 2: {
			data.enforceInterface(DESCRIPTOR);
			MusicInfo[] _arg0;
			// The songs arrive as a typed MusicInfo array, followed by the boolean flag.
			_arg0 = data.createTypedArray(MusicInfo.CREATOR);
			boolean _arg1;
			_arg1 = (0 != data.readInt());
			enqueueSongs(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		// Codes 3, 5, 12, 20 and 34 cast this to SimPlaySrvBinder and use its service field
		// directly, so they only work when the stub is a SimPlaySrvBinder; any other subclass gets
		// a ClassCastException.
		case 3: {
			data.enforceInterface(DESCRIPTOR);
			int[] _arg0;
			_arg0 = data.createIntArray();
			boolean _arg1;
			_arg1 = (0 != data.readInt());
			((SimPlaySrvBinder) this).service.removeByIndexes(_arg0,_arg1);
			reply.writeNoException();
			return true;
		}
		case 4: {
			data.enforceInterface(DESCRIPTOR);
			String[] _arg0;
			_arg0 = data.createStringArray();
			removeByPaths(_arg0);
			reply.writeNoException();
			return true;
		}
		case 5: {
			data.enforceInterface(DESCRIPTOR);
			int arg0 = data.readInt();
			int arg1 = data.readInt();
			((SimPlaySrvBinder) this).service.moveSong(arg0,arg1);
			reply.writeNoException();
			return true;
		}
		case 6: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean _result;
			_result = prepare();
			reply.writeNoException();
			// Boolean results go back as 1 or 0 after the no-exception marker, in that order.
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		case 7: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean _result;
			_result = play();
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		case 8: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean _result;
			_result = pause();
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		case 9: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean _result;
			_result = stop();
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		case 10: {
			data.enforceInterface(DESCRIPTOR);
			double arg0 = data.readDouble();
			boolean _result;
			_result = seekTo(arg0);
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		case 11: {
			data.enforceInterface(DESCRIPTOR);
			
			playPrevious();
			reply.writeNoException();
			return true;
		}
		case 12: {
			data.enforceInterface(DESCRIPTOR);
			
			((SimPlaySrvBinder) this).service.playNext();
			reply.writeNoException();
			return true;
		}
		case 13: {
			data.enforceInterface(DESCRIPTOR);
			int arg0 = data.readInt();
			
			// Code 13 goes through this object's setCurrentIndex, while code 20 calls the
			// service's method of the same name directly.
			setCurrentIndex(arg0);
			reply.writeNoException();
			return true;
		}
		case 14: {
			data.enforceInterface(DESCRIPTOR);
			
			onPlayComplete();
			reply.writeNoException();
			return true;
		}
		case 15: {
			data.enforceInterface(DESCRIPTOR);
			
			// the reply is always 1
			release();
			reply.writeNoException();
			reply.writeInt(1);
			return true;
		}
		case 16: {
			data.enforceInterface(DESCRIPTOR);
			
			MusicInfo _result = getCurrentMusic();
			reply.writeNoException();
			// A nullable object is written as a 1 flag then its fields, or a lone 0 for null; flag
			// 1 passed to writeToParcel marks it as a return value.
			if (_result != null) {
				reply.writeInt(1);
				_result.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case 17: {
			data.enforceInterface(DESCRIPTOR);
			
			int arg0 = data.readInt();
			// The int argument is handed to getTag; the reply uses the same null-flag layout as
			// code 16.
			AudiotagTag _result = getTag(arg0);
			reply.writeNoException();
			if (_result != null) {
				reply.writeInt(1);
				_result.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case 18: {
			data.enforceInterface(DESCRIPTOR);
			
			String _result = getStreamInfo();
			reply.writeNoException();
			// writeString accepts null, so an absent stream info reaches the caller as null.
			reply.writeString(_result);
			return true;
		}
		case 19: {
			data.enforceInterface(DESCRIPTOR);
			
			// Int results are written directly after the no-exception marker.
			int _result = getCurrentIndex();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 20: {
			data.enforceInterface(DESCRIPTOR);
			int arg0 = data.readInt();
			
			((SimPlaySrvBinder) this).service.setCurrentIndex(arg0);
			reply.writeNoException();
			return true;
		}
		case 21: {
			data.enforceInterface(DESCRIPTOR);
			
			clearShuffleQueue();
			reply.writeNoException();
			return true;
		}
		case 22: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean _result = isPlayMusicInMusicQueue();
			reply.writeNoException();
			reply.writeInt(_result ? 1 : 0);
			return true;
		}
		case 23: {
			data.enforceInterface(DESCRIPTOR);
			
			String _result = getPlayState();
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case 24: {
			data.enforceInterface(DESCRIPTOR);
			
			int _result = getDuration();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 25: {
			data.enforceInterface(DESCRIPTOR);
			
			int _result = getSavedSeekTime();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 26: {
			data.enforceInterface(DESCRIPTOR);
			
			int _result = getAudioSessionId();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 27: {
			data.enforceInterface(DESCRIPTOR);
			
			requestPlayInfo();
			reply.writeNoException();
			return true;
		}
		case 28: {
			data.enforceInterface(DESCRIPTOR);
			String arg0 = data.readString();
			
			setPlayMode(arg0);
			reply.writeNoException();
			return true;
		}
		case 29: {
			data.enforceInterface(DESCRIPTOR);
			
			reloadPreferences();
			reply.writeNoException();
			return true;
		}
		case 30: {
			data.enforceInterface(DESCRIPTOR);
			
			String arg0 = data.readString();
			String arg1 = data.readString();
			// Two strings are passed to saveAudioFxPreference in the order read.
			saveAudioFxPreference(arg0, arg1);
			reply.writeNoException();
			return true;
		}
		case 31: {
			data.enforceInterface(DESCRIPTOR);
			
			// The callback binder is wrapped by SimPlaySrvCallbackStub.asInterface before
			// registering, and code 32 wraps it the same way to unregister.
			SimPlaySrvCallback arg0 = SimPlaySrvCallbackStub.asInterface(data.readStrongBinder());
			
			registerCallback(arg0);
			reply.writeNoException();
			return true;
		}
		case 32: {
			data.enforceInterface(DESCRIPTOR);
			SimPlaySrvCallback arg0 = SimPlaySrvCallbackStub.asInterface(data.readStrongBinder());
			
			unregisterCallback(arg0);
			reply.writeNoException();
			return true;
		}
		case 33: {
			data.enforceInterface(DESCRIPTOR);
			
			requestAudioFocus();
			reply.writeNoException();
			return true;
		}
		case 34: {
			data.enforceInterface(DESCRIPTOR);
			
			// The name is stored straight into the service's activityClassName field, with no
			// method call.
			String arg0 = data.readString();
			((SimPlaySrvBinder) this).service.activityClassName = arg0;
			reply.writeNoException();
			return true;
		}
		case 35: {
			data.enforceInterface(DESCRIPTOR);
			
			int arg0 = data.readInt();
			int arg1 = data.readInt();
			// A null result is written as length -1 by writeByteArray, which the caller reads back
			// as null.
			byte[] _result = readCoverData(arg0, arg1);
			reply.writeNoException();
			reply.writeByteArray(_result);
			return true;
		}
		case 36: {
			data.enforceInterface(DESCRIPTOR);
			
			String _result = getCoverPath();
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case 37: {
			data.enforceInterface(DESCRIPTOR);
			
			String _result = getLyric();
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case 38: {
			data.enforceInterface(DESCRIPTOR);
			
			int arg0 = data.readInt();
			MusicInfo[] arg2;
			// Code 38 passes an output array: the caller sends only its length, a negative one
			// meaning null. An empty array of that length is made here, copyPlaylistRange gets
			// arg0 and that array, and the reply holds its int result then the array, so whatever
			// it stores there reaches the caller. With length 20, a MusicInfo[20] is made and all
			// 20 slots are sent back, unset ones as null entries.
			int length2 = data.readInt();
			if (length2 < 0) {arg2 = null;} 
			else {arg2 = new MusicInfo[length2];}
			int _result = copyPlaylistRange(arg0,arg2);
			reply.writeNoException();
			reply.writeInt(_result);
			reply.writeTypedArray(arg2, 1);
			return true;
		}
		case 39: {
			data.enforceInterface(DESCRIPTOR);
			
			int _result = getPlaylistSize();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 40: {
			data.enforceInterface(DESCRIPTOR);
			
			savePlayList();
			reply.writeNoException();
			return true;
		}
		case 41: {
			data.enforceInterface(DESCRIPTOR);
			
			String arg0 = data.readString();
			// The category name is followed by two longs, read in that order.
			long arg1 = data.readLong();
			long arg2 = data.readLong();
			setCategory(arg0,arg1,arg2);
			reply.writeNoException();
			return true;
		}
		case 42: {
			data.enforceInterface(DESCRIPTOR);
			
			int _result = getPosition();
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case 43: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean _arg0;
			_arg0 = (0 != data.readInt());
			setAudioFxEnabled(_arg0);
			reply.writeNoException();
			return true;
		}
		case 44: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean _arg0;
			_arg0 = (0 != data.readInt());
			// setupAudioFx takes a boolean and returns one, both sent as ints.
			boolean _result = setupAudioFx(_arg0);
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			return true;
		}
		case 45: {
			data.enforceInterface(DESCRIPTOR);
			
			String _arg0;
			_arg0 = data.readString();
			String _arg1;
			_arg1 = data.readString();
			restorePlayback(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case 46: {
			data.enforceInterface(DESCRIPTOR);
			
			String result = getEqBandLevels();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case 47: {
			data.enforceInterface(DESCRIPTOR);
			
			String result = getCustomEqPresets();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case 48: {
			data.enforceInterface(DESCRIPTOR);
			
			applyAudioFx();
			reply.writeNoException();
			return true;
		}
		case 49: {
			data.enforceInterface(DESCRIPTOR);
			int _arg0;
			_arg0 = data.readInt();
			playAt(_arg0);
			reply.writeNoException();
			return true;
		}
		case 50: {
			data.enforceInterface(DESCRIPTOR);
			
			// Code 50 calls nothing and always answers 0.
			reply.writeNoException();
			reply.writeInt(0);
			return true;
		}
		case 51: {
			data.enforceInterface(DESCRIPTOR);
			
			int[] _result;
			// Code 51 uses the same output-array pattern as code 38: a length is read, an int
			// array of that size is passed to getAudioFxParams, then written back whole; a
			// negative length passes null.
			int _arg0_length = data.readInt();
			if (_arg0_length < 0) {
				_result = null;
			} else {
				_result = new int[_arg0_length];
			}
			getAudioFxParams(_result);
			reply.writeNoException();
			reply.writeIntArray(_result);
			return true;
		}
		case 52: {
			data.enforceInterface(DESCRIPTOR);
			
			// Codes 52 to 55 return arrays; a null array is written as length -1.
			String[] _result = getEqualizerPresets();
			reply.writeNoException();
			reply.writeStringArray(_result);
			return true;
		}
		case 53: {
			data.enforceInterface(DESCRIPTOR);
			
			int[] _result = getEqualizerBandLevelRange();
			reply.writeNoException();
			reply.writeIntArray(_result);
			return true;
		}
		case 54: {
			data.enforceInterface(DESCRIPTOR);
			
			int[] _result = getEqualizerCenterFreqValues();
			reply.writeNoException();
			reply.writeIntArray(_result);
			return true;
		}
		case 55: {
			data.enforceInterface(DESCRIPTOR);
			
			int[] _result = getEqualizerBandValues();
			reply.writeNoException();
			reply.writeIntArray(_result);
			return true;
		}
		// Codes 56, 59 and 61 turn an effect on or off from an int flag; 57, 58, 60 and 62 pass
		// int values straight through.
		case 56: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean arg0 = (0 != data.readInt());
			setEqualizerEnabled(arg0);
			reply.writeNoException();
			return true;
		}
		case 57: {
			data.enforceInterface(DESCRIPTOR);
			
			int arg0 = data.readInt();
			setEqualizerPreset(arg0);
			reply.writeNoException();
			return true;
		}
		case 58: {
			data.enforceInterface(DESCRIPTOR);
			
			int arg0 = data.readInt();
			int arg1 = data.readInt();
			setEqualizerBandLevel(arg0, arg1);
			reply.writeNoException();
			return true;
		}
		case 59: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean arg0 = (0 != data.readInt());
			setVirtualizerEnabled(arg0);
			reply.writeNoException();
			return true;
		}
		case 60: {
			data.enforceInterface(DESCRIPTOR);
			
			int arg0 = data.readInt();
			setVirtualizerStrength(arg0);
			reply.writeNoException();
			return true;
		}
		case 61: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean arg0 = (0 != data.readInt());
			setBassBoostEnabled(arg0);
			reply.writeNoException();
			return true;
		}
		case 62: {
			data.enforceInterface(DESCRIPTOR);
			
			int arg0 = data.readInt();
			setBassBoostStrength(arg0);
			reply.writeNoException();
			return true;
		}
		case 63: {
			data.enforceInterface(DESCRIPTOR);
			
			boolean arg0 = (0 != data.readInt());
			// The flag for clearQueue arrives as an int like every other boolean.
			clearQueue(arg0);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not matched above go to Binder's default handling, which serves the standard
		// system transactions and otherwise returns false.
		return super.onTransact(code, data, reply, flags);
	}

}
