/*
 * Handles the confirm button of a delete dialog. Each row checked in the adapter is removed as a
 * group from the activity's music queue, and its path is collected so the player service receives
 * all removed paths in one batch. Afterwards it shows a toast with the count, clears the
 * activity's list adapter, leaves action mode, and refreshes the queue and the visible list.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.LinkedList;

class DeleteQueueClickListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;
    final FileListAdapter2 adapter;

    DeleteQueueClickListener(MainActivityV2 activity, FileListAdapter2 adapter2) {
        this.activity = activity;
        this.adapter = adapter2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        LinkedList<String> temp = new LinkedList<>();
        int deletedGroups = 0;
        for (int i2 = 0; i2 < this.adapter.getCount(); i2++) {
            // checkedItems is indexed by row position, so it must be at least getCount() long.
            if (this.adapter.checkedItems[i2]) {
                temp.add((String) this.adapter.getItem(i2));
                this.activity.musicQueue.removeGroup((String) this.adapter.getItem(i2));
                deletedGroups++;
            }
        }
        String[] pathes = new String[temp.size()];
        temp.toArray(pathes);
        try {
            // A RemoteException is only printed, so the groups already removed from the local
            // queue stay removed even when the service call fails.
            this.activity.playerService.removeByPaths(pathes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Toast.makeText(this.activity.getApplicationContext(), String.format(this.activity.getString(R.string.prompt_msg_delete_n_playqueue_done), Integer.valueOf(deletedGroups)), Toast.LENGTH_SHORT).show();
        this.activity.listAdapter = null;
        this.activity.dialogManager.exitActionMode();
        this.activity.musicQueue.refreshQueueList();
        this.activity.refreshList(false);
    }
}
