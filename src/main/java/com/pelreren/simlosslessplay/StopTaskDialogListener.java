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
        MainActivityV2.access$600(this.activity);
        if(MainActivityV2.scanTask != null) {
            // Runs the join and reorder directly on this thread, then get() waits for the task's
            // own background run. Errors are logged and the song list is refreshed either way.
            MainActivityV2.scanTask.joinThenApply();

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
