/*
 * Runnable that writes cue sheet metadata into the views of a FilePropertiesTask. It reads the
 * CueSheetReader's header for the album-level views, then walks each FILE group and its tracks
 * looking for the one that matches the MusicInfo. Only the first match fills the track-level
 * views. If nothing matches, the title, artist, track, disc and composer views keep whatever they
 * held before.
 */
package com.pelreren.simlosslessplay;

import java.util.LinkedList;

/**
 * Fills the properties views from cue sheet data. Category values are written first and then
 * replaced by those of the matching track, if any.
 */
class CueInfoUpdater implements Runnable {
    /**
     * The file being described; its title, filePath and channelCount are the keys used to find its
     * track.
     */
    final MusicInfo info;
    /**
     * Source of both the header and the FILE groups; it is read only inside run.
     */
    final CueSheetReader library;
    final FilePropertiesTask holder;
    /**
     * Shown in formatView, not in titleView.
     */
    final String title;

    CueInfoUpdater(FilePropertiesTask que, CueSheetReader task, String values, MusicInfo file) {
        this.holder = que;
        this.library = task;
        this.title = values;
        this.info = file;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Nothing is written if the views cannot be bound.
        if (this.holder.bindViews()) {
            // Header strings default to "", so tags missing from the sheet reach setText as empty
            // text, not null.
            CueSheetHeader header = this.library.getCueSheet();
            this.holder.formatView.setText(this.title);
            this.holder.albumView.setText(header.title);
            this.holder.genreView.setText(header.genre);
            this.holder.yearView.setText(header.date);
            this.holder.albumArtistView.setText(header.performer);
            this.holder.commentView.setText(header.comment);
            boolean found = false;
            for (CueFile group : (LinkedList<CueFile>) this.library.getFiles()) {
                for (TrackEntry ts : (LinkedList<TrackEntry>) group.items) {
                    // A track matches only when its title, group name against filePath, and start
                    // time against channelCount (the start time) all agree.
                    if (ts.title.equals(this.info.title) && group.name.equals(this.info.filePath) && ts.startMs == this.info.channelCount) {
                        this.holder.titleView.setText(ts.title);
                        // An empty track artist falls back to the category's album field.
                        this.holder.artistView.setText(ts.performer.isEmpty() ? header.performer : ts.performer);
                        this.holder.trackView.setText(ts.number);
                        // Disc is always blanked on a match, so no earlier value stays in the
                        // view.
                        this.holder.discView.setText("");
                        this.holder.composerView.setText(ts.songwriter);
                        // Genre and year replace the category values only when the track has its
                        // own.
                        if (!ts.genre.isEmpty()) {
                            this.holder.genreView.setText(ts.genre);
                        }
                        if (!ts.date.isEmpty()) {
                            this.holder.yearView.setText(ts.date);
                        }
                        found = true;
                        break;
                    }
                }
                // The inner break leaves only the track loop; this one stops the search at the
                // first match.
                if (found) {
                    break;
                }
            }
        }
    }
}
