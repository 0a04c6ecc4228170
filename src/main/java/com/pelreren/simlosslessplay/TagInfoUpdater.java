/*
 * Copies a file's counts, size and parsed tag fields into the properties views, and does nothing
 * when the holder cannot bind its views.
 */
package com.pelreren.simlosslessplay;

class TagInfoUpdater implements Runnable {
    final FilePropertiesTask holder;
    final AudiotagTag tag;
    final String path;

    TagInfoUpdater(FilePropertiesTask parent, AudiotagTag tag, String path) {
        holder = parent;
        this.tag = tag;
        this.path = path;
    }

    @Override
    public void run() {
        // Every view write here depends on bindViews returning true.
        if (holder.bindViews()) {
            holder.fileSizeView.setText(MainActivityV2.formatFileSize(holder.totalSize));
            holder.fileIncludeView.setText(String.format(
                    holder.activity.getString(R.string.prompt_msg_n_folder_n_file),
                    holder.dirCount, holder.fileCount)
            );
            holder.titleView.setText(tag.title);
            // The format view shows the path string passed to the constructor, not a tag field.
            holder.formatView.setText(path);
            holder.artistView.setText(tag.artist);
            holder.albumView.setText(tag.album);
            holder.albumArtistView.setText(tag.albumartist);
            holder.trackView.setText(tag.tracknumber);
            holder.discView.setText(tag.discnumber);
            holder.yearView.setText(tag.year);
            holder.genreView.setText(tag.genre);
            holder.composerView.setText(tag.composer);
            holder.commentView.setText(tag.comment);
        }
    }
}
