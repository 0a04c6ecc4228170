/*
 * Runnable that tells every callback registered with SimPlaySrv that exit was requested. When no
 * callback is registered, it stops the service instead. It reads the service's callbackList
 * directly, so it needs the service that owns that list.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;

class ExitRequestBroadcaster implements Runnable {
	final SimPlaySrv service;
	ExitRequestBroadcaster(SimPlaySrv srv) {
		service = srv;
	}
	
	@Override
	public void run() {
		// Each beginBroadcast must be matched by finishBroadcast. A failing client is skipped so
		// the rest are still notified.
		int n = service.callbackList.beginBroadcast();
		for (int i=0; i<n; i++) {
			try {
				service.callbackList.getBroadcastItem(i).onExitRequested();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		service.callbackList.finishBroadcast();
		// With no registered callbacks, the service stops itself.
		if (n==0){
			service.stopSelf();
		}
	}


}
