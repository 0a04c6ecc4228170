/*
 * A Runnable that passes its message to MainActivityV2.openDirectory on the owner's activity and
 * can also show the message as a long toast.
 */
package com.pelreren.simlosslessplay;

import android.widget.Toast;

class MessageToastTask implements Runnable {
    final String message;
    final boolean showToast;
    final PlayCallbackAdapter owner;

    MessageToastTask(PlayCallbackAdapter playCallbackAdapter, String str, boolean z) {
        this.owner = playCallbackAdapter;
        this.message = str;
        this.showToast = z;
    }

    @Override
    public void run() {
        // openDirectory receives the message on every run; the showToast flag only controls the
        // toast.
        MainActivityV2.openDirectory(this.owner.owner.activity, this.message);
        if (this.showToast) {
            Toast.makeText(this.owner.owner.activity.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
        }
    }
}
