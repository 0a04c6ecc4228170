/*
 * Clears the cursor held by a CursorHolder by passing null to changeCursor. The
 * SearchBarController argument is not stored.
 */
package com.pelreren.simlosslessplay;


class CursorReleaseRunnable implements Runnable {
    CursorReleaseRunnable(SearchBarController s, CursorHolder c) {
        cursor = c;
    }

    final CursorHolder cursor;

    @Override
    public void run() {
        new StringBuilder("call releaseCursorRunnable ").append(cursor).toString();
        cursor.changeCursor(null);
    }
}
