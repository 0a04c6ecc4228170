/*
 * Pair of hooks an album-art load calls before its work starts and after it ends.
 */
package com.pelreren.simlosslessplay;

public interface AlbumArtCallback {

    void onPreLoad();

    void onLoaded(AlbumArtLoader loader, ArtworkInfo artwork);
}
