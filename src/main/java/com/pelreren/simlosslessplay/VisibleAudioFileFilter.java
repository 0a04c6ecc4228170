/*
 * File filter that accepts only regular, readable, non-hidden files that
 * MainActivityV2.isImageFile accepts, so directories are rejected.
 */
package com.pelreren.simlosslessplay;

import java.io.File;
import java.io.FileFilter;

final class VisibleAudioFileFilter implements FileFilter {

    VisibleAudioFileFilter() {
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden() || !file.canRead() || !file.isFile() || !MainActivityV2.isImageFile(file)) {
            return false;
        }
        return true;
    }
}
