/*
 * Retries a rename through the document tree. It looks up the DocumentFile for the stored file and
 * renames it. On success it replaces the activity's static scanTask with a new PlaybackTask and
 * starts it with the stored entry and destination. getValue returns a Boolean telling whether all
 * of this went through.
 */
package com.pelreren.simlosslessplay;

import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.util.Map;

class RenameRetryCallback implements ValueSupplier {
    final MainActivityV2 activity;
    final Map.Entry entry;
    final File dest;
    final File f;
    final String renameTo;

    RenameRetryCallback(MainActivityV2 activity2, File f2, String str, Map.Entry entry, File file) {
        this.activity = activity2;
        this.f = f2;
        this.renameTo = str;
        this.entry = entry;
        this.dest = file;
    }

    @Override
    public Object getValue() {
        boolean renameOkay = false;
        try {
            DocumentFile document = this.activity.findDocumentFile(this.f, this.f.isDirectory());
            if (document != null && document.renameTo(this.renameTo)) {
                MainActivityV2.scanTask = new PlaybackTask(this.activity.dialogManager);
                MainActivityV2.scanTask.attachActivity(this.activity);
                MainActivityV2.scanTask.execute(this.entry, this.dest);
                renameOkay = true;
            }
            return Boolean.valueOf(renameOkay);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
