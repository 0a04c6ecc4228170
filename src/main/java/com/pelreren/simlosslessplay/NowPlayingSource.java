package com.pelreren.simlosslessplay;

/**
 * Three constants naming a now-playing source, with no fields or behaviour.
 */
enum NowPlayingSource {
    NOWPLAYINGITEM,
    MUSICQUEUE,
    NOWPLAYINGLIST;

    private NowPlayingSource() {
    }
}
