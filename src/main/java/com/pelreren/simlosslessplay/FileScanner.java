/*
 * Feeds file paths to a MediaScanClient queue that a background ScanWaitThread works through. scan
 * walks a file or directory tree and queues the canonical path of each readable file, starting the
 * thread on the first one. For entries captured by toCanonicalEntry, addDeletedFile queues the
 * stored paths of matching MediaStore audio rows instead. cancelScan and awaitScan interrupt or
 * join that same thread.
 */
package com.pelreren.simlosslessplay;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileScanner {
        Context context;

        Thread scanThread;

        int pendingCount;

        int processedCount;

        Set scannedPaths= Collections.synchronizedSet(new HashSet());

        MediaScanClient  fileQueue = new MediaScanClient(this);

        /// <summary>
        /// Interrupts the scan thread if it is running.
        /// </summary>
        public void cancelScan(){
            if (this.scanThread != null && !this.scanThread.isInterrupted())
            {
                this.scanThread.interrupt();
            }
        }

        /// <summary>
        /// Waits for the scan thread to finish.
        /// </summary>
        /// <param name="waitFreq">The longest time to wait, expressed in milliseconds.</param>
        public void awaitScan(long waitFreq)
        {
            // Returns at once if no thread was started, if it was interrupted or if it has
            // finished; a waitFreq of 0 makes join wait with no limit.
            if (this.scanThread != null && !this.scanThread.isInterrupted())
            {
                if (this.scanThread.isAlive())
                {
                    try {
                        this.scanThread.join(waitFreq);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void scan(File file) {
            // A zero time limit, so the whole tree is walked.
            this.addFile (file,0,0);
        }

        public void startScanThread(){
            // scanThread is never cleared in this class, so once set, later calls do nothing even
            // after the thread has ended.
            if (this.scanThread == null) {
                this.scanThread = new ScanWaitThread(this);
                scanThread.start();
            }
        }
       private static final FileFilter audioFileFilter=new  MediaFileFilter();

        private void addFile(File path,long timeLimitMs,long startTimeMs) {
               new StringBuilder("scanFile addFile").append(path.getAbsolutePath()).toString();
             if (!path.canRead()) {

                    return;
                }
                // A path whose canonical form cannot be resolved is skipped.
                String key = null;
                try {
                	key=path.getCanonicalPath();
                } catch (IOException e) {
					e.printStackTrace();
				}
                if (key== null) {
                    return;
                }

                if (path.isDirectory()) {
                    File [] files=path.listFiles(audioFileFilter);
                    if(files != null && files.length>0) {
                        for (File dir : files)
                        {
                        	// a time limit of 0 means no limit
                        	if (timeLimitMs > 0 && ((SystemClock.uptimeMillis() - startTimeMs) >= timeLimitMs)){
                        		// Returns only from this level; each enclosing level hits the same
                        		// check before its next child. Example: a limit of 2000 with start
                        		// 1000 ends the walk once uptime reaches 3000.
                        		return;
                        	}
                            this.addFile (dir,timeLimitMs,startTimeMs);
                        }
                    }
                } else {

                	// The first file queued starts the scan thread.
                	if(scanThread==null){
                		scanThread = new ScanWaitThread(this);
                		scanThread.start();
                	}
                	
                	this.fileQueue.queueScan(key);
                }
            }
        public FileScanner(Context context)
        {
        	this.context=context;
        }
    	/**
    	 * Captures the canonical path and whether it is a directory while the file can still be
    	 * read; returns null for an unreadable file or an unresolvable path, and addDeletedFile
    	 * ignores null.
    	 */
    	public static Map.Entry toCanonicalEntry(File file) {
    		 if (file.canRead()) {
    	    	try {
    	    		return new AbstractMap.SimpleEntry<String, Boolean>(file.getCanonicalPath(),file.isDirectory());
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		 }
    		 return null;
    	}

        boolean stopped;
        public void addDeletedFile(Map.Entry entry) {
        	if(entry==null)
        		return;
    		String path = (String) entry.getKey();

			new StringBuilder("scanFile addDeletedFile").append(path).append(",").append(entry.getValue()).toString();
			SystemClock.uptimeMillis();
			startScanThread();
			Cursor c=null;
			try {
				Boolean isDir=(Boolean)entry.getValue();

				// A directory matches every stored path under it through a LIKE prefix; a file
				// matches only its exact path.
				if(isDir.booleanValue()){
					
                	// Backslashes are doubled before % and _ are escaped, so the escapes added for
                	// those are not doubled again; for example a_b becomes a\_b.
                	c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                			new String[] {MediaStore.Audio.AudioColumns.DATA},
        	        		MediaStore.Audio.AudioColumns.DATA + " like ? escape '\\' ",
        	        		// \, % and _ in the path are escaped, so they match only themselves.
        	        		new String[] {MainActivityV2.ensureTrailingSlash(path).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")+'%'},		
        	                null);
				}else{
                	c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                			new String[] {MediaStore.Audio.AudioColumns.DATA},
    	        		MediaStore.Audio.AudioColumns.DATA + " = ? ",
    	        		new String[] {path},		
    	                null);
				}
                // Each matching DATA value is queued for a fresh scan; an exception from the query
                // or cursor is printed and the remaining rows are skipped.
                while (c.moveToNext()) {
                    fileQueue.queueScan(c.getString(0));
                }
                c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
            }

            public void setCancelled() {
            	stopped=true;
            }
        }
