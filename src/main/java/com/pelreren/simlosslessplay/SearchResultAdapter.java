/*
 * Adapts the search activity's results list to list rows. Two row layouts are used: a track layout
 * with artist and album fields for real non-cue files, and a plain layout for everything else.
 * Recycled views are reused only when their holder type matches the needed layout. Audio rows
 * start a cover load in the background. The MusicInfo stored in the icon tag lets a recycled row
 * cancel a load meant for its previous item.
 */
package com.pelreren.simlosslessplay;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

class SearchResultAdapter extends BaseAdapter {

	final SearchableActivity activity;
	public SearchResultAdapter(SearchableActivity activity) {
		this.activity = activity;
		// Computed once from toPixels(6); used as the left indent for cue results and for tracks
		// with a directory path.
		this.padding = this.activity.mainActivity.toPixels(6);
		inflater = LayoutInflater.from(activity.getBaseContext());
	}

	@Override
	public boolean isEnabled(int position) {
		// Only local results can be clicked; others are shown as disabled rows.
		return activity.results.get(position).isLocal;
	}

	@Override
	public int getCount() {
		return activity.results.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		// The row id is just the position.
		return pos;
	}

	private LayoutInflater inflater;
	private final int padding;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicInfo minfo = activity.results.get(position);
		String path = minfo.filePath;
		File file = new File(path);
		// True only for a regular file that is not a cue file; this alone picks the track layout.
		boolean exists = file.isFile() && !MainActivityV2.isCueFile(file);
		
		// Recreate the row when the recycled view has the wrong holder type
		boolean createView;
		if (convertView != null) {
			BaseViewHolder h = (BaseViewHolder) convertView.getTag();
			// Rebuild when the file needs a TrackViewHolder but the old view lacks one, or the
			// reverse. For example, a plain row recycled for an audio file is inflated anew.
			boolean cas = exists && !(h instanceof TrackViewHolder);
			boolean cac = !exists && h instanceof TrackViewHolder;
			createView = cas || cac;
		} else {
			createView = true;
		}
		View view;
		BaseViewHolder holder;
		TrackViewHolder trackHolder = null;
		if (createView) {
			if (exists) {
				view = inflater.inflate(R.layout.lvfilelist_item1, parent, false);
				trackHolder = new TrackViewHolder(this);
				holder = trackHolder;
			} else {
				view = inflater.inflate(R.layout.lvfilelist_item2, parent, false);
				holder = new BaseViewHolder(this);
			}
			holder.icon = (ImageView) view.findViewById(R.id.lvfilelist_item1_image1);
			holder.title = (TextView) view.findViewById(R.id.lvfilelist_item1_text1);
			if (trackHolder != null) {
				trackHolder.durationView = (TextView) view.findViewById(R.id.lvfilelist_item1_text2);
				trackHolder.artistView = (TextView) view.findViewById(R.id.lvfilelist_item1_text4);
				trackHolder.albumView = (TextView) view.findViewById(R.id.lvfilelist_item1_text5);
			}
			// Storing the holder in the view tag is what lets the recycle check above read its
			// type.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (BaseViewHolder) view.getTag();
			if (holder instanceof TrackViewHolder) {
				trackHolder = (TrackViewHolder) holder;
			}
		}
		
		if (!minfo.isLocal) {
			// A non-local row has no icon, and it is indented only when its path is a cue file.
			holder.icon.setVisibility(View.GONE);
			holder.title.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setPadding(MainActivityV2.isCueFile(file) ? padding : 0, 0, 0, 0);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.title.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setPadding(0, 0, 0, 0);
			
			// The icon is chosen in this order: directory, cue file, audio file, then generic
			// file.
			if (file.isDirectory()) {
				holder.icon.setImageResource(R.drawable.ic_folder);
			} else if (MainActivityV2.isCueFile(file)) {
				holder.icon.setImageResource(R.drawable.ic_cuefile);
			} else if (MainActivityV2.isAudioFile(file)) {
				// cancel a pending cover load for the item this view showed before
				MusicInfo mi = (MusicInfo) holder.icon.getTag();
				if (mi != null && mi != minfo) {
					mi.cancelCoverLoad();
				}
				
				// Requests a 40 x 40 cover through the shared AlbumArtLoader executor. An
				// AdapterRefreshListener for this adapter is passed along with the request.
				Bitmap bm = minfo.loadCover(activity.getApplicationContext(),
						null, activity.mainActivity.toPixels(40), activity.mainActivity.toPixels(40),
						true, true, true, false, AlbumArtLoader.executor,
						new AdapterRefreshListener(this));
				// Tagging the icon with this item lets the next reuse of the view cancel this
				// load.
				holder.icon.setTag(minfo);
				if (bm != null) {
					holder.icon.setImageBitmap(bm);
					// A loaded cover fills the icon with center crop, while the fallback track
					// icon is centered without scaling.
					holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					holder.icon.setImageResource(R.drawable.ic_audiotrack);
					holder.icon.setScaleType(ImageView.ScaleType.CENTER);
				}

			} else {
				holder.icon.setImageResource(R.drawable.ic_insert_drive_file);
			}
		}
		
		holder.title.setText(minfo.title);
		holder.title.setSingleLine(true);
		// Local titles are cut at the end; other titles are cut at the start so the end of the
		// text stays visible.
		holder.title.setEllipsize(minfo.isLocal ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.START);
		
		if (trackHolder != null) {
			// Track rows override the padding set above, indenting only when the item has a
			// directory path.
			view.setPadding(minfo.hasDirectoryPath() ? padding : 0, 0, 0, 0);
			
			final String artist, artistText;
			artist = minfo.artistName;
			if (artist != null) {
				// An empty artist shows the unknown-artist text, while a null artist shows
				// nothing.
				artistText = artist.equals("") ? activity.getString(R.string.UNKNOWN_ARTIST) : minfo.artistName;
				trackHolder.artistView.setText(artistText);
			} else {
				trackHolder.artistView.setText("");
			}
		
			final String album, albumText;
			album = minfo.genre;
			if (album != null) {
				// genre is shown in albumView, with the unknown-album text when empty.
				albumText = album.equals("") ? activity.getString(R.string.UNKNOWN_ALBUM) : minfo.genre;
				trackHolder.albumView.setText(albumText);
			} else {
				trackHolder.albumView.setText("");
			}
			trackHolder.artistView.setSingleLine(true);
			// valueOf("END") yields the same constant as TruncateAt.END.
			trackHolder.artistView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			trackHolder.albumView.setSingleLine(true);
			trackHolder.albumView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		}
		return view;
	}
}
