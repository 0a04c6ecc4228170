/*
 * Deletes the checked favourite-folder entries from the savefolder table when the dialog is
 * confirmed, refreshes the list, reports how many were deleted and leaves action mode.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 删除收藏夹对话框确定按钮监听
 */
class DeleteSaveFolderClickListener implements DialogInterface.OnClickListener {
	
	final MainActivityV2 activity;
	
	final FileListAdapter2 adapter;
	
	DeleteSaveFolderClickListener(MainActivityV2 activity, FileListAdapter2 adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		int count=0;
		DbTransaction db=new SaveFolderDb(activity, true, true);
		// Checked flags are indexed like the browser's items, so adapter.checkedItems[i] must
		// match folderBrowser2.get(i).
		for(int i=0;i<adapter.getCount();i++){
			if(adapter.checkedItems[i]){
				MusicInfo m=(MusicInfo) activity.folderBrowser2.get(i);
				// Items whose path maps to a non-null storage volume are skipped and not counted.
				if (!activity.storageVolumes.containsKey(m.filePath)||activity.storageVolumes.get(m.filePath)==null){
					count++;
					db.database.delete("savefolder", "sf_filepath=?", new String[]{m.filePath});
				}
			}
		}
		db.endSession(false);
		activity.refreshList(false);
		Toast.makeText(activity.getApplicationContext(), String.format(activity.getString(R.string.prompt_msg_delete_save_folder_succeed), count), Toast.LENGTH_SHORT).show();
		activity.dialogManager.exitActionMode();
	}
}
