/*
 * Receiving side of SimPlaySrvCallback. Subclasses implement the four callbacks, and onTransact
 * unpacks each incoming Parcel and calls the matching one. asInterface turns an IBinder into the
 * interface, returning the object itself in the same process and a proxy otherwise.
 */
package com.pelreren.simlosslessplay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SimPlaySrvCallbackStub extends Binder implements
		SimPlaySrvCallback {

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		// Each handled call case checks the descriptor, reads its arguments in order, calls the
		// method, then breaks out to writeNoException. Unknown codes fall to Binder's own
		// handling.
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString( SimPlaySrvCallback.DESCRIPTOR );
			return true;
		}
		case Function_OnTextMessage_Code: {
			// enforceInterface throws SecurityException when the caller wrote a different
			// descriptor, so a mismatched sender is rejected before any arguments are read.
			data.enforceInterface( SimPlaySrvCallback.DESCRIPTOR );
			// Reads must follow the sender's write order: int flag first, then the text.
			boolean showToast = data.readInt() != 0;
			String text = data.readString();
			onTextMessage( showToast, text );
			break;
		}
		case Function_OnExitRequested_Code: {
			data.enforceInterface( SimPlaySrvCallback.DESCRIPTOR );
			// exit requests are handled on the activity's handler thread
			onExitRequested();
			break;
		}
		case Function_OnPlayStateChanged_Code: {
			data.enforceInterface( SimPlaySrvCallback.DESCRIPTOR );
			String stateName = data.readString();
			onPlayStateChanged( stateName );
			break;
		}
		case Function_Refresh_Code: {
			data.enforceInterface( SimPlaySrvCallback.DESCRIPTOR );
			onRefresh();
			break;
		}
		default:
			return super.onTransact(code, data, reply, flags);
		}
		// Marks the reply as successful for the caller's readException; the INTERFACE_TRANSACTION
		// case returns earlier and skips this.
		reply.writeNoException();
		return true;
	}

	public SimPlaySrvCallbackStub() {
		// attachInterface registers this object under the descriptor, which lets
		// queryLocalInterface in asInterface return it directly for same-process callers.
		this.attachInterface(this, SimPlaySrvCallback.DESCRIPTOR);
	}

	public static SimPlaySrvCallback asInterface(IBinder obj) {
		// A null binder yields a null interface rather than a proxy.
		if ((obj == null)) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(SimPlaySrvCallback.DESCRIPTOR);
		if (((iin != null) && (iin instanceof SimPlaySrvCallback))) {
			return ((SimPlaySrvCallback) iin);
		}
		return new SimPlaySrvCallbackProxy(obj);
	}

}
