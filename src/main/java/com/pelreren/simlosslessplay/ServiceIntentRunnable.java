/*
 * Passes the stored intent to handleMediaButton on the service reached through the handler's
 * service field, deferring that call to whenever this runnable runs.
 */
package com.pelreren.simlosslessplay;

import android.content.Intent;

class ServiceIntentRunnable implements Runnable {
		final HeadsetButtonHandler owner;
	private Intent intent;

	public ServiceIntentRunnable( HeadsetButtonHandler handler, Intent serviceIntent ) {
		super();
		owner = handler;
		this.intent = serviceIntent;
	}

	public void run() {
		owner.service.service.handleMediaButton(intent);
	}
}
