/*
 * Sort orders that MusicQueue.sortBy passes on to SortMusicTask.
 */
package com.pelreren.simlosslessplay;

public enum SortType {
    DEFAULT,
    DISPLAY_NAME,
    FILE_UPDATE_DATE,
    ALBUM,
    ARTIST
}
