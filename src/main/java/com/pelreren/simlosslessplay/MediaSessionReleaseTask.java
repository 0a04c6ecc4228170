/*
 * A Runnable that releases the SimPlaySrv media session by calling releaseMediaSession when run.
 */
package com.pelreren.simlosslessplay;

class MediaSessionReleaseTask implements Runnable {
    final SimPlaySrv service;

    MediaSessionReleaseTask(SimPlaySrv simPlaySrv) {
        this.service = simPlaySrv;
    }

    @Override
    public void run() {
        this.service.releaseMediaSession();
    }
}
