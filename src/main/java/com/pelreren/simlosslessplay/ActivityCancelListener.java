/*
 * Dialog button listener whose click cancels the dialog that raised it, which runs any cancel
 * listener set on that dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnClickListener { 
 ActivityCancelListener(MainActivityV2 activity) {
      }

 public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    }
