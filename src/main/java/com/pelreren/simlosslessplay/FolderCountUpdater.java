/*
 * Runnable that shows the holder's total size and its folder and file counts, but only when the
 * holder can bind its views.
 */
package com.pelreren.simlosslessplay;

/**
 * 更新文件夹的文件数量
 */
class FolderCountUpdater implements Runnable {
    final FilePropertiesTask holder;

    FolderCountUpdater(FilePropertiesTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.bindViews()) {
            holder.fileSizeView.setText(MainActivityV2.formatFileSize(holder.totalSize));
            holder.fileIncludeView.setText(String.format(holder.activity.getString(R.string.prompt_msg_n_folder_n_file),
                    holder.dirCount, holder.fileCount));
        }
    }
}
