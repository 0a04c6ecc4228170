package com.pelreren.simlosslessplay;

/**
 * Calls updateMetadata with its first argument always true.
 */
class ServiceRefreshRunnable implements Runnable {
    ServiceRefreshRunnable(SimPlaySrv s, boolean e) {
        service = s;
        enabled = e;
    }

    final SimPlaySrv service;
    final boolean enabled;

    @Override
    public void run() {
        service.updateMetadata(true, enabled);
    }
}
