/*
 * Feeds paths queued by a FileScanner to Android's media scanner one file at a time. queueScan
 * adds each new path to the owner's shared path collection and counts it. The first call creates
 * and connects the MediaScannerConnection, and its connect callback starts the first scan. Each
 * completion removes its path and starts the next, so the collection doubles as the work queue.
 */
package com.pelreren.simlosslessplay;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;

import java.util.Iterator;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;

    private boolean connected;

    /**
     * Set when a completion found the queue empty; the next queueScan then restarts scanning,
     * because no completion is pending to do it.
     */
    private boolean scanPending;
    private long lastReportTime;
    final FileScanner owner;

    MediaScanClient(FileScanner owner) {
        this.owner = owner;
        lastReportTime = SystemClock.uptimeMillis();
    }

    // Starts scanning the next queued path; returns true when the queue is empty.
    private boolean scanNext() {
        synchronized (owner.scannedPaths) {
            Iterator<String> it = owner.scannedPaths.iterator();
            if (it.hasNext()) {
                this.scanner.scanFile(it.next(), null);
                return false;
            }
            return true;
        }
    }

    public synchronized void disconnect() {
        if (this.connected) {
            this.scanner.disconnect();
            this.connected = false;
        }
    }

    public synchronized void queueScan(String path) {
        // Duplicates are ignored, so each path is counted and scanned once while it is still
        // queued.
        if (!owner.scannedPaths.contains(path)) {
            owner.scannedPaths.add(path);
            owner.pendingCount++;
            if (scanner == null) {
                scanner = new MediaScannerConnection(owner.context, this);
                scanner.connect();
            } else if (scanPending) {
                scanPending = false;
                scanNext();
            }
        }
    }

    @Override
    public synchronized void onMediaScannerConnected() {
        this.connected = true;
        scanNext();
    }

    @Override
    public synchronized void onScanCompleted(String path, Uri uri) {
        owner.processedCount++;
        if (SystemClock.uptimeMillis() - this.lastReportTime >= 1000) {
            String.format("scanFile: %d/%d", owner.processedCount, owner.pendingCount);
            this.lastReportTime = SystemClock.uptimeMillis();
        }
        owner.scannedPaths.remove(path);
        String append = "scanFile " + owner.scannedPaths.size() + " " + path + " complete";
        // An interrupted scan thread ends the chain and closes the connection instead of scanning
        // the rest.
        if (!owner.scanThread.isInterrupted()) {
            this.scanPending = scanNext();
        } else {
            disconnect();
        }
    }

}
