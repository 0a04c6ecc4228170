/*
 * Handler that delivers dialog button clicks: for a message whose what is the neutral, negative or
 * positive button id, it calls the OnClickListener carried in obj with the dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DialogButtonHandler extends Handler {
    private WeakReference dialogRef;

    public DialogButtonHandler(MainActivityV2 activity, DialogInterface dialog) {
        super();
        // Held weakly, so once the dialog is collected the listener receives null.
        this.dialogRef = new WeakReference(dialog);
    }

    public void handleMessage(Message message) {
        if(message.what == DialogInterface.BUTTON_NEUTRAL || message.what == DialogInterface.BUTTON_NEGATIVE || message.what == DialogInterface.BUTTON_POSITIVE) {
            DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)message.obj;
            listener.onClick((DialogInterface)this.dialogRef.get(), message.what);
        }

    }
}
