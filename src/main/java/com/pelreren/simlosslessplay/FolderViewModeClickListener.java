/*
 * Handles a choice in the view-mode dialog: the clicked index picks a FolderViewMode, and nothing
 * happens if it equals the static MainActivityV2.viewMode. Switching to Flat needs no scan in
 * progress; it shows the root folder, checks the marked rows and starts a PlaybackTask bound to
 * the activity. Other modes clear the folder history and refresh the folder view. The resulting
 * mode is then saved in the app preferences under FolderPageViewMode.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

class FolderViewModeClickListener implements DialogInterface.OnClickListener {
    
    final MainActivityV2 activity;
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        
        FolderViewMode oldViewMode=MainActivityV2.viewMode;
        // The index is used as an ordinal, so the dialog items must follow values() order.
        FolderViewMode newViewMode=FolderViewMode.values()[which];
        if (newViewMode!=oldViewMode) {
            // Cleared before the busy check, so the early return below still leaves the flat list
            // null.
            this.activity.flatMusicList=null;
            if (newViewMode==FolderViewMode.Flat) {
                // A scan already running stops the switch with a toast; viewMode stays as it was
                // and no preference is written.
                if (MainActivityV2.scanTask!=null) {
                    Context context=this.activity.getApplicationContext();
                	Toast.makeText(context, this.activity.getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
                    return;
                }
                this.activity.folderBrowser2.showFolder(null, null);
                FileListAdapter2 adapter =(FileListAdapter2)this.activity.listView.getAdapter();
                // Checks every marked row, so the scan takes them all. getCount() is re-read on
                // each pass.
                for (int position=0; position<adapter.getCount(); position++) {
                    if (adapter.isMarked(position))
                        adapter.setItemChecked(position, true, false);
                }
                // Set before the scan starts, so PlayableFileFilter already sees Flat while it runs.
                MainActivityV2.viewMode=newViewMode;
                MainActivityV2.scanTask = new PlaybackTask(adapter, this.activity.folderBrowser2, null, null, false, false, true);
                MainActivityV2.scanTask.attachActivity(this.activity);
                MainActivityV2.scanTask.execute((Void) null);
            }else {
            	MainActivityV2.viewMode=newViewMode;
                this.activity.folderBrowser2.showFolder(null, null);
                this.activity.folderHistory.clear();
                this.activity.highlightCurrentItem(false);
                MainActivityV2.refreshFolderView(this.activity);
            }
            SharedPreferences prefs=MainActivityV2.getAppPreferences(this.activity);
            SharedPreferences.Editor prefsEditor=prefs.edit();
            // The constant's name() string is what gets stored, so renaming a constant changes the
            // saved value; commit writes synchronously.
            prefsEditor.putString("FolderPageViewMode", MainActivityV2.viewMode.name());
            prefsEditor.commit();
        }
    }


    FolderViewModeClickListener(MainActivityV2 activity2) {
        this.activity=activity2;
    }
}
