/*
 * Drives the file browser's selection bar and its cut, copy, paste and delete work. The
 * constructor wires both menu bars and shows the normal one, and enterActionMode and
 * exitActionMode swap between them. setCutMode snapshots the checked items into the activity's
 * pendingActions, paste checks them against the destination, and startFileTask checks write access
 * and starts a PlaybackTask, asking for document-tree access first when needed. deleteMusic
 * confirms a delete through a dialog. pasteFiles and deleteFiles return a result message; together
 * with the recursive copyFile and deleteFile they share the cancelled flag that cancel sets, and
 * the activity's useDocumentTree flag, which picks DocumentFile calls over plain File calls.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class FileOperations {
   /**
    * True when pendingActions were collected for a cut: pasteFiles then moves the items instead of
    * copying them, and startFileTask also checks the source volume.
    */
   boolean cutMode;
   private android.support.v7.widget.ActionMenuView actionBar;
   /**
    * Each ActionMenuWidthFixer is bound to one bar; the constructor and resetPresenter call
    * limitMenuWidth on both.
    */
   private ActionMenuWidthFixer actionBarPresenter;
   private ActionMenuWidthFixer actionModeBarPresenter;

   /**
    * Assigned only in enterActionMode, so updateSelectCount needs action mode to have been entered
    * whenever an adapter exists.
    */
   TextView selectCountText;
   private android.support.v7.widget.ActionMenuView actionModeBar;
   /**
    * Guards exitActionMode, so a repeated exit does nothing.
    */
   private boolean actionModeActive;
   /**
    * Set by cancel and cleared at the start of deleteFiles and paste. copyFile and deleteFile
    * check it between steps and stop early, and copyFile then reports false.
    */
   private boolean cancelled;
   final MainActivityV2 activity;

   public FileOperations(final MainActivityV2 activity) {
      this.activity = activity;
      actionModeActive = false;
      cutMode = false;
      cancelled = false;
      actionBar = (ActionMenuView) activity.findViewById(R.id.actionbar1);
      actionModeBar = (ActionMenuView) activity.findViewById(R.id.actionmodebar1);
      actionBarPresenter = new ActionMenuWidthFixer(activity, (android.support.v7.widget.ActionMenuView) actionBar);
      actionModeBarPresenter = new ActionMenuWidthFixer(activity, (android.support.v7.widget.ActionMenuView) actionModeBar);
      ((MenuBuilder) actionBar.getMenu()).setCallback(new MenuPresenterCallback(this));
      ((MenuBuilder) actionModeBar.getMenu()).setCallback(new MenuPresenterCallback(this));
      // Both bars get their width limits before first use, and the call below then shows the
      // normal bar and hides the action-mode bar.
      actionBarPresenter.limitMenuWidth();
      actionModeBarPresenter.limitMenuWidth();
      setActionBarVisible(false);
   }

   // Shows "checked/total" in the action mode bar and refreshes the menu.
   void updateSelectCount() {
      FileListAdapter2 adapter = this.activity.currentAdapter();
      if (adapter != null) {
         // With checkedCount 3 and markedCount 10, the text starts with 3/10, followed by the
         // fixed word.
         this.selectCountText.setText(String.format("%d/%dвыбрано", adapter.checkedCount, adapter.markedCount));
      }
      // The dialog manager's menu refresh runs even when there is no adapter.
      this.activity.dialogManager.updateMenuVisibility();
   }

   /**
    * Records whether the next paste moves or copies, and puts the marked-and-checked items, in
    * list order, into a fresh pendingActions list. The current adapter must not be null.
    */
   public void setCutMode(boolean cutMode) {
      this.cutMode = cutMode;
      this.activity.pendingActions = new LinkedList<>();
      FileListAdapter2 adapter = this.activity.currentAdapter();

      for (int i = 0; i < adapter.getCount(); i++) {
         // Adapter position i is used directly as the index into folderBrowser2, so both must list
         // the same items in the same order; deleteFiles uses the same test.
         if (adapter.isMarked(i) && adapter.checkedItems[i]) {
            this.activity.pendingActions.add(this.activity.folderBrowser2.get(i));
         }
      }
   }

   /**
    * Asks the user to confirm deleting one track (item) or, when item is null, the current
    * selection; the deletion itself is started from the dialog's positive button. No dialog is
    * shown when checkWritableAccess returns a negative value.
    */
   public void deleteMusic(final MusicInfo item) {
      FileListAdapter2 adapter = (FileListAdapter2) this.activity.listView.getAdapter();
      // With item null, the selected track stands in for the write check and for the single-name
      // message.
      final MusicInfo mi = item == null ? this.activity.getSelectedMusicInfo() : item;
      StorageVolumeInfo[] returnInfo = new StorageVolumeInfo[1];
      final int wrtable = this.activity.checkWritableAccess(new File(mi.filePath), returnInfo, true);
      if (wrtable >= 0) {
         String message;
         // The single-name message is used for an explicit item or a one-item selection; otherwise
         // the count message is used, e.g. filled with 4 for four checked items.
         if (item != null || adapter.checkedCount == 1) {
            message = String.format(this.activity.getString(R.string.prompt_msg_delete_s), mi.title);
         } else {
            message = String.format(this.activity.getString(R.string.prompt_msg_delete_n), adapter.checkedCount);
         }

         // A ScanTaskStarter for this item is registered under key 263 in the activity's
         // actionHandlers before the dialog opens.
         this.activity.actionHandlers.put(263, new ScanTaskStarter(this, item));
         AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
         dialog.setTitle(this.activity.getString(R.string.prompt_msg_delete));
         dialog.setMessage(message);
         // The positive listener receives the access result, the volume info filled into
         // returnInfo, and the resolved track.
         dialog.setPositiveButton(this.activity.getString(R.string.prompt_msg_ok), new TrackActionClickListener(this, wrtable, returnInfo, mi));
         dialog.setNegativeButton(this.activity.getString(R.string.prompt_msg_cancel), new DeleteCancelClickListener(this));
         dialog.show();
      }
   }

   /**
    * Deletes mi or, when mi is null, every marked-and-checked item together with the contents of
    * folders, and returns either a failure message naming the first item that could not be deleted
    * or the success message. On success, the deleted paths go to saveIds and their positions are
    * removed from the now-playing queue through the player service.
    */
   public String deleteFiles(MusicInfo mi, FileScanner fileScanner) {
      String results = null;
      this.cancelled = false;
      // LinkedHashMap keeps insertion order and holds each path only once, so a file reached both
      // through its folder and directly is deleted once.
      Map<String, MusicInfo> items = new LinkedHashMap<>();
      MusicInfo nowPlayingSong = this.activity.getCurrentMusicInfo();
      List<MusicInfo> playlist = null;
      if (mi == null) {
         FileListAdapter2 adapter = (FileListAdapter2) this.activity.listView.getAdapter();

         int i;
         for (i = 0; i < adapter.getCount(); i++) {
            if (adapter.isMarked(i) && adapter.checkedItems[i]) {
               MusicInfo musicInfo = (MusicInfo) this.activity.folderBrowser2.get(i);
               // A folder's files go in first, so the queue entries of its songs are removed too.
               this.putFolderFiles(new File(musicInfo.filePath), items);
               // The folder entry comes after its contents, so iteration deletes the children
               // before the folder itself.
               items.put(musicInfo.filePath, musicInfo);
            }
         }

         // Loaded before any file is touched, so the search below sees the queue as it stands
         // before the delete.
         playlist = this.activity.musicQueue.loadItems("NOWPLAYING_PLAYLIST", 0L, false, false);
         i = 0;
         int candicuateIndex = -1;
         int candicuateIndex2 = -1;
         boolean removeNowPlaying = false;

         // Find a song that survives the deletion to continue playback with.
         for (Iterator<MusicInfo> iterator = playlist.iterator(); iterator.hasNext(); ++i) {
            MusicInfo musicInfo = iterator.next();
            // candicuateIndex2 becomes the first surviving song anywhere in the queue;
            // candicuateIndex becomes the first surviving song after the now-playing one, and is
            // set only once removeNowPlaying is true. For example, queue A,B,C,D with B playing
            // and B and C deleted gives candicuateIndex2 0 (A) and candicuateIndex 3 (D).
            if (nowPlayingSong != null && nowPlayingSong.filePath.equals(musicInfo.filePath)) {
               if (items.containsKey(musicInfo.filePath)) {
                  removeNowPlaying = true;
               }
            } else if (!items.containsKey(musicInfo.filePath)) {
               if (candicuateIndex2 == -1) {
                  candicuateIndex2 = i;
               }

               if (removeNowPlaying && candicuateIndex == -1) {
                  candicuateIndex = i;
               }
            }
         }

         // A survivor after the deleted song wins; if there is none, the first survivor from the
         // start is used. When the playing song is kept, candicuateIndex was never set, so
         // foundIndex is -1.
         int foundIndex = -1;
         if (candicuateIndex == -1 && removeNowPlaying) {
            foundIndex = candicuateIndex2;
         } else {
            foundIndex = candicuateIndex;
         }

         // The playback switch is posted to the activity's handler instead of being run here,
         // ahead of the file deletion.
         this.activity.handler.post(new DelayedPlayRunnable(this, foundIndex, removeNowPlaying));
         Iterator entryIterator = items.entrySet().iterator();

         while (true) {
            if (!entryIterator.hasNext()) {
               break;
            }

            Map.Entry entry = (Map.Entry) entryIterator.next();
            // Deletion stops at the first failure, leaving later entries untouched; saveIds and
            // the queue removal below are then skipped.
            if (!this.deleteFile((String) entry.getKey(), fileScanner)) {
               results = String.format(this.activity.getString(R.string.prompt_msg_delete_file_s_fail), ((MusicInfo) entry.getValue()).title);
               break;
            }
         }
      } else {
         // In the single-file path, a StopPlaybackRunnable with the now-playing song and mi is
         // posted before the file is deleted.
         this.activity.handler.post(new StopPlaybackRunnable(this, nowPlayingSong, mi));
         boolean res = this.deleteFile(mi.filePath, fileScanner);
         if (res) {
            // Only a successful delete is recorded in items, because items drives saveIds and the
            // queue removal below.
            items.put(mi.filePath, mi);
         } else {
            results = String.format(this.activity.getString(R.string.prompt_msg_delete_file_s_fail), mi.title);
         }
      }

      if (results == null) {
         this.activity.musicQueue.saveIds(items.keySet());
         if (playlist == null) {
            // In the single-file path the playlist is loaded only here, after saveIds.
            playlist = this.activity.musicQueue.loadItems("NOWPLAYING_PLAYLIST", 0L, false, false);
         }

         List<Integer> lstIndex = new ArrayList<>();
         int index = 0;

         try {
            // Collects, in ascending order, the queue positions whose path was deleted; deleting B
            // and C from A,B,C,D gives 1 and 2.
            for (Iterator playlistIterator = playlist.iterator(); playlistIterator.hasNext(); ++index) {
               MusicInfo musicInfo = (MusicInfo) playlistIterator.next();
               if (items.containsKey(musicInfo.filePath)) {
                  lstIndex.add(index);
               }
            }

            int[] indexs = new int[lstIndex.size()];
            index = 0;

            for (Iterator indexIterator = lstIndex.iterator(); indexIterator.hasNext(); ++index) {
               int integer = (Integer) indexIterator.next();
               indexs[index] = integer;
            }

            // A RemoteException is only printed, and the success message is still returned.
            this.activity.playerService.removeByIndexes(indexs, true);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         results = this.activity.getString(R.string.prompt_msg_delete_file_succeed);
      }

      return results;
   }

   /**
    * Adds each file below folder, depth first, to items keyed by path, as a new MusicInfo built
    * from its name and path; subfolders themselves are not added. When listFiles returns null,
    * nothing is added.
    */
   private void putFolderFiles(File folder, Map<String, MusicInfo> items) {
      File[] files = folder.listFiles();
      if (files != null) {
         for (File file : files) {
            if (file.isDirectory()) {
               this.putFolderFiles(file, items);
            } else {
               items.put(file.getPath(), new MusicInfo(file.getName(), file.getPath(), true));
            }
         }
      }
   }

   /**
    * Moves the pending items into destFolder (cutMode) or copies them there, and returns a failure
    * message naming the first item that failed, after which no later item is tried, or a fixed
    * success message. pendingActions is cleared in both cases, so the next paste needs a new
    * setCutMode.
    */
   public String pasteFiles(String destFolder, FileScanner fileScanner) {
      String results = null;
      Iterator iterator = this.activity.pendingActions.iterator();

      while (iterator.hasNext()) {
         MusicInfo mi = (MusicInfo) iterator.next();
         boolean res;
         if (this.cutMode) {
            try {
               String filePath = mi.filePath;
               File srcFile = new File(filePath);
               File dest = new File(destFolder);
               // An unreadable destination leaves res false, which counts as a failed cut.
               res = dest.canRead();
               if (res) {
                  srcFile.getCanonicalPath();
                  String cDest = MainActivityV2.ensureTrailingSlash(dest.getCanonicalPath()) + srcFile.getName();
                  dest = new File(cDest);
                  // When the target already exists, the item is copied over it and the source is
                  // then deleted instead of renamed; useDocumentTree is switched to the
                  // destination's mode for the copy and to the source's mode for the delete.
                  if (dest.exists()) {
                     this.activity.useDocumentTree = this.activity.destUseDocumentTree;
                     res = this.copyFile(mi.filePath, destFolder, fileScanner);
                     if (res) {
                        this.activity.useDocumentTree = this.activity.srcUseDocumentTree;
                        res = this.deleteFile(filePath, fileScanner);
                     }
                  } else {
                     // The canonical entry is taken before the rename, while the source path still
                     // exists; after a successful rename the old path is reported as deleted and
                     // the new file is scanned, and res stays true.
                     Map.Entry entry = FileScanner.toCanonicalEntry(srcFile);
                     if (srcFile.renameTo(dest)) {
                        fileScanner.addDeletedFile(entry);
                        fileScanner.scan(dest);
                     } else {
                        // Rename failed (e.g. across volumes): copy, then delete the source.
                        this.activity.useDocumentTree = this.activity.destUseDocumentTree;
                        res = this.copyFile(mi.filePath, destFolder, fileScanner);
                        if (res) {
                           this.activity.useDocumentTree = this.activity.srcUseDocumentTree;
                           res = this.deleteFile(filePath, fileScanner);
                        }
                     }
                  }
               }
            } catch (Exception e) {
               // Any exception, including one from a canonical path lookup, counts as a failed
               // cut.
               e.printStackTrace();
               res = false;
            }

            if (!res) {
               results = "Вырезать файл" + mi.title + "недостаточность";
               break;
            }
         } else {
            res = this.copyFile(mi.filePath, destFolder, fileScanner);
            if (!res) {
               results = "Скопировать файл" + mi.title + "недостаточность";
               break;
            }
         }
      }

      this.activity.pendingActions = null;
      if (results == null) {
         results = "Операция прошла успешно";
      }

      return results;
   }

   /**
    * Copies srcFile, recursively for folders, into the folder dest under the same name. Returns
    * false for an unreadable source, a copy into itself, any I/O error or a cancel. Output that was
    * partly written is not removed.
    */
   private boolean copyFile(String srcFile, String dest, FileScanner fileScanner) {
      boolean results = false;
      String logMsg = "copyFile0 " + srcFile + " " + dest;

      try {
         File src = new File(srcFile);
         results = src.canRead();
         File fd;
         String fdPath;
         String cSrcFile;
         // A cancel or an unreadable source skips the copy entirely, and the method returns false.
         if (results && !this.cancelled) {
            String checkMsg = "copyFile1 " + srcFile + " " + dest;
            fd = new File(dest);
            cSrcFile = src.getCanonicalPath();
            fdPath = MainActivityV2.ensureTrailingSlash(fd.getCanonicalPath()) + src.getName();
            // Refuse to copy a folder into itself or its own subfolder.
            if (MainActivityV2.ensureTrailingSlash(fdPath).startsWith(MainActivityV2.ensureTrailingSlash(cSrcFile))) {
               results = false;
            }
         }

         if (results && !this.cancelled) {
            logMsg = "copyFile2 " + srcFile + " " + dest;
            String targetDir = MainActivityV2.ensureTrailingSlash(dest) + src.getName();
            fd = new File(targetDir);
            if (src.isDirectory()) {
               logMsg = "copyFile3 " + srcFile + " " + targetDir;
               // An existing target folder is merged into rather than created again.
               if (!fd.exists()) {
                  if (this.activity.useDocumentTree) {
                     DocumentFile dfw = this.activity.findDocumentFile(fd, true);
                     // In document tree mode, a null result from findDocumentFile counts as
                     // failure.
                     if (dfw == null) {
                        results = false;
                     }
                  } else {
                     results = fd.mkdir();
                  }
               }

               if (results) {
                  File[] files = src.listFiles();
                  // An empty source folder copies as just the new folder; the first child that
                  // fails stops the loop and fails the whole copy.
                  if (files != null && files.length > 0) {
                     File[] children = files;
                     int count = files.length;

                     for (int index = 0; index < count; ++index) {
                        File file = children[index];
                        results = this.copyFile(file.getPath(), targetDir, fileScanner);
                        if (!results) {
                           break;
                        }
                     }
                  }
               }
            } else if (src.isFile()) {
               logMsg = "copyFile4 " + srcFile + " " + targetDir;
               FileInputStream fileInputStream = new FileInputStream(src);
               BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
               BufferedOutputStream bufferedOutputStream = null;
               OutputStream outputStream = null;
               try {
                  // Output goes to the DocumentFile's URI through the content resolver in document
                  // tree mode, otherwise to a plain FileOutputStream; having no stream fails the
                  // copy.
                  if (this.activity.useDocumentTree) {
                     DocumentFile dfw = this.activity.findDocumentFile(fd, false);
                     if (dfw != null) {
                        outputStream = this.activity.getContentResolver().openOutputStream(dfw.getUri());
                     }
                  } else {
                     outputStream = new FileOutputStream(fd);
                  }

                  if (outputStream != null) {
                     bufferedOutputStream = new BufferedOutputStream(outputStream);
                     if (!this.cancelled) {
                        // Copies in 4096-byte chunks and checks cancelled before each read, so a
                        // cancel stops in the middle of a file and leaves the target partly
                        // written.
                        byte[] readBytes = new byte[4096];

                        while (!this.cancelled) {
                           int numReadBytes = bufferedInputStream.read(readBytes);
                           if (numReadBytes == -1) {
                              break;
                           }

                           bufferedOutputStream.write(readBytes, 0, numReadBytes);
                        }

                        if (!this.cancelled) {
                           bufferedOutputStream.flush();
                        }
                     }
                  } else {
                     results = false;
                  }
               } finally {
                  // The input is closed first: closing the output can throw again on a full disk.
                  bufferedInputStream.close();
                  fileInputStream.close();
                  if (bufferedOutputStream != null) {
                     bufferedOutputStream.close();
                  }

                  if (outputStream != null) {
                     outputStream.close();
                  }
               }

               // Only a complete, uncancelled file copy is handed to the scanner.
               if (results && !this.cancelled) {
                  fileScanner.scan(fd);
               }
            }

            logMsg = "copyFile5 " + srcFile + " " + targetDir;
         }
      } catch (Exception e) {
         String errorMsg = "copyFile6 " + srcFile + " " + dest;
         e.printStackTrace();
         results = false;
      }

      // A cancel turns any result into false, even when the copy had finished.
      return results && !this.cancelled;
   }

   /**
    * Deletes srcFile, and for a folder its children first, returning false if any part could not
    * be removed. A failing child sets the result to false, but the remaining children are still
    * tried.
    */
   private boolean deleteFile(String srcFile, FileScanner fileScanner) {
      boolean results = true;
      String startMsg = "delFile0 " + srcFile;
      File src = new File(srcFile);
      if (!this.cancelled && src.isDirectory()) {
         results = true;
         // An unreadable folder fails at once, without any delete being tried.
         if (!src.canRead()) {
            return false;
         }

         File[] files = src.listFiles();
         if (files != null && files.length > 0) {
            File[] children = files;
            int count = files.length;

            for (int index = 0; index < count; ++index) {
               File file = children[index];
               if (this.cancelled) {
                  break;
               }

               if (!this.deleteFile(file.getPath(), fileScanner)) {
                  results = false;
               }
            }
         }
      }

      if (!this.cancelled) {
         try {
            Map.Entry entry = null;
            // Only plain files get a canonical entry, taken while the file still exists and
            // reported to the scanner as deleted after the delete attempt.
            if (src.isFile()) {
               entry = FileScanner.toCanonicalEntry(src);
            }

            if (this.activity.useDocumentTree) {
               // In document tree mode, the file is looked up as a DocumentFile together with
               // whether it is a folder; a null result or a failed delete gives false.
               DocumentFile dfw = this.activity.findDocumentFile(src, src.isDirectory());
               if (dfw == null || !dfw.delete()) {
                  results = false;
               }
            } else if (!src.delete()) {
               results = false;
            }

            if (entry != null) {
               fileScanner.addDeletedFile(entry);
            }
         } catch (Exception e) {
            e.printStackTrace();
            results = false;
         }
      }

      String endMsg = "delFile1 " + srcFile + " " + results;
      return results;
   }

   /**
    * With newState true, shows the action-mode layout and hides the normal one; with false, the
    * reverse (0 and 8 are View.VISIBLE and View.GONE). It returns the action-mode layout so
    * callers can find its child views.
    */
   private View showActionMode(boolean newState) {
      View extraLayout = this.activity.findViewById(R.id.actionmodebar);
      extraLayout.setVisibility(newState ? 0 : 8);
      this.activity.findViewById(R.id.actionbar).setVisibility(newState ? 8 : 0);
      return extraLayout;
   }

   public void enterActionMode() {
      // Must run before updateSelectCount, because this is where selectCountText is found.
      View extraLayout = this.showActionMode(true);
      this.selectCountText = (TextView) extraLayout.findViewById(R.id.tvSelectCount);
      this.setActionBarVisible(true);
      // The menu is cleared and refilled on each entry: the common actionmode0 items first, then
      // one set chosen by the current view.
      Menu menu = this.actionModeBar.getMenu();
      menu.clear();
      MenuInflater inflater = this.activity.getMenuInflater();
      inflater.inflate(R.menu.actionmode0, menu);
      int menuId;
      // In the queue view, the set depends on the type of the source adapter, then on whether the
      // queue is the now-playing list; every other view gets the folder-list set.
      if (this.activity.viewMode2 == ViewMode.MUSICQUEUE) {
         if (this.activity.queueListView.getSrcAdapter() instanceof GroupListAdapter) {
            menuId = R.menu.actionmode_musicqueuegroup1;
         } else if (this.activity.queueListView.getSrcAdapter() instanceof MusicQueueAdapter) {
            menuId = R.menu.actionmode_musicqueuegroup;
         } else {
            menuId = this.activity.musicQueue.isNowPlaying() ? R.menu.actionmode_playlist : R.menu.actionmode_musicqueue;
         }
      } else {
         menuId = R.menu.actionmode_folderlist;
      }

      inflater.inflate(menuId, menu);
      this.updateMenuVisibility();
      this.actionModeActive = true;
   }

   /**
    * Checks every pending item against dest before any file work and does nothing when nothing is
    * pending. A missing source shows a toast, and a target inside its own source shows a failure
    * toast; either one stops the check. If any target name already exists, an overwrite dialog is
    * shown; otherwise startFileTask runs right away.
    */
   public void paste(String dest) {
      if (this.activity.pendingActions != null) {
         this.cancelled = false;
         boolean pasteFlag = true;
         boolean needCheckOverwrite = false;
         Iterator iterator = this.activity.pendingActions.iterator();

         while (iterator.hasNext()) {
            MusicInfo mi = (MusicInfo) iterator.next();
            File file = new File(mi.filePath);
            if (!file.exists()) {
               Toast.makeText(this.activity.getApplicationContext(), String.format(this.activity.getString(R.string.prompt_msg_file_s_not_found), file.getPath()), Toast.LENGTH_SHORT).show();
               this.activity.pendingActions = null;
               pasteFlag = false;
               break;
            }

            String newFileName = MainActivityV2.ensureTrailingSlash(dest) + file.getName();
            String logMsg = "pasteFile " + newFileName;
            // Pasting a folder into itself or its own subfolder is not allowed.
            if (MainActivityV2.ensureTrailingSlash(newFileName).startsWith(MainActivityV2.ensureTrailingSlash(mi.filePath))) {
               Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.prompt_msg_handle_fail), Toast.LENGTH_SHORT).show();
               pasteFlag = false;
               break;
            }

            // One existing target is enough to ask about overwriting, and the answer covers all
            // items.
            if ((new File(newFileName)).exists()) {
               needCheckOverwrite = true;
            }
         }

         if (pasteFlag) {
            if (needCheckOverwrite) {
               AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
               dialog.setTitle(this.activity.getString(R.string.prompt_msg_overwrite));
               dialog.setMessage(this.activity.getString(R.string.prompt_msg_overwrite_file));
               dialog.setPositiveButton(this.activity.getString(R.string.prompt_msg_ok), new DismissAndSelectClickListener(this, dest));
               dialog.setNegativeButton(this.activity.getString(R.string.prompt_msg_cancel), new PathPickerCancelClickListener(this));
               dialog.setOnCancelListener(new ClosePlayerCancelListener(this));
               dialog.show();
            } else {
               this.startFileTask(dest);
            }
         } else {
            // After either failure pendingActions is cleared, so the items must be chosen again.
            this.activity.pendingActions = null;
         }
      }

   }

   /**
    * Restores the normal bar, turns off selection mode on the current adapter if there is one, and
    * resets pageTypeOverride to NONE.
    */
   public void exitActionMode() {
      if (this.actionModeActive) {
         this.showActionMode(false);
         FileListAdapter2 adapter = this.activity.currentAdapter();
         this.setActionBarVisible(false);
         if (adapter != null) {
            adapter.setSelectionMode(false);
         }

         this.activity.pageTypeOverride = ViewMode.NONE;
         this.actionModeActive = false;
      }

   }

   /**
    * Starts a PlaybackTask on dest once write access allows it, and only when
    * MainActivityV2.scanTask is empty; otherwise a toast is shown. Access result 0 or 1 goes
    * ahead, and in cut mode 1 sets destUseDocumentTree. Result 2 first asks the user to grant
    * document-tree access for the volume described in returnInfo. Any other value does nothing.
    */
   public void startFileTask(final String dest) {
      if (MainActivityV2.scanTask == null) {
         StorageVolumeInfo[] returnInfo = new StorageVolumeInfo[1];
         int wrtable = this.activity.checkWritableAccess(new File(dest), returnInfo, true);
         AlertDialog.Builder dialog;
         switch (wrtable) {
            case 0:
            case 1:
               if (this.cutMode) {
                  this.activity.destUseDocumentTree = wrtable == 1;
                  this.activity.srcUseDocumentTree = false;
                  // For a cut, the first pending item's volume is checked as the source for all
                  // items: a positive result sets srcUseDocumentTree, and 2 asks for tree access
                  // before any task starts.
                  if (this.activity.pendingActions != null && this.activity.pendingActions.size() > 0) {
                     MusicInfo mi = (MusicInfo) this.activity.pendingActions.get(0);
                     StorageVolumeInfo[] returnInfo2 = new StorageVolumeInfo[1];
                     wrtable = this.activity.checkWritableAccess(new File(mi.filePath), returnInfo2, true);
                     this.activity.srcUseDocumentTree = wrtable > 0;
                     if (wrtable == 2) {
                        // The source volume needs document tree access before cutting.
                        dialog = new AlertDialog.Builder(this.activity);
                        dialog.setTitle(String.format(this.activity.getString(R.string.prompt_msg_open_document_tree_title), returnInfo2[0].description));
                        dialog.setMessage(String.format(this.activity.getString(R.string.prompt_msg_open_document_tree_content), returnInfo2[0].description, returnInfo2[0].description));
                        dialog.setPositiveButton(this.activity.getString(R.string.prompt_msg_ok), new OpenDocumentTreeListener(this, mi, returnInfo2, dest));
                        dialog.setNegativeButton(this.activity.getString(R.string.prompt_msg_cancel), new CutTreeCancelClickListener(this));
                        dialog.show();
                        return;
                     }
                  }
               }

               // The task is stored in the static field before execute, so a second call while it
               // is set only shows the toast.
               MainActivityV2.scanTask = new PlaybackTask(this);
               MainActivityV2.scanTask.attachActivity(this.activity);
               MainActivityV2.scanTask.execute(dest);
               break;
            case 2:
               // In cut mode, the destination goes through the document tree and the source starts
               // in plain mode before the dialog opens.
               if (this.cutMode) {
                  this.activity.destUseDocumentTree = true;
                  this.activity.srcUseDocumentTree = false;
               }

               dialog = new AlertDialog.Builder(this.activity);
               dialog.setTitle(String.format(this.activity.getString(R.string.prompt_msg_open_document_tree_title), returnInfo[0].description));
               dialog.setMessage(String.format(this.activity.getString(R.string.prompt_msg_open_document_tree_content), returnInfo[0].description, returnInfo[0].description));
               dialog.setPositiveButton(this.activity.getString(R.string.prompt_msg_ok), new StorageTreeClickListener(this, dest, returnInfo));
               dialog.setNegativeButton(this.activity.getString(R.string.prompt_msg_cancel), new OptionsCancelListener(this));
               dialog.show();
               break;
         }
      } else {
         Context context = this.activity.getApplicationContext();
         Toast.makeText(context, this.activity.getString(R.string.prompt_msg_tasknodone), Toast.LENGTH_SHORT).show();
      }

   }

   /**
    * true shows the action-mode bar and hides the normal bar; false does the reverse.
    */
   public void setActionBarVisible(boolean newState) {
      this.actionBar.setVisibility(newState ? 8 : 0);
      this.actionModeBar.setVisibility(newState ? 0 : 8);
   }

   /**
    * Rebuilds the normal bar's menu icons and items through the activity.
    */
   public void refreshMenu() {
      Menu menu = this.actionBar.getMenu();
      int currentapiVersion = Build.VERSION.SDK_INT;
      this.activity.updateMenuIcons(menu);
      this.activity.buildOptionsMenu(menu);
   }

   /**
    * Each action-mode item is shown only when MainActivityV2.isMenuItemEnabled allows its id.
    */
   public void updateMenuVisibility() {
      Menu menu = this.actionModeBar.getMenu();

      for (int i = 0; i < menu.size(); ++i) {
         MenuItem menuItem = menu.getItem(i);
         menuItem.setVisible(MainActivityV2.isMenuItemEnabled(this.activity, menuItem.getItemId()));
      }

   }

   public boolean isActionModeActive() {
      return this.actionModeActive;
   }

   /**
    * Reapplies the width limits to both bars.
    */
   public void resetPresenter() {
      String logMsg = "resetPresenter " + this.activity.getScreenWidth();
      this.actionBarPresenter.limitMenuWidth();
      this.actionModeBarPresenter.limitMenuWidth();
   }

   /**
    * Only sets the flag; copy and delete loops that are running stop at their next check.
    */
   public void cancel() {
      this.cancelled = true;
   }
}
