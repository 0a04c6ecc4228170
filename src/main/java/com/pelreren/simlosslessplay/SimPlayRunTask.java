package com.pelreren.simlosslessplay;

class SimPlayRunTask implements Runnable {
    final SimPlaySrv service;

    SimPlayRunTask(SimPlaySrv simPlaySrv) {
        this.service = simPlaySrv;
    }

    @Override
    public void run() {
        // Wraps releaseMediaSession so it can be posted as a Runnable.
        this.service.releaseMediaSession();
    }
}
