/*
 * On confirm, checks that the folder browser's current path is an existing directory and passes
 * it, with the stored paths list, to saveFolderIfNew with true. Otherwise it shows a long
 * not-found toast.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.Toast;


import java.io.File;
import java.util.List;

class DirectoryRescanClickListener implements DialogInterface.OnClickListener {
    DirectoryRescanClickListener(MainActivityV2 activity_, List paths_) {
        activity = activity_;
        paths = paths_;
    }

    final MainActivityV2 activity;
    final List paths;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        File f = new File(activity.folderBrowser2.getCurrentPath());
        if (f.exists() && f.isDirectory()) {
            activity.saveFolderIfNew(activity.folderBrowser2.getCurrentPath(), paths, true);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.prompt_msg_dir_not_found), Toast.LENGTH_LONG).show();
        }
    }
}
