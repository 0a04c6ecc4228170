/*
 * Confirm handler for a rename dialog. It trims the typed name and passes the old and new names to
 * the queue's renameGroup.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class RenameClickListener implements DialogInterface.OnClickListener { 
      final MainActivityV2 activity;
      final EditText input;
      final String currentName;

      RenameClickListener(MainActivityV2 activity, EditText input, String currentName) {
        this.activity = activity;
        this.input = input;
        this.currentName = currentName;
      }
      public void onClick(DialogInterface dialog, int which) {

        String newName =  input.getText().toString().trim();
        String name = activity.musicQueue.renameGroup(currentName, newName);
        // renameGroup signals success with an empty string; any other return value is shown as a
        // toast as is, and only the dialog closes. On success the action mode ends and the queue
        // list is refreshed.
        if (!name.equals("")) {
                  Toast.makeText(activity.getApplicationContext(), name,
                      Toast.LENGTH_SHORT).show();
          dialog.dismiss();

        } else {
          Toast.makeText(
              activity.getApplicationContext(),
              activity.getString(R.string.prompt_msg_rename_succeed),
              Toast.LENGTH_SHORT).show();
          dialog.dismiss();
          activity.dialogManager.exitActionMode();
          activity.musicQueue.refreshQueueList();
        }
      }
    }
