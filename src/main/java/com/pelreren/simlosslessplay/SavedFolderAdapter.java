/*
 * Backs the saved-folder dialog list and handles taps on its rows. Each row is a String[] of
 * display label, path and flag, where "1" marks a saved folder. The last row is always drawn as
 * the now-playing entry. Tapping a readable directory switches the main activity to the folder tab
 * and opens it, tapping a row with an empty path shows now-playing, and a long press on a saved
 * folder asks whether to delete it. setDialog must be called before any tap on a row with a path,
 * because that tap dismisses the dialog.
 */
package com.pelreren.simlosslessplay;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

class SavedFolderAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	List<String[]> folders;
	final MainActivityV2 activity;
	private LayoutInflater inflater;
	boolean checked;
	private Dialog dialog;

	public SavedFolderAdapter(MainActivityV2 a, List folders) {
		activity = a;
		inflater = LayoutInflater.from(a);
		this.folders = folders;
	}

	public void setDialog(Dialog a) {
		this.dialog = a;
	}

	public boolean isChecked() {
		return this.checked;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderItemHolder holder;
		// Each row is inflated once and its views are cached in a FolderItemHolder tag, so reused
		// rows only rebind text and icon.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.savefolder_item1, parent,
					false);
			holder = new FolderItemHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.savefolder_item1_image1);
			holder.label = (TextView) convertView.findViewById(R.id.savefolder_item1_text1);
			convertView.setTag(holder);
		} else {
			holder = (FolderItemHolder) convertView.getTag();
		}
		holder.label.setText(((String[]) folders.get(position))[0]);
		// The last position always gets the music-folder icon, whatever its flag.
		if (position == getCount() - 1) {
			holder.icon.setImageResource(R.drawable.ic_musicfolder);
		} else {
			if (!((String[]) folders.get(position))[2].equals("1")) {
				holder.icon.setImageResource(R.drawable.ic_folder);
			} else {
				String path = ((String[]) folders.get(position))[1];
				// For a saved path that is a known volume: non-removable gets the phone icon,
				// removable with "usb" in its description gets the USB icon, and other removable
				// volumes get the SD card icon. Otherwise "/" gets the root icon and anything else
				// the plain folder icon.
				if (activity.storageVolumes
						.containsKey(path)
						&& activity.storageVolumes.get(path) != null) {
					StorageVolumeInfo volumeInfo = (StorageVolumeInfo) activity.storageVolumes
							.get(path);
					holder.icon
							.setImageResource(!volumeInfo.removable ? R.drawable.ic_phone_android
									: volumeInfo.description.toLowerCase()
											.contains("usb") ? R.drawable.ic_usb
											: R.drawable.ic_sd_card);
				} else {
					holder.icon.setImageResource(((String) (path))
							.equals("/") ? R.drawable.ic_rootfolder
							: R.drawable.ic_folder);
				}
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Rows with a null path ignore taps and leave the dialog open.
		if (((String[]) folders.get(position))[1] != null) {
			dialog.dismiss();
			File dir = new File(((String[]) folders.get(position))[1]);
			// The directory test comes first. An empty path is not a directory, so the now-playing
			// row falls through to the else branch.
			if (dir.isDirectory() && dir.canRead()) {
				if (activity.viewMode2 != ViewMode.FOLDER) {
					activity.controlPanel.selectTab(ViewMode.FOLDER
							.getValue());
				}
				// Choosing the folder already shown changes nothing, which keeps its history and
				// highlight.
				if (!dir.getPath().equals(
						activity.folderBrowser2.getCurrentPath())) {
					activity.folderBrowser2.showFolder(dir, null);
					activity.folderHistory.clear();

					activity.highlightCurrentItem(
							false);

					MainActivityV2.refreshFolderView(activity);
				}
			} else {
				if (((String[]) folders.get(position))[1].isEmpty()) {
					activity.showNowPlaying();
				} else {
					Toast.makeText(activity.getApplicationContext(),
							activity.getString(R.string.prompt_msg_dir_no_exist),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// Only rows flagged "1" offer deletion. The long press counts as handled either way, so it
		// never also fires a click.
		if (((String[]) folders.get(position))[2].equals("1")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setTitle(activity
					.getString(R.string.prompt_msg_delete_saved_folder));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(((String[]) folders.get(position))[1]
					+ "?");
			builder.setPositiveButton(activity.getString(R.string.prompt_msg_delete),
					new DeleteItemClickListener(this, position));
			builder.setNegativeButton(activity.getString(R.string.prompt_msg_cancel),
					new PropertyCancelListener(this));
			builder.show();
		}
		return true;
	}
}
