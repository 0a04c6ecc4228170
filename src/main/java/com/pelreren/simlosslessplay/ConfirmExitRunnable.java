/*
 * Runnable that holds a PlayCallbackAdapter and, when run, follows two owner links to the main
 * activity and asks it to confirm exit.
 */
package com.pelreren.simlosslessplay;

class ConfirmExitRunnable implements Runnable {

    final PlayCallbackAdapter owner;

    ConfirmExitRunnable(PlayCallbackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Calls confirmExit() on the activity reached through the adapter's owner.
        owner.owner.activity.confirmExit();
    }
}
