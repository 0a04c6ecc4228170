/*
 * Button listener for the settings dialog; a click cancels the dialog, which runs any cancel
 * listener set on it.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

 class ListCancelListener implements DialogInterface.OnClickListener { 
      ListCancelListener(SettingsDialog owner) {
      }

      public void onClick(final DialogInterface dialog,final int id) {
        dialog.cancel();
      }
    }
