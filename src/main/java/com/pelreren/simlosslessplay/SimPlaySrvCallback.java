/*
 * Binder interface for callbacks to a client: play-state changes, text messages, exit requests and
 * refresh. Each method has its own transaction code, counting up from FIRST_CALL_TRANSACTION.
 * DESCRIPTOR is the token both sides write and check.
 */
package com.pelreren.simlosslessplay;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SimPlaySrvCallback extends IInterface {

	public static final String DESCRIPTOR = "com.pelreren.simlosslessplay.ISimPlaySrvCallback";
	/**
	 * The sending and receiving sides must agree on these codes, because SimPlaySrvCallbackStub
	 * dispatches on exactly these values.
	 */
	public static final int Function_OnPlayStateChanged_Code = IBinder.FIRST_CALL_TRANSACTION;
	public static final int Function_OnTextMessage_Code = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int Function_OnExitRequested_Code = IBinder.FIRST_CALL_TRANSACTION + 2;
	public static final int Function_Refresh_Code = IBinder.FIRST_CALL_TRANSACTION + 3;
	
	public void onPlayStateChanged(String stateName) throws RemoteException;
	
	public void onTextMessage(boolean showToast, String text) throws RemoteException;
	
	public void onExitRequested() throws RemoteException;
	
	public void onRefresh() throws RemoteException;

}
