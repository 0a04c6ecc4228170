package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

import java.util.concurrent.ExecutionException;

class StopTaskDialogListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;

    StopTaskDialogListener(MainActivityV2 activity) {
        this.activity = activity;
    }

    /**
     * Clears activeDialog so the activity no longer tracks the closed dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.activeDialog = null;
        MainActivityV2.saveStateIfNeeded(this.activity);
        if(MainActivityV2.scanTask != null) {
            // Cancels the task, then get() waits for its background run to end. Errors are logged
            // and the song list is refreshed either way.
            MainActivityV2.scanTask.cancel();

            try {
                MainActivityV2.scanTask.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        this.activity.refreshSongList();
    }
}
