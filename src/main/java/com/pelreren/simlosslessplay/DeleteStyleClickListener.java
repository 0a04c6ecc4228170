/*
 * Handles a pick from a list of names by asking for confirmation. OK passes the picked index to
 * RemoveItemClickListener, and Cancel goes to DismissCancelClickListener.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DeleteStyleClickListener implements DialogInterface.OnClickListener {

    final CharSequence[] names;
    final DeleteStyleButtonListener owner;

    DeleteStyleClickListener(DeleteStyleButtonListener owner, CharSequence[] names) {
        this.owner = owner;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button codes such as DialogInterface.BUTTON_POSITIVE are negative, so only list-item
        // indexes that fall within names go on to the confirmation.
        if (which < 0 || which >= names.length) {
            return;
        }
        // The confirmation is built on the owner's activity, and the picked name is embedded in
        // the message text.
        new AlertDialog.Builder(owner.activity)
                .setMessage(new StringBuilder("\u041e\u043a, \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0441\u0442\u0438\u043b\u044c\"").append(names[which]).append("'?").toString())
                .setPositiveButton(android.R.string.ok, new RemoveItemClickListener(this, which))
                .setNegativeButton(android.R.string.cancel, new DismissCancelClickListener(this))
                .show();
    }
}
