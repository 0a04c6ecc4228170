package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.support.v7.app.s;
import android.support.v7.app.u;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import common.util.ui.message.TextBuilder;
import com.pelreren.simlosslessplay.draglistview.DragSortListView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
public class MainActivityV2 extends u implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
		View.OnLongClickListener {

	boolean flag4;
	FileListAdapter2 listAdapter;
	ListView listView;

	DragSortListView queueListView;
	MusicPlayerService playerService = null;
	PlaySource viewMode = PlaySource.FOLDER;
	MusicQueueManager musicQueue = new MusicQueueManager(this);
	LinearLayout bottomBar;
	FolderBrowser folderBrowser2 = new FolderBrowser(this);
	Handler handler;

	boolean autoPlay = false;
	/**
	 * Static, so one scan task is shared by every instance of this activity. Null means no task is
	 * running, and several actions refuse to start while it is set.
	 */
	static ScanSongsTask scanTask;
	DialogOwner dialogManager = null;
	private MediaButtonReceiver mediaButtonReceiver;

	/**
	 * Runs one action of the edit action mode. The current adapter supplies the selection, and
	 * nothing happens when there is none.
	 */
	final void handleEditMenuItem(int menuId) {

		FileListAdapter2 folderAdapter = (FileListAdapter2) listView.getAdapter();
		FileListAdapter2 tmp = (FileListAdapter2) queueListView.getSrcAdapter();
		FileListAdapter2 adapter = currentAdapter();
		if (adapter == null)
			return;
		switch (menuId) {
		case R.id.menu_edit_addtomusicqueue: {
			if (adapter.checkedCount > 0) {

				List<String> groupNames = new ArrayList<String>();
				// Entry 0 is the "new group" choice, so group titles start at index 1 of the
				// items.
				groupNames.add(getString(R.string.menu_addmusicqueuegroup));
				for (String n : (List<String>) musicQueue.getGroupNames()) {
					// When the selection comes from the queue list, the group it is already in is
					// not offered as a target.
					if (adapter == tmp && musicQueue.getCurrentGroup().equals(n)) {
						continue;
					}
					groupNames.add(musicQueue.getGroupTitle(n));
				}
				String title = getString(R.string.prompt_msg_send_to_play_queue);
				String[] items = new String[groupNames.size()];
				groupNames.toArray(items);
				View v = LayoutInflater.from(MainActivityV2.this).inflate(
						R.layout.view_dialog_addtoqueue_custom, new LinearLayout(this), false);
				RadioGroup m = (RadioGroup) v.findViewById(R.id.radioGroup1);
				RadioButton checkRadio = (RadioButton) v.findViewById(R.id.radio1);
				CheckBox cb = (CheckBox) v.findViewById(R.id.cbNoDuplicate);
				CheckBox cb2 = (CheckBox) v.findViewById(R.id.cbCategory);

				s builder = new s(MainActivityV2.this, R.style.MyAlertDialogTheme);
				builder.b(title);
				builder.a(items, new ChoiceDialogClickListener(this, checkRadio, cb2, items, cb));

				builder.b(v);

				builder.c();
				m.setOnCheckedChangeListener(new RadioEnableListener(this, cb2, checkRadio));
			} else {
				TextBuilder.showMessage(this, R.string.prompt_msg_add_song_please, getApplicationContext(),
						Toast.LENGTH_SHORT);
			}

		}
			break;
		case R.id.menu_edit_addtoplaylist:
		case R.id.menu_edit_play: {
			final boolean flag1 = menuId == R.id.menu_edit_play;

			// Only one scan task runs at a time. In queue view it reads the queue list, otherwise
			// the folder list.
			if (scanTask == null) {
				scanTask = new ScanSongsTask(viewMode == PlaySource.MUSICQUEUE ? tmp : folderAdapter,
						viewMode == PlaySource.MUSICQUEUE ? musicQueue
								: folderBrowser2, musicQueue, playerService, flag1, false, false);
				scanTask.setActivity(this);
				scanTask.execute("NOWPLAYING_PLAYLIST");
			} else {
				TextBuilder.showMessage(this, R.string.prompt_msg_tasknodone, getApplicationContext(),
						Toast.LENGTH_SHORT);
			}
			// The action mode closes even when a running task blocked the request.
			dialogManager.exitActionMode();
		}
			break;
		case R.id.menu_edit_cancelselect:
			adapter.setAllChecked(false);
			DialogOwner.notifySelectionChanged(MainActivityV2.this.dialogManager);
			break;
		case R.id.menu_edit_delete: {
			// The first matching adapter type wins, so a more specific type must stay above any
			// type it extends.
			if (tmp instanceof GroupListAdapter) {
				if (tmp.checkedCount <= 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.prompt_msg_select_playqueue_please), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (scanTask == null) {
					s builder = new s(MainActivityV2.this);
					builder.b(getString(R.string.prompt_msg_delete_playqueue));
					builder.a(android.R.drawable.ic_dialog_info);
					builder.a(String.format(getString(R.string.prompt_msg_delete_n_playqueue),
							tmp.checkedCount));
					builder.c(getString(R.string.prompt_msg_ok), new DeleteConfirmClickListener(this, tmp));
					builder.a(getString(R.string.prompt_msg_cancel), new MainCancelClickListener2(this));
					builder.c();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.prompt_msg_task_doing_cannot_delete_playqueue),
							Toast.LENGTH_SHORT).show();
				}
			} else if (tmp instanceof SongListAdapter) {
				if (tmp.checkedCount <= 0) {

					Toast.makeText(getApplicationContext(),
							getString(R.string.prompt_msg_select_playqueue_please), Toast.LENGTH_SHORT)
							.show();
					break;

				}

				boolean bAction = false;
				if (scanTask != null) {

					TextBuilder.showMessage(this,
							R.string.prompt_msg_task_doing_cannot_delete_playqueue,
							getApplicationContext(), Toast.LENGTH_SHORT);
				} else
					bAction = true;
				if (bAction) {
					s builder = new s(MainActivityV2.this);
					builder.b(getString(R.string.prompt_msg_delete_playqueue));
					builder.a(android.R.drawable.ic_dialog_info);
					builder.a(String.format(getString(R.string.prompt_msg_delete_n_playqueue),
							tmp.checkedCount));
					builder.c(getString(R.string.prompt_msg_ok), new DeleteQueueClickListener(this, tmp));
					builder.a(getString(R.string.prompt_msg_cancel), new MainCancelClickListener4(this));
					builder.c();
				}
			} else if (tmp instanceof BasicListAdapter) {
				if (scanTask == null) {
					List<MusicInfo> tracks = tmp.tracks;
					final Set<Long> selectedItems = new HashSet<Long>();
					for (int i = 0; i < tmp.getCount(); ++i) {
						if (tmp.checkedItems[i]) {
							// Selected songs are keyed by file size in a set, so two checked
							// tracks of the same size make one entry, and the toast reports
							// distinct sizes rather than checked rows.
							selectedItems.add(tracks.get(i).fileSize);
						}
					}

					if (selectedItems.size() > 0) {
						musicQueue.category.deleteItems(selectedItems);
					}
					Toast.makeText(
							getApplicationContext(),
							String.format(getString(R.string.prompt_msg_delete_n_song_done),
									selectedItems.size()), Toast.LENGTH_SHORT).show();
					MainActivityV2.this.dialogManager.exitActionMode();
					MusicQueueManager.notifyQueueChanged(musicQueue);
					this.highlightCurrentItem(false);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.prompt_msg_task_doing_cannot_delete_song),
							Toast.LENGTH_SHORT).show();
				}

			} else {

				if (scanTask == null) {

					List<MusicInfo> songs = tmp.tracks;

					if (musicQueue.isNowPlaying()) {
						// the now-playing queue is edited through the player service by position
						final List<Integer> selectedItems = new ArrayList<Integer>();
						// Positions are gathered in ascending row order, and the service receives
						// them in that order.
						for (int i = 0; i < tmp.getCount(); ++i) {
							if (tmp.checkedItems[i]) {
								selectedItems.add(i);
							}
						}

						if (selectedItems.size() > 0) {
							// Auto play is turned off before the service drops tracks, so the
							// removal does not start playback.
							autoPlay = false;
							int[] indexs = new int[selectedItems.size()];
							Iterator<Integer> it = selectedItems.iterator();
							int i = 0;
							while (it.hasNext()) {
								indexs[i++] = it.next();
							}
							try {
								playerService.removeTracks(indexs, true);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

						Toast.makeText(
								getApplicationContext(),
								String.format(getString(R.string.prompt_msg_delete_n_song_done),
										selectedItems.size()), Toast.LENGTH_SHORT).show();

						// The cached list adapter is dropped after the service removes tracks.
						listAdapter = null;
					} else {
						// The stored queue is keyed by file size, unlike the now-playing queue,
						// which the service edits by row position.
						final List<Long> selectedItems = new LinkedList<Long>();

						for (int i = 0; i < tmp.getCount(); ++i) {
							if (tmp.checkedItems[i]) {
								selectedItems.add(songs.get(i).fileSize);
							}
						}
						if (selectedItems.size() > 0) {
							musicQueue.saveQueue(selectedItems, musicQueue.getCurrentGroup());

						}
						Toast.makeText(
								getApplicationContext(),
								String.format(getString(R.string.prompt_msg_delete_n_song_done),
										selectedItems.size()), Toast.LENGTH_SHORT).show();
					}
					MainActivityV2.this.dialogManager.exitActionMode();
					// Observers are told about the queue change before the current item is
					// highlighted again.
					MusicQueueManager.notifyQueueChanged(musicQueue);
					this.highlightCurrentItem(false);

				} else
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.prompt_msg_task_doing_cannot_delete_song),
							Toast.LENGTH_SHORT).show();

			}
		}
			break;
		case R.id.menu_edit_edittags:
			MusicInfo selectedMusic=this.getSelectedMusicInfo();
			if(selectedMusic==null) break;
			try{
				 ComponentName comp = new ComponentName(
							"com.pelreren.musictageditor",
							"com.pelreren.musictageditor.SongDetailActivity");


					Intent intent=new Intent(Intent.ACTION_MAIN);
					intent.putExtra("display_name", selectedMusic.title);
					intent.putExtra("filepath", selectedMusic.filePath);
					intent.putExtra("playstate", playerService.getPlayState());
					intent.setComponent(comp);
					this.startActivityForResult(intent, 0x109);
					// The receiver is registered once and kept in a field, so opening the editor
					// again does not register it a second time.
					if (mediaButtonReceiver == null) {
						mediaButtonReceiver = new MediaButtonReceiver();
						IntentFilter filter = new IntentFilter();
						filter.addAction(
								"com.pelreren.simlosslessplay.MediaButtonReceiver");
						registerReceiver(mediaButtonReceiver, filter);
					}
			 
			}
			catch(ActivityNotFoundException e){
				// the tag editor app is not installed: offer the market or a download link
				SpannableString sapp=new SpannableString("Приложения не найдены");
				 IconSpan span = new IconSpan(this, 0);
				 Spannable msu=Spannable.Factory.getInstance()
			              .newSpannable("Редактор  тегов");
				 msu.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				 StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
				 msu.setSpan(bss, 1, msu.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				 String spkgname="com.pelreren.musictageditor";
				 SpannableString sname=new SpannableString(String.format("(%s)", spkgname));
				 SpannableStringBuilder ssb = new SpannableStringBuilder();
				    ssb.append(sapp);
				    ssb.append(msu);
				    ssb.append(sname);
				s builder = new s(this);
				builder.a(ssb);
			    

				builder.c("Маркет", new MarketClickListener(this));
				builder.b("URL скачать", new DismissDialogClickListener(this));
				builder.a(R.string.prompt_msg_cancel, new MainActivityCancelListener(this));
				builder.c();

 
			}catch (RemoteException e) {
				e.printStackTrace();
			}

			break;
		case R.id.menu_edit_filecopy:
		case R.id.menu_edit_filecut:
			// Cut and copy differ only in this flag. The chosen entries are then pasted through
			// the dialog owner's menu.
			dialogManager.setCutMode(menuId == R.id.menu_edit_filecut ? true : false);
			dialogManager.exitActionMode();
			dialogManager.refreshMenu();
			break;
		case R.id.menu_edit_filedelete:
			dialogManager.deleteMusic(null);
			break;

		case R.id.menu_edit_filerename: {
			final s builder = new s(MainActivityV2.this);
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_edit, new LinearLayout(this), false);
			EditText editor = (EditText) v.findViewById(R.id.edit);

			final MusicInfo music = this.getSelectedMusicInfo();
			if (music != null) {
				String info = music.title;
				editor.setText(info);
				// preselect the name without its extension
				int count = -1;
				if (music.isRegularFile()) {
					// Only regular files have their extension left out of the preselection. For
					// "song.flac" the range is 0 to 4, which selects "song". Names without a dot,
					// and non-regular entries, are fully selected.
					count = info.lastIndexOf('.');
				}
				if (count >= 0) {
					editor.setSelection(0, count);
				} else
					editor.selectAll();
				builder.b(getString(R.string.prompt_msg_rename));
				builder.b(v);
				builder.c(getString(R.string.prompt_msg_ok), new RenameFileListener(this, music, editor));
				builder.a(getString(R.string.prompt_msg_cancel), new MainCancelListener(this));
				builder.c();
				postAction(this, editor);
			}
		}

			break;
		case R.id.menu_edit_fullselect:
			adapter.setAllChecked(true);
			DialogOwner.notifySelectionChanged(MainActivityV2.this.dialogManager);
			break;
		case R.id.menu_edit_gotoalbumlist:
		case R.id.menu_edit_gotoartistlist:

			final MusicInfo selectedInfo = this.getSelectedMusicInfo();
			if (selectedInfo != null) {
				handler.post(new MenuEditRunnable(this, selectedInfo, menuId));
			}
			break;
		case R.id.menu_edit_invertselect:
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.isMarked(i)) {
					// The counters are updated from the old checked flag before it is flipped.
					// Only marked rows change, and directories and entries with a directory path
					// each keep their own count in step.
					adapter.checkedCount = adapter.checkedItems[i] ? (adapter.checkedCount - 1)
							: (adapter.checkedCount + 1);
					MusicInfo music = (MusicInfo) adapter.tracks.get(i);
					if (music.isDirectoryPath())
						adapter.folderCount = adapter.checkedItems[i] ? (adapter.folderCount - 1)
								: (adapter.folderCount + 1);
					else if (music.hasDirectoryPath()) {
						adapter.fileCount = adapter.checkedItems[i] ? (adapter.fileCount - 1)
								: (adapter.fileCount + 1);
					}
					adapter.checkedItems[i] = !adapter.checkedItems[i];
				}
			}
			adapter.notifyDataSetChanged();
			DialogOwner.notifySelectionChanged(MainActivityV2.this.dialogManager);
			break;
		case R.id.menu_edit_gotofolderlist: {
			int i = 0;
			for (; i < tmp.getCount(); ++i) {
				if (tmp.checkedItems[i]) {
					break;
				}
			}
			// If no row is checked, the loop ends with i equal to the count and nothing is posted.
			if (i < tmp.getCount()) {
				handler.post(new PlayRunnable(this, tmp, i));
			}

			break;
		}
		case R.id.menu_edit_prop: {
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout parent = new LinearLayout(this);
			View filePropertiesView = inflater.inflate(R.layout.propview, parent, false);
			String title = "";
			// A single selection shows size and contents rows for that entry, plus music
			// properties for music entries. Several selections show the current folder path, but
			// only in folder view.
			if (adapter.checkedCount == 1) {
				final MusicInfo music = this.getSelectedMusicInfo();
				if (music != null) {
					File file = new File(music.filePath);
					title = music.filePath;
					if (!music.hasDirectoryPath()) {
						filePropertiesView.findViewById(R.id.llFileSize).setVisibility(View.VISIBLE);
						if (file.isDirectory())
							filePropertiesView.findViewById(R.id.llFileInclude).setVisibility(View.VISIBLE);
					}

					if (music.hasDirectoryPath() || isMusicFile(file)) {
						filePropertiesView.findViewById(R.id.llMusicProp).setVisibility(View.VISIBLE);
					}
				}
			} else {

				title = getString(R.string.prompt_msg_prop_multi_file);
				if (viewMode == PlaySource.FOLDER) {
					View tmpView = filePropertiesView.findViewById(R.id.llFilePath);
					tmpView.setVisibility(View.VISIBLE);
					((TextView) filePropertiesView.findViewById(R.id.tvFilePathValue)).setText(folderBrowser2
							.getCurrentPath());
					tmpView = filePropertiesView.findViewById(R.id.llFileSize);
					tmpView.setVisibility(View.VISIBLE);
					tmpView = filePropertiesView.findViewById(R.id.llFileInclude);
					tmpView.setVisibility(View.VISIBLE);
				}

			}
			s builder = new s(MainActivityV2.this);
			TextView tv = (TextView) filePropertiesView.findViewById(R.id.tvTitle);
			// An empty title hides the header view instead of showing a blank line.
			if (!title.isEmpty()) {
				tv.setText(title);
			} else {
				tv.setVisibility(View.GONE);

			}
			FilePropertiesTask task = new FilePropertiesTask(MainActivityV2.this, filePropertiesView, null, null);
			builder.b(getString(R.string.prompt_msg_prop));
			builder.b(filePropertiesView);
			builder.c(getString(R.string.prompt_msg_close), new ActionConfirmClickListener(this, task));
			builder.c();
			// The task starts after the dialog is shown and fills the view in place. The close
			// button is given the task.
			task.execute(new MusicInfo[0]);

		}
			break;
		case R.id.menu_edit_rename: {
			s builder = new s(MainActivityV2.this);

			View v = LayoutInflater.from(this).inflate(R.layout.dialog_edit, new LinearLayout(this), false);
			EditText editor = (EditText) v.findViewById(R.id.edit);
			String groupName = null;
			for (int i = 0; i < tmp.getCount(); ++i) {
				if (tmp.checkedItems[i]) {
					// The first checked row gives the group key. Its title, not the key, is what
					// the user edits.
					groupName = (String) tmp.getItem(i);
					break;
				}
			}
			if (groupName != null) {

				String info = musicQueue.getGroupTitle(groupName);
				editor.setText(info);

				editor.selectAll();
				builder.b(getString(R.string.prompt_msg_rename_playqueue));
				builder.a(android.R.drawable.ic_dialog_info);
				builder.b(v);
				builder.c(getString(R.string.prompt_msg_ok),
						new RenameClickListener(this, editor, groupName));
				builder.a(getString(R.string.prompt_msg_cancel), new CancelRenamePlayQueueListener(this));
				builder.c();
				postAction(this, editor);

			} else
				TextBuilder.showMessage(this, R.string.prompt_msg_select_item_not_found,
						getApplicationContext(), Toast.LENGTH_SHORT);
		}
			break;

		case R.id.menu_edit_savefolderdelete: {
			// saved folders can only be deleted from the root list
			String currentPath = this.folderBrowser2.getCurrentPath();
			// Saved folders can only be removed from the root list, which has an empty current
			// path.
			if (!currentPath.isEmpty()) {
				break;
			}
			s builder = new s(this);

			builder.a(String.format("%s?",
					getString(R.string.prompt_msg_delete_saved_folder)));
			builder.c(getString(R.string.prompt_msg_ok), new DeleteSaveFolderClickListener(this, folderAdapter));
			builder.a(getString(R.string.prompt_msg_cancel), new ClosePopupCancelListener(this));
			builder.a(new DialogCancelListener(this));
			builder.c();
			break;
		}
		case R.id.menu_edit_savefolder:
			int succeedcount = 0, failcount = 0;
			for (int i = 0; i < folderAdapter.getCount(); ++i) {
				// Only marked rows that are checked and are directories are saved. Other checked
				// rows change neither count.
				if (folderAdapter.isMarked(i)) {
					if (folderAdapter.checkedItems[i]) {

						MusicInfo info = (MusicInfo) this.folderBrowser2.get(i);
						String path = info.filePath;
						if (info.isDirectoryPath()) {
							ArrayList<String> savedFolders = new ArrayList<String>();

							// The saved list is collected again for each folder, so a folder saved
							// earlier in this loop counts as known. A false result from the save
							// counts as a failure.
							collectFolderPaths(savedFolders);
							if (saveFolderIfNew(path, savedFolders, false))
								++succeedcount;
							else
								++failcount;
						}

					}
				}
			}
			Toast.makeText(
					getApplicationContext(),
					String.format(getString(R.string.prompt_msg_save_folder_succeed_fail),
							succeedcount, failcount), Toast.LENGTH_SHORT).show();
			dialogManager.exitActionMode();
			break;

		case R.id.menu_edit_share: {

			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			File f2;
			List<MusicInfo> tracks = adapter.tracks;
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.checkedItems[i]) {
					f2 = new File(tracks.get(i).filePath);
					// Missing files are skipped. If none remain, the case breaks early and the
					// action mode stays open.
					if (f2.exists()) {
						Uri u;
						if (Build.VERSION.SDK_INT >= 24) {
							u = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()
									+ ".provider", f2);
						} else
							u = Uri.fromFile(f2);

						imageUris.add(u);
					}
				}
			}
			Intent intent;
			// More than one URI needs ACTION_SEND_MULTIPLE with a list extra, and exactly one uses
			// ACTION_SEND with a single stream.
			if (imageUris.size() > 1) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

			} else if (imageUris.size() == 1) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
			} else {
				break;
			}
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= 24) {

				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			startActivity(Intent.createChooser(intent, getString(R.string.prompt_msg_share_file)));
			dialogManager.exitActionMode();
		}
			break;
		}
	}
}
