/*
 * Fills a music properties view off the main thread and posts each result back through the
 * activity's handler. With one track passed in, it reads that track using the tag and path given
 * to the constructor. With none, it walks the adapter's marked and checked rows. A plain file gets
 * file and byte counts plus decoder tags, posted as a TagInfoUpdater. A track with a directory
 * path gets a parsed cue sheet, posted as a CueInfoUpdater. The counters, view fields and cancel
 * flag are shared between the background thread and those posted updaters.
 */
package com.pelreren.simlosslessplay;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

class FilePropertiesTask extends AsyncTask<MusicInfo, Void, Void> {
    final FileListAdapter2 adapter;
    private final AudiotagTag tag;
    private final String path;
    /**
     * Running totals built by countFiles; the starting directory itself is not counted in
     * dirCount.
     */
    int dirCount;
    int fileCount;
    long totalSize;
    /**
     * Set at construction, so the first counter refresh comes at least 500 ms after the task is
     * created.
     */
    private long lastUpdate;
    /**
     * Held weakly so the task does not keep the view alive; bindViews returns false once it has
     * been collected.
     */
    private final WeakReference viewRef;
    TextView fileSizeView;
    TextView fileIncludeView;
    TextView titleView;
    TextView formatView;
    TextView artistView;
    TextView albumView;
    TextView yearView;
    TextView trackView;
    TextView discView;
    TextView genreView;
    TextView albumArtistView;
    TextView composerView;
    TextView commentView;
    final MainActivityV2 activity;
    private boolean cancelled;
    @Override
    protected Void doInBackground(MusicInfo... selectedTracks) {
    	if (selectedTracks.length > 0) {
    	    processInfo(selectedTracks[0], true, this.tag, this.path);
    	} else {
    	    for(int i = 0; i < this.adapter.getCount(); ++i) {
    	        // A row is processed only if marked and checked, and only in folder view or in a
    	        // music queue whose current group is non-empty; such rows get no preset tag or
    	        // path.
    	        if(adapter.isMarked(i) && this.adapter.checkedItems[i] && ((this.activity.viewMode2 == ViewMode.FOLDER) || (this.activity.viewMode2 == ViewMode.MUSICQUEUE && !this.activity.musicQueue.getCurrentGroup().equals("")))) {
    	            processInfo((MusicInfo) this.adapter.tracks.get(i), false, null, null);
    	        }
    	    }
    	}
    	return null;
    }
    
    FilePropertiesTask(MainActivityV2 activity,View view,  AudiotagTag tag, String path) {
    	this.lastUpdate=SystemClock.uptimeMillis();
        this.adapter =activity.currentAdapter();
        this.activity=activity;
        this.viewRef=new WeakReference(view);
        this.tag=tag;
        this.path=path;
    }
    
    private void processInfo(MusicInfo info, boolean isSelected, AudiotagTag customTag, String customPath) {
        if (!info.hasDirectoryPath()) {
            File tgt = new File(info.filePath);
            this.countFiles(tgt, isSelected);
            // A caller-supplied tag is shown as is; otherwise a fresh ScanMode.ALL tag is filled
            // from the file below.
            AudiotagTag finalTag = null;
            if(customTag  !=  null){
            	finalTag=customTag;
            }else{
            	finalTag=new AudiotagTag(ScanMode.ALL);
            }
            // The decoder is opened only when something is still missing; with both a tag and a
            // path supplied, they are posted unchanged.
            if (MainActivityV2.isAudioFile(tgt) && 
                    (customTag == null || customPath == null)) {
                AudioDecoder session = AudioDecoder.openFile(info, new String[1], false);
                if (session != null) {
                    if (customPath == null) {
                        customPath = session.getStreamInfo();
                    }
                    if (customTag == null ) {
                        session.readTags(finalTag);
                    }
                    session.reset();
                }
            }
            // Posted even when the file is not audio or fails to open, in which case the tag goes
            // out unfilled and customPath may be null.
            this.activity.handler.post(new TagInfoUpdater(this, finalTag, customPath));
        } else {
            try {
                String tagData = null;
                String streamInfo = "";
                File audioFile=new File(info.filePath);
                File cueFile=new File(info.directoryPath);
                // Only the embedded cue sheet text and the stream info are read here, and the
                // decoder is reset once both are taken.
                if (MainActivityV2.isPlayableFile(audioFile)) {
                    AudioDecoder session = AudioDecoder.openFile(info, new String[1], false);
                    if (session != null) {
                        streamInfo = session.getStreamInfo();
                        AudiotagTag audiotags = new AudiotagTag(ScanMode.ONLYCUESHEET);
                        session.readTags(audiotags);
                        tagData = audiotags.cuesheet;
                        session.reset();
                    }
                }
                if (MainActivityV2.isCueFile(cueFile) || (tagData != null && !tagData.isEmpty())) {
                    // A directoryPath that is a cue file wins; otherwise the embedded cue text is
                    // parsed against the audio file's path.
                    CueSheetReader sheet = (!MainActivityV2.isCueFile(cueFile))
                        ?new CueSheetReader(tagData, info.filePath, activity.getPrefs(), activity.getCuePrefs())
                        :new CueSheetReader(new File(info.directoryPath), activity.getPrefs(), activity.getCuePrefs());
                        if (this.bindViews() && sheet.parse()) {
                            this.activity.handler.post(new CueInfoUpdater(this, sheet, streamInfo, info));
                        }
                        return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recurses depth-first through readable directories, using the lyric filter to pick children,
     * and stops if cancelled, if the path is missing or if the view has been collected.
     */
    private void countFiles(File nested, boolean isRoot) {
        if (this.cancelled) {
        } else if ((!nested.exists()) || (!this.bindViews())) {
        } else {
            if (nested.isDirectory()) {
                if(!isRoot){
                dirCount++;
                }
                if(nested.canRead()){
                	File[] nestedFiles =nested.listFiles(MainActivityV2.lyricFilter);
                	if(nestedFiles != null && nestedFiles.length > 0) {
                		for (File file : nestedFiles) {
                			if(this.cancelled){
                				return;
                			}
                			this.countFiles(file, false);
                		}
                	}
                }
            } else if (nested.isFile()) {
            	fileCount++;
            	totalSize+=nested.length();
            	long end=SystemClock.uptimeMillis();
            	// refresh the counters at most every 500 ms
            	if(end - this.lastUpdate >= 500){
            		// Example: after a refresh at 1000 ms, files found at 1200 and 1600 ms trigger
            		// a refresh only at 1600, which becomes the new lastUpdate.
            		this.activity.handler.post(new FolderCountUpdater(this));
            		this.lastUpdate=end;
            	}
            }
        }
    }
    /**
     * Looks every view up again on each call, so callers use it both to refresh the fields and to
     * test whether the view still exists.
     */
    final boolean bindViews() {
    	final View view =(View) viewRef.get();
        if (viewRef.get() != null) {
            this.fileSizeView    = (TextView) view.findViewById(R.id.tvFileSizeValue);
            this.fileIncludeView = (TextView) view.findViewById(R.id.tvFileIncludeValue);
            this.titleView       = (TextView) view.findViewById(R.id.tvMusicPropTitleValue);
            this.formatView      = (TextView) view.findViewById(R.id.tvMusicPropFormatValue);
            this.artistView      = (TextView) view.findViewById(R.id.tvMusicPropArtistValue);
            this.albumView       = (TextView) view.findViewById(R.id.tvMusicPropAlbumValue);
            this.yearView        = (TextView) view.findViewById(R.id.tvMusicPropYearValue);
            this.trackView       = (TextView) view.findViewById(R.id.tvMusicPropTrackValue);
            this.discView        = (TextView) view.findViewById(R.id.tvMusicPropDiscValue);
            this.genreView       = (TextView) view.findViewById(R.id.tvMusicPropGenreValue);
            this.albumArtistView = (TextView) view.findViewById(R.id.tvMusicPropAlbumartistValue);
            this.composerView    = (TextView) view.findViewById(R.id.tvMusicPropComposerValue);
            this.commentView     = (TextView) view.findViewById(R.id.tvMusicPropCommentValue);
            return true;
        } else {
            return false;
        }
    }
    /**
     * Only sets the flag read by countFiles; the AsyncTask itself is not cancelled, and a decode
     * already under way still completes.
     */
    public void cancel() {
        this.cancelled = true;
    }
}
