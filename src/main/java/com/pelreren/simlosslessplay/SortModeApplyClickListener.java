/*
 * Applies the sort dialog's choices. The folder check box and radio buttons set
 * MainActivityV2.dirSortOrder, and the file ones set defaultSortType, each to the Asc or Desc
 * variant of a FilesSortMode. Both values are saved by name and the list is then refreshed.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;

class SortModeApplyClickListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;
    final CheckBox dirDescBox;
    final RadioButton dirNameRadio;
    final RadioButton dirPathRadio;
    final RadioButton dirDateRadio;
    final CheckBox fileDescBox;
    final RadioButton fileNameRadio;
    final RadioButton fileDateRadio;

    SortModeApplyClickListener(MainActivityV2 activity_, CheckBox dirDescBox_,
                               RadioButton dirNameRadio_, RadioButton dirPathRadio_, RadioButton dirDateRadio_,
                               CheckBox fileDescBox_,
                               RadioButton fileNameRadio_, RadioButton fileDateRadio_) {
        activity = activity_;
        dirDescBox = dirDescBox_;
        dirNameRadio = dirNameRadio_;
        dirPathRadio = dirPathRadio_;
        dirDateRadio = dirDateRadio_;
        fileDescBox = fileDescBox_;
        fileNameRadio = fileNameRadio_;
        fileDateRadio = fileDateRadio_;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The check box picks the direction and the radio picks the key. Descending with the date
        // radio, for example, gives UpdateDateDesc. If no radio in the group is checked, the
        // static field keeps its earlier value.
        if (!dirDescBox.isChecked()) {
            if (dirNameRadio.isChecked()) {
                MainActivityV2.dirSortOrder = FilesSortMode.NameAsc;
            } else if (dirPathRadio.isChecked()) {
                MainActivityV2.dirSortOrder = FilesSortMode.PathAsc;
            } else if (dirDateRadio.isChecked()) {
                MainActivityV2.dirSortOrder = FilesSortMode.UpdateDateAsc;
            }
        } else {
            if (dirNameRadio.isChecked()) {
                MainActivityV2.dirSortOrder = FilesSortMode.NameDesc;
            } else if (dirPathRadio.isChecked()) {
                MainActivityV2.dirSortOrder = FilesSortMode.PathDesc;
            } else if (dirDateRadio.isChecked()) {
                MainActivityV2.dirSortOrder = FilesSortMode.UpdateDateDesc;
            }
        }

        // Files offer only name and date keys. A path order stays limited to folders.
        if (!fileDescBox.isChecked()) {
            if (fileNameRadio.isChecked()) {
                MainActivityV2.defaultSortType = FilesSortMode.NameAsc;
            } else if (fileDateRadio.isChecked()) {
                MainActivityV2.defaultSortType = FilesSortMode.UpdateDateAsc;
            }
        } else {
            if (fileNameRadio.isChecked()) {
                MainActivityV2.defaultSortType = FilesSortMode.NameDesc;
            } else if (fileDateRadio.isChecked()) {
                MainActivityV2.defaultSortType = FilesSortMode.UpdateDateDesc;
            }
        }
        SharedPreferences pref = MainActivityV2
                .getAppPreferences(activity);
        SharedPreferences.Editor ed = pref
                .edit();
        // Stored as the enum constant's name, for example NameDesc. Reading it back needs that
        // exact name to map to a FilesSortMode constant.
        ed.putString("FilesSortMode",
                MainActivityV2.defaultSortType.name());
        ed.putString("DirsSortMode",
                MainActivityV2.dirSortOrder.name());
        // commit() writes synchronously, so the preferences are saved before refreshList runs.
        ed.commit();
        // Runs after both statics are set and saved, so the refreshed list uses the new orders.
        activity.refreshList(false);
    }
}
