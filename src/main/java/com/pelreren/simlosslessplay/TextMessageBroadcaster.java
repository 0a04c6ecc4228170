/*
 * Runnable that sends one text message, with its show-toast flag, to every callback in the
 * service's callback list. The values are fixed at construction so it can be posted and run later.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;

class TextMessageBroadcaster implements Runnable {
	final SimPlaySrv service;
	final boolean showToast;
	final String message;

	TextMessageBroadcaster(SimPlaySrv srv, boolean val, String str) {
		this.service = srv;
		this.showToast = val;
		this.message = str;
	}

	@Override
	public void run() {
		// beginBroadcast must always be paired with finishBroadcast. A RemoteException from one
		// callback is logged and the rest still receive the event.
		final int count = service.callbackList.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				service.callbackList.getBroadcastItem(i).onTextMessage(showToast, message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		service.callbackList.finishBroadcast();
	}
}
