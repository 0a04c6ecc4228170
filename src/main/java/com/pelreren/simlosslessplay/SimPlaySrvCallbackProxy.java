/*
 * Turns each SimPlaySrvCallback event into a synchronous binder transaction on the remote binder.
 * Every request starts with the DESCRIPTOR token from obtain, then the event's arguments in order.
 * It goes through call, which recycles both parcels.
 */
package com.pelreren.simlosslessplay;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of SimPlaySrvCallbackStub for a binder from another process: each call writes the
 * parcel that the stub reads for the same transaction code.
 */
class SimPlaySrvCallbackProxy implements SimPlaySrvCallback {
	private final IBinder remote;

	SimPlaySrvCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private void call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		// Flags 0 makes this a blocking two-way call, so an event waits until the receiving
		// process has handled it. No reply payload is read, only the exception header.
		remote.transact(code, data, reply, 0);
		data.recycle();
		reply.readException();
		reply.recycle();
	}

	private static Parcel obtain() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	@Override
	public void onPlayStateChanged(String stateName) throws RemoteException {
		Parcel data = obtain();
		data.writeString(stateName);
		call(Function_OnPlayStateChanged_Code, data);
	}

	@Override
	public void onTextMessage(boolean showToast, String text) throws RemoteException {
		Parcel data = obtain();
		data.writeInt(showToast ? 1 : 0);
		data.writeString(text);
		call(Function_OnTextMessage_Code, data);
	}

	@Override
	public void onExitRequested() throws RemoteException {
		call(Function_OnExitRequested_Code, obtain());
	}

	@Override
	public void onRefresh() throws RemoteException {
		call(Function_Refresh_Code, obtain());
	}
}
