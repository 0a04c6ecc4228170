/*
 * Holds a context and an intent; when run, it calls startService with them, so the service start
 * can be posted or deferred.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.content.Intent;

class ServiceStarter implements Runnable {
    private Context context;
    private Intent intent;

    public ServiceStarter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
		context.startService(intent);
    }
}
