/*
 * Accepts readable, non-hidden entries that are playable files, plus directories except while the
 * shared view mode is Flat.
 */
package com.pelreren.simlosslessplay;

import java.io.File;
import java.io.FileFilter;

final class PlayableFileFilter implements FileFilter {

    @Override
        public boolean accept(File pathname) {

        if (pathname.isHidden())
            return false;
        if (!pathname.canRead())
            return false;
        // In Flat mode directories fall through and are rejected, so only files are listed.
        if (MainActivityV2.viewMode!=FolderViewMode.Flat && pathname.isDirectory())
            return true;

        if (pathname.isFile() &&
            AudioDecoder.isPlayableFile(pathname.getAbsolutePath()))
		return true;

		return false;
    }
};
