/*
 * Confirms a delete from the play-queue list. It gathers the fileSize of every checked row and
 * hands that set to the queue category's applySelection. It then shows a toast with the count and
 * drops the list adapter, action mode and highlight.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    DeleteConfirmClickListener(MainActivityV2 activity_, FileListAdapter2 lta_) {
        activity = activity_;
        adapter = lta_;
    }

    final MainActivityV2 activity;
    final FileListAdapter2 adapter;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Each checked row's fileSize is the id handed to applySelection.
        final Set<Long> permIds = new HashSet<Long>();
        // Counts checked rows, not distinct ids. Two checked rows with the same fileSize give a
        // set of one but a count of two.
        int deleteCount = 0;
        for (int pos = 0; pos < adapter.getCount(); ++pos) {
            if (adapter.checkedItems[pos]) {
                permIds.add(
                        ((MusicInfo) adapter.getItem(pos)).fileSize);
                ++deleteCount;
            }
        }
        activity.musicQueue.category.applySelection(permIds);
        Toast.makeText(
                activity.getApplicationContext(),
                String
                        .format(
                                activity.getString(R.string.prompt_msg_delete_n_playqueue_done),
                                deleteCount),
                Toast.LENGTH_SHORT).show();

        activity.listAdapter = null;
        activity.dialogManager.exitActionMode();
        activity.musicQueue.setAdapter(null);
        activity.highlightCurrentItem(false);
    }
}
