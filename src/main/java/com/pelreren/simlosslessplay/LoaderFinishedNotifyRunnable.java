/*
 * Tells the loader thread's owner to refresh its data, but only while that owner is not scanning.
 */
package com.pelreren.simlosslessplay;

class LoaderFinishedNotifyRunnable implements Runnable {
    final MusicInfoLoaderThread owner;

    LoaderFinishedNotifyRunnable(MusicInfoLoaderThread o) {
        owner = o;
    }

    @Override
    public void run() {
        if (!owner.owner.scanning) {
            owner.owner.notifyDataSetChanged();
        }
    }
}
