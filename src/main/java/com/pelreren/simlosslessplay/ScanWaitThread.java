/*
 * Waits in the background for a FileScanner run to finish. It polls every 500 ms until the scanner
 * is stopped and scannedPaths is empty, and an interrupt also ends the loop. It then disconnects
 * fileQueue only when scannedPaths is empty, which means an interrupt that leaves paths pending
 * skips the disconnect.
 */
package com.pelreren.simlosslessplay;

import android.os.SystemClock;

class ScanWaitThread extends Thread {
    final FileScanner scanner;

    ScanWaitThread(FileScanner fileScanner) {
        this.scanner = fileScanner;
    }

    @Override
    public void run() {
        long uptimeMillis = SystemClock.uptimeMillis();
        while (true) {
            // Both conditions must hold, so a stopped scanner with paths still listed keeps the
            // thread waiting.
            if (this.scanner.stopped && this.scanner.scannedPaths.isEmpty()) {
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        if (this.scanner.scannedPaths.isEmpty()) {
            this.scanner.fileQueue.disconnect();
        }
        new StringBuilder("scanFile totaltime:").append(SystemClock.uptimeMillis() - uptimeMillis).toString();
    }
}
