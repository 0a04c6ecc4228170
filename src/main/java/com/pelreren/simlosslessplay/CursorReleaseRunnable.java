package com.pelreren.simlosslessplay;

import shared.util.text.helper.TextBuilder;

class CursorReleaseRunnable implements Runnable {
    CursorReleaseRunnable(SearchBarController s, CursorHolder c) {
        cursor = c;
    }

    final CursorHolder cursor;

    @Override
    public void run() {
        TextBuilder.newBuilder("call releaseCursorRunnable ").append(cursor).toString();
        // Drops the held cursor. The SearchBarController argument is never stored.
        cursor.changeCursor(null);
    }
}
