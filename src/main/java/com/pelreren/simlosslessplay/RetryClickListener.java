/*
 * Dialog button handler that opens the system folder picker with ACTION_OPEN_DOCUMENT_TREE under
 * request code 262. Before launching, it stores both paths and the first candidate's description
 * in the activity's fields, so they are set even if the launch fails.
 */
package com.pelreren.simlosslessplay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

 class RetryClickListener implements DialogInterface.OnClickListener { 
      final MainActivityV2 activity;
      final String firstPath, secondPath;
      final StorageVolumeInfo[] candidates;

      RetryClickListener(MainActivityV2 activity, String firstPath, String secondPath, StorageVolumeInfo[] candidates) {
        this.activity = activity;
        this.firstPath = firstPath;
        this.secondPath = secondPath;
        this.candidates = candidates;
      }

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
          Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
          activity.pendingPath = firstPath;
          activity.currentArtist = secondPath;
          // candidates must not be empty; index 0 on an empty array throws, and the catch below
          // does not handle that.
          activity.selectedSdCardPath = candidates[0].description;
          activity.startActivityForResult(intent, 262);
        } catch (ActivityNotFoundException ex) {
          // Shown when no installed app can handle the folder-picker intent.
          Toast.makeText(
              activity.getApplicationContext(),
              ex.toString(), Toast.LENGTH_LONG
             ).show();
          ex.printStackTrace();

        }
      }
    }
