package com.pelreren.simlosslessplay;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts readable, non-hidden entries: every directory, whatever the view mode, and files only
 * when isSupportedAudio accepts the path. The recursive folder scans use it.
 */
final class MediaFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return !pathname.isHidden() && pathname.canRead()
                && (pathname.isDirectory() || pathname.isFile() && AudioDecoder.isSupportedAudio(pathname.getAbsolutePath()));
    }
}
