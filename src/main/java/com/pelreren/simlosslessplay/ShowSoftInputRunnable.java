/*
 * Asks the context's InputMethodManager to show the soft keyboard for the given view with
 * SHOW_IMPLICIT, which marks the request as not coming directly from the user.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowSoftInputRunnable implements Runnable {
    final Context context;
    final View view;

    ShowSoftInputRunnable(Context c, View v) {
        context = c;
        view = v;
    }

    @Override
    public void run() {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
