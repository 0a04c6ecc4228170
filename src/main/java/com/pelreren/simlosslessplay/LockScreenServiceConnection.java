package com.pelreren.simlosslessplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class LockScreenServiceConnection implements ServiceConnection {
	LockScreenServiceConnection(LockScreenActivity activity1) {
		activity = activity1;

	}
	final LockScreenActivity activity;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The connection is used once: the proxy is kept, the binding is released, and then
		// postInfoUpdate runs.
		activity.service = SimPlaySrvStub.asInterface(service);
		activity.unbindService(activity.mConnection);
		LockScreenActivity.postInfoUpdate(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so callers see the service as gone.
		activity.service = null;
	}


}
