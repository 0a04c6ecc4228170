package com.pelreren.simlosslessplay;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SimPlaySrvCallback extends IInterface {

	/**
	 * Must be identical on both ends of the binder, or enforceInterface rejects every call.
	 */
	public static final String DESCRIPTOR = "com.pelreren.simlosslessplay.ISimPlaySrvCallback";
	/**
	 * Codes run consecutively from FIRST_CALL_TRANSACTION. Reordering them changes the wire
	 * protocol, so stub and proxy must change together.
	 */
	public static final int Function_OnMessage_Code = IBinder.FIRST_CALL_TRANSACTION;
	public static final int Function_OnTrackChanged_Code = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int Function_OnStatusChanged_Code = IBinder.FIRST_CALL_TRANSACTION + 2;
	public static final int Function_Refresh_Code = IBinder.FIRST_CALL_TRANSACTION + 3;
	
	public void onMessage(String messageText) throws RemoteException;
	
	public void onTrackChanged(boolean doFadeOut, String coverFile) throws RemoteException;
	
	public void onStatusChanged() throws RemoteException;
	
	public void onRefresh() throws RemoteException;

}
