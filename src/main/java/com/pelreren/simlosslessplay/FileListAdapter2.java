/*
 * Binds the MusicInfo entries of a MusicList to list rows. Queue-like entries get a layout with
 * duration, artist and album fields, and all other entries get a plain layout. The icon depends on
 * the entry: a playlist marker, a storage volume, a folder, a cue file, or cover art that
 * loadCover may return at once or hand to a refresh listener. The title colour comes from
 * selection, highlight and enabled state. The adapter also tracks checks and checked counts for a
 * selection mode, and remaps stored positions after reordering by reading each item's sampleRate
 * as its previous index. Selection and highlight changes go through scheduleRefresh, which posts
 * an activity runnable or refreshes at once.
 */
package com.pelreren.simlosslessplay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class FileListAdapter2 extends BaseAdapter {

    /**
     * Stops scanning, starts a new loader thread for this adapter and sets this adapter on
     * listView again. It clears the activity's listAdapter only when that field points here, and
     * resets loaded, so isLoaded reports false until markLoaded runs.
     */
    public void detach() {
        scanning = false;
        new MusicInfoLoaderThread(this).start();
        listView.setAdapter(this);
        if (activity.listAdapter == this) activity.listAdapter = null;
        loaded = false;
    }

    @Override
    public View getView(int position, View v, ViewGroup p) {
        final MusicInfo item = tracks.get(position);
        String path = item.filePath;
        File f = new File(path);

        // Every row in a MusicQueueAdapter counts as audio, because albums and artists are not
        // folders but still belong in the queue.
        boolean isAudio = MainActivityV2.isAudioFile(f) 
                || f.isDirectory() || this instanceof MusicQueueAdapter;//专辑、歌手不是文件夹也可以
        // Only a real audio file counts here; folders and virtual entries do not, which later
        // keeps the hide-time, hide-artist and hide-album options from applying to them.
        boolean isFile = f.isFile() && isAudio;//文件夹不是文件
        // Queue rows start out as the audio set; the GroupListAdapter check below can still move a
        // row to the plain layout.
        boolean isQueueItem = isAudio;

        //分类没有歌手 或者专辑名 ，不入播放队列
        if(this instanceof GroupListAdapter && (item.genre==null && item.artistName==null) )
            isQueueItem=false;

        ListItemHolder holder;
        // A recycled view is kept only when its holder type matches the layout this row needs
        // (QueueViewHolder for queue items, plain ListItemHolder otherwise); with no view to
        // recycle, a new one is always inflated.
        boolean refreshview = true;
        if (v != null) {
            holder = (ListItemHolder) v.getTag();
            refreshview = isQueueItem && !(holder instanceof QueueViewHolder)// 原来是用于播放队列表,现在不是
                    || !isQueueItem && holder instanceof QueueViewHolder;
        }

        QueueViewHolder qholder = null;
        if (refreshview) {
            if (isQueueItem) {
                // Passing the parent with attachToRoot false gives correct layout params while
                // leaving the attaching to the ListView.
                v = inflater.inflate(R.layout.lvfilelist_item1, p, false);
                qholder = new QueueViewHolder(this);
                holder = qholder;
            } else {
                v = inflater.inflate(R.layout.lvfilelist_item2, p, false);
                holder = new ListItemHolder(this);
            }

            holder.icon = (AppCompatImageView) v.findViewById(R.id.lvfilelist_item1_image1);
            holder.title = (AutoScrollTextView) v.findViewById(R.id.lvfilelist_item1_text1);

            // Only the queue layout carries the duration, artist and album fields.
            if (qholder != null) {
                qholder.durationView = (TextView) v.findViewById(R.id.lvfilelist_item1_text2);
                qholder.artistView = (TextView) v.findViewById(R.id.lvfilelist_item1_text4);
                qholder.albumView = (TextView) v.findViewById(R.id.lvfilelist_item1_text5);
            }

            // The tag lets a later recycled call recover the holder instead of looking up the
            // child views again.
            v.setTag(holder);
        } else {
            holder = (ListItemHolder) v.getTag();
            if (holder instanceof QueueViewHolder)//播放队列表
            {
                qholder = (QueueViewHolder) holder;
            }
        }

        // set correct icon
        if (this instanceof MusicQueueAdapter) {         	
            Integer i = null;
            // Queue rows use these marker paths instead of real files to pick a playlist, album or
            // artist icon.
            if (path.equals("NOWPLAYING_PLAYLIST")) {
                i = R.drawable.ic_playlist_play;
            } else if (path.startsWith("ALBUM_PLAYLIST")) {
                if (item.metadata != null) {
                    // display album art
                    MusicInfo oldinfo = (MusicInfo) holder.icon.getTag();
                    // The icon's tag holds the item that last asked for a cover into this recycled
                    // view; when a different item asked, its cover load is cancelled so it is not
                    // left tied to this row.
                    if (oldinfo != null)
                        if (oldinfo != item) {
                            oldinfo.cancelCoverLoad();
                        }

                    // Covers are requested at 40 dp square, converted to pixels for the current
                    // screen density.
                    int dimension_dps_x = 40;
                    int dimension_dps_y = 40;
                    float dimension_px_x = activity.toPixels(dimension_dps_x);
                    float dimension_px_y = activity.toPixels(dimension_dps_y);
                    Bitmap bitmap = item.loadCover(activity.getApplicationContext(),
                            null,
                            dimension_px_x,
                            dimension_px_y,
                            false,
                            false,
                            true,
                            false,
                            AlbumArtLoader.executor,
                            new AlbumRowRefreshListener(this));

                    holder.icon.setTag(item);

                    // Real cover art uses CENTER_CROP and placeholders use CENTER; the tint step
                    // below depends on this difference.
                    if (bitmap != null) {
                        holder.icon.setImageBitmap(bitmap);
                        holder.icon.setScaleType(ScaleType.CENTER_CROP);
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_album);
                        holder.icon.setScaleType(ScaleType.CENTER);
                    }
                }else{
                	 i = R.drawable.ic_album;
                }
            } else if (path.equals("ARTIST_PLAYLIST")) {
                i = R.drawable.ic_person;
            } else {
                i = R.drawable.ic_queue_music; // default icon
            }
            // i stays null only for an album row with metadata, whose icon was already set above.
            if(i!=null) {
            	holder.icon.setImageResource(i); 
            	holder.icon.setScaleType(ScaleType.CENTER);
            }
        } else {
            if (f.isDirectory()) {
                // At the root of folderBrowser2, outside flat mode, entries are storage roots and
                // get volume-specific icons.
                if (tracks==activity.folderBrowser2 &&  activity.folderBrowser2.getCurrentPath().isEmpty() && 
                		MainActivityV2.viewMode != FolderViewMode.Flat
                        ) {
                	// A non-removable volume shows a phone icon, a removable one whose description
                	// contains "usb" in any case shows a USB icon, and any other removable one
                	// shows an SD card icon.
                	if(activity.storageVolumes.containsKey(path) && activity.storageVolumes.get(path)!=null){
                        holder.icon.setImageResource(!activity.storageVolumes.get(path).removable?R.drawable.ic_phone_android:
                        	(
                        		(activity.storageVolumes.get(path).description.toLowerCase().contains("usb"))?R.drawable.ic_usb:
                        		R.drawable.ic_sd_card  
                        	)
                        ); 
                	}else{
                		holder.icon.setImageResource( path.equals("/") ? R.drawable.ic_rootfolder : R.drawable.ic_folder_special);
                	}
                } else {
                    holder.icon.setImageResource(R.drawable.ic_folder);
                }
                holder.icon.setScaleType(ScaleType.CENTER);
            } else {
                if (MainActivityV2.isCueFile(f)) {
                    holder.icon.setImageResource(R.drawable.ic_cuefile);
                    holder.icon.setScaleType(ScaleType.CENTER);
                } else if (MainActivityV2.isAudioFile(f) || MainActivityV2.isImageFile(f)) {
                    // Audio files and image files share the cover path; this flag is passed to
                    // loadCover and chooses the audio or image placeholder.
                    boolean istrackfile_image = MainActivityV2.isAudioFile(f);

                    // display album art
                    MusicInfo oldinfo = (MusicInfo) holder.icon.getTag();
                    if (oldinfo != null)
                        if (oldinfo != item) {
                            oldinfo.cancelCoverLoad();
                        }
                    int dimension_dps_x = 40;
                    int dimension_dps_y = 40;
                    float dimension_px_x = activity.toPixels(dimension_dps_x);
                    float dimension_px_y = activity.toPixels(dimension_dps_y);
                    Bitmap bitmap = item.loadCover(activity.getApplicationContext(),
                            null,
                            dimension_px_x,
                            dimension_px_y,
                            istrackfile_image,
                            true,
                            true,
                            false,
                            AlbumArtLoader.executor,
                            new FileRowRefreshListener(this));

                    holder.icon.setTag(item);

                    if (bitmap != null) {
                        holder.icon.setImageBitmap(bitmap);
                        holder.icon.setScaleType(ScaleType.CENTER_CROP);
                    } else {
                        holder.icon.setImageResource(istrackfile_image ? R.drawable.ic_audiotrack : R.drawable.ic_image);
                        holder.icon.setScaleType(ScaleType.CENTER);
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.ic_insert_drive_file);
                    holder.icon.setScaleType(ScaleType.CENTER);
                }
            }
        }

        holder.title.setText(item.title);

        // A disabled row (selection mode and not local) gets the disabled colour; an enabled row
        // gets the highlight colour when it is selectedPosition or listed in highlightPositions,
        // and the normal list colour otherwise.
        int highlightfontcolor = activity.getHighlightFontColor();
        int fontcolor = activity.listViewFontColor;
        if (isEnabled(position)) {
            if (position == selectedPosition)
                fontcolor = highlightfontcolor;
            else
                 if(highlightPositions.contains(position)){
            		 fontcolor = highlightfontcolor;
            	}else
            		fontcolor=activity.listViewFontColor;
        } else {
        	//禁用
            fontcolor = ContextCompat.getColor(activity,R.color.disablefontcolor);
        }

        // secondary text uses the font color with a reduced alpha
        int subfontcolor = activity.listViewFontColor;
        // The alpha is derived from the font colour's alpha. An opaque colour (alpha 255) gives
        // 179 - round(0 / 0.805) = 179. Alpha 204 gives 51 / 0.805 ≈ 63.4, which rounds to 63, so
        // the result is 179 - 63 = 116.
        int subfontcolor_alpha = 179 - Math.round((255 - (subfontcolor >> 24 & 0xff)) / 0.80487806F);
        // Keeps the RGB bits of the font colour and replaces only the top byte with the computed
        // alpha.
        subfontcolor = subfontcolor_alpha << 24 | 0x00ffffff & subfontcolor;

        String.format("subfontcolor:%x %x",  activity.listViewFontColor,  subfontcolor );
        holder.title.setTextColor(fontcolor);

        if (qholder != null) {
            // cueIndex is read as seconds. For example, 3725 gives hour 1, min 125 / 60 = 2 and
            // sec 5, shown as "01:02:05", while 125 shows as "02:05"; -1 shows nothing.
            int cueindex = item.cueIndex;
            if (cueindex != -1) {
                int sec = cueindex % 60;
                int min = (cueindex % 3600) / 60;
                int hour = cueindex / 3600;
                boolean isUnderOneHour = (hour == 0);
                if (isUnderOneHour) {
                	qholder.durationView.setText(String.format("%02d:%02d", min, sec));
                } else {
                	qholder.durationView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                }
            } else {
            	qholder.durationView.setText("");
            }
            
            qholder.durationView.setTextColor(subfontcolor);
        	qholder.artistView.setTextColor(subfontcolor);
        	qholder.albumView.setTextColor(subfontcolor);            
        }

        // Cover bitmaps get colour 0, a transparent tint that leaves them unchanged; drawable
        // icons get the theme icon colour.
        int iconcolor = holder.icon.getScaleType()==ScaleType.CENTER_CROP?0:activity.mListviewIconColor;       
        holder.icon.setColorFilter( iconcolor );

        
        // Only a checked local row in selection mode gets the action-mode background; every other
        // row is reset to transparent, since the view may be recycled.
        if (tracks.get(position).isLocal && selectionMode && checkedItems[position]) {
            v.setBackgroundResource(R.drawable.actionmodebg);
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }

        // In single-line mode a highlighted title scrolls as a marquee without limit (-1), while
        // other titles end with an ellipsis.
        if (activity.mSingleline) {
            holder.title.setSingleLine(true);
            holder.title.setEllipsize(TextUtils.TruncateAt.END);
            if (fontcolor == highlightfontcolor) {
                holder.title.setMarqueeRepeatLimit(-1);
                holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.title.setFocus(true);
            } else {
                holder.title.setMarqueeRepeatLimit(0);
                holder.title.setEllipsize(TextUtils.TruncateAt.END);
                holder.title.setFocus(false);
            }
        } else {
            holder.title.setSingleLine(false);
            holder.title.setEllipsize(null);
            holder.title.setFocus(false);
        }

        if (qholder != null) {
            // A null artist leaves the field blank, while an empty string shows the unknown-artist
            // text.
            String riStr = item.artistName;
            if (riStr != null)
            	qholder.artistView.setText(riStr.equals("") ? activity.getString(R.string.UNKNOWN_ARTIST) : item.artistName);
            else
            	qholder.artistView.setText("");
            // The album field shows item.genre, with the same null and empty handling as the
            // artist field.
            String rpStr = item.genre;
            if (rpStr != null)
            	qholder.albumView.setText(rpStr.equals("") ? activity.getString(R.string.UNKNOWN_ALBUM) : item.genre);
            else
            	qholder.albumView.setText("");

            if (activity.mShowArtistAndAlbum) {
            	qholder.artistView.setSingleLine(true);
                qholder.artistView.setEllipsize(TextUtils.TruncateAt.END);

                qholder.albumView.setSingleLine(true);
                qholder.albumView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
            	qholder.artistView.setSingleLine(false);
                qholder.artistView.setEllipsize(null);

                qholder.albumView.setSingleLine(false);
                qholder.albumView.setEllipsize(null);
            }

            // The hide options affect file rows only; folder and virtual rows always show all
            // three fields.
            qholder.durationView.setVisibility(!isFile || !activity.mHideTime ? View.VISIBLE : View.GONE);
            qholder.artistView.setVisibility(!isFile || !activity.mHideArtist ? View.VISIBLE : View.GONE);
            qholder.albumView.setVisibility(!isFile || !activity.mHideAlbum ? View.VISIBLE : View.GONE);

            // The cast requires the album field to sit inside a LinearLayout in the queue row
            // layout.
            LinearLayout.LayoutParams lparam2 = (LinearLayout.LayoutParams) qholder.albumView.getLayoutParams();
            if (tracks==activity.folderBrowser2 &&  activity.folderBrowser2.getCurrentPath().isEmpty() && MainActivityV2.viewMode == FolderViewMode.Flat) {

                // flat root view: the field wraps its content
                lparam2.weight = 0;
                
                lparam2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // otherwise the field shares the row by weight
                lparam2.weight = 1;
                lparam2.width = 0;
            }
        }

        return v;
    }

    /**
     * Holds one entry per track, set to -1 by the public constructor and permuted by
     * remapPositions.
     */
    protected int[] positionMap;
    private boolean loaded;
    protected boolean selectionMode;
    /**
     * A value of -1 means no row is selected; remapPositions skips negative values.
     */
    protected int selectedPosition = -1;
    /**
     * A raw list of Integer row positions that is drawn in the highlight colour.
     */
    protected List highlightPositions = new ArrayList();

    /**
     * Refreshes only when the position actually changes.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            scheduleRefresh();
        }
    }

    /**
     * Stores the caller's list itself, not a copy, when the size differs or any new entry is
     * missing from the current list. Equal sets in another order, such as [2,5] and [5,2], cause
     * no refresh.
     */
    public void setHighlightPositions(List positions){
        if(highlightPositions.size()!=positions.size()){
	        highlightPositions=positions;	
	        scheduleRefresh();
        }else{
	        for(Object ob:positions)
            	if(!highlightPositions.contains(ob)){
	            	highlightPositions=positions;	
	    	        scheduleRefresh();
	    	        return ;
	            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loader.isAlive();
    }

    protected LayoutInflater inflater;
    MusicInfoLoaderThread loader;
    final MainActivityV2 activity;
    boolean scanning;

    /**
     * Sets only the activity and inflater, leaving tracks, listView, checkedItems and positionMap
     * null, so a subclass must set them before getView, getCount or the check methods run.
     */
    protected FileListAdapter2(MainActivityV2 mainActivity) {
        activity = mainActivity;
        loader = null;
        inflater = LayoutInflater.from(mainActivity);
    }

    protected MusicList tracks;
    protected ListView listView;

    /**
     * Registers itself as the listener of tracks, cancels the loader of whatever adapter the
     * ListView currently shows, and sizes the check and position arrays to the current track
     * count.
     */
    public FileListAdapter2(MainActivityV2 mainapp, MusicList tracks, ListView listView) {
        activity = mainapp;
        loader = null;
        tracks.setListener(this);
        inflater = LayoutInflater.from(mainapp);
        this.tracks = tracks;
        this.listView = listView;
        // cancel the loader of the adapter previously attached to this list
        if (listView.getAdapter() != null)
        	( (FileListAdapter2)( (listView instanceof DragSortListView) ? ((DragSortListView)listView).getSrcAdapter() : listView.getAdapter() )).cancelLoader();

        // remove all set checks
        checkedItems = new boolean[tracks.size()];
        positionMap = new int[tracks.size()];

        checkedCount = 0;
        markedCount = 0;
        folderCount = 0;
        fileCount = 0;

        // get marked tracks count
        for (MusicInfo item : tracks) {
            // markedCount counts local items, which are also the only rows enabled in selection
            // mode.
            if (item.isLocal) {
                markedCount++;
            }
        }
        for (int i = 0; i < positionMap.length; i++) {
            positionMap[i] = -1;
        }
    }

    public void markLoaded() {
        loaded = true;
    }

    protected int markedCount;
    protected int checkedCount;
    protected int folderCount;
    protected int fileCount;
    protected boolean[] checkedItems;

    public boolean isMarked(int position) {

        return tracks.get(position).isLocal;
    }

    /**
     * Outside selection mode every row is enabled; inside it, only local items are.
     */
    @Override
    public boolean isEnabled(int position) {
        if (!selectionMode)
            return true;
        else
            return tracks.get(position).isLocal;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * Skips non-local rows and changes the counters only on a real state change, so calling this
     * twice with the same value does not double-count. A checked directory adds to folderCount; a
     * checked non-directory adds to fileCount only when hasDirectoryPath is true.
     */
    public void setAllChecked(boolean value) {
        for (int i = 0; i < getCount(); i++) {
            if (!isMarked(i)) {
                continue;
            }

            MusicInfo item = tracks.get(i);

            if (value && !checkedItems[i]) {
                // check item
                checkedCount++;
                if (!item.isDirectoryPath()) {
                    if (item.hasDirectoryPath()) {
                        fileCount++;
                    }
                } else {
                    folderCount++;
                }
            } else if (!value && checkedItems[i]) {
                // uncheck item
                checkedCount--;
                if (!item.isDirectoryPath()) {
                    if (item.hasDirectoryPath()) {
                        fileCount--;
                    }
                } else {
                    folderCount--;
                }
            }
            checkedItems[i] = value;
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same counting rules as setAllChecked but skips the local check. With force false,
     * many rows can be changed before a single notifyDataSetChanged.
     */
    public void setItemChecked(int position, boolean value, boolean force) {
        MusicInfo item = tracks.get(position);

        if (value && !checkedItems[position]) {
            // check item
            checkedCount++;
            if (!item.isDirectoryPath()) {
                if (item.hasDirectoryPath()) {
                    fileCount++;
                }
            } else {
                folderCount++;
            }
        } else if (!value && checkedItems[position]) {
            // uncheck item
            checkedCount--;
            if (!item.isDirectoryPath()) {
                if (item.hasDirectoryPath()) {
                    fileCount--;
                }
            } else {
                folderCount--;
            }
        }
        checkedItems[position] = value;
        if (force) notifyDataSetChanged();
    }

    public void setSelectionMode(boolean enabled) {
        if (selectionMode != enabled) {
            selectionMode = enabled;
            // force repaint so we can see our new enabled state
            notifyDataSetChanged();
        }
    }

    /**
     * When a loader exists, joinPrevious is called on it before the track list is emptied.
     */
    public void clear() {
        if (loader != null)
            loader.joinPrevious();
        tracks.clear();
    }

    /**
     * A new loader thread is started on each call, given this adapter.
     */
    public void startLoader() {
        new MusicInfoLoaderThread(this).start();
    }

    public void cancelLoader() {
        if (loader != null)
            loader.cancel();
    }

    public Thread getLoader() {
        return loader;
    }

    /**
     * After a reorder, each item's sampleRate is read as its former index. For example, values
     * [2,0,1] give the map {2→0, 0→1, 1→2}, so selectedPosition 2 becomes 0, highlight [1] becomes
     * [2], and positionMap[i] takes the old entry at index sampleRate.
     */
    public void remapPositions() {
        // save mapping
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (int i = 0; i < tracks.size(); i++) {
            map.put(tracks.get(i).sampleRate, i);
        }
        // do position update for pending highlights
        for(int i=0;i<highlightPositions.size();i++){
        	int position=((Integer) highlightPositions.get(i)).intValue();
            // Negative highlight entries are left unchanged.
            if (position >= 0) {
                highlightPositions.set(i, map.get(position));
            }
        }
        
        
        // did we have a previous mapping?
        if (positionMap != null) {
            // backup previous map
            int oldMap[] = Arrays.copyOf(positionMap, positionMap.length);
            // update map to new positions
            for (int i = 0; i < positionMap.length; i++) {
                positionMap[i] = oldMap[tracks.get(i).sampleRate];
            }
        }
        // update position
        if (selectedPosition >= 0) {
            selectedPosition = map.get(selectedPosition);
        }
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the title string, not the MusicInfo; the row id is simply its position.
        return tracks.get(index).title;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }
    
    /**
     * For the main list it posts activity.onPlayRunnable after 400 ms, and for the queue list
     * activity.hideControlsRunnable. Any other adapter refreshes itself at once and posts nothing.
     */
    private void scheduleRefresh() {
        Handler handler;
        Runnable runnable;
        if (this == activity.listView.getAdapter()) { // mainlist
            handler = activity.handler;
            runnable = activity.onPlayRunnable;
        } else {
			if (this==activity.queueListView.getSrcAdapter()) {
				handler=activity.handler;
                runnable = activity.hideControlsRunnable;
			}else {
	        	notifyDataSetChanged(); 
	        	return;
			}
        }
        // refresh with a delay
        handler.postDelayed(runnable, 400);
    }
}
