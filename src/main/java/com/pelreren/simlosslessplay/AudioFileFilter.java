/*
 * Accepts only non-hidden, readable entries: files the AudioDecoder reports as supported audio,
 * and directories too unless the folder view mode is Flat.
 */
package com.pelreren.simlosslessplay;

import java.io.File;
import java.io.FileFilter;

	final class AudioFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (!pathname.isHidden() && pathname.canRead()
					&& ((MainActivityV2.viewMode != FolderViewMode.Flat&&pathname.isDirectory())||(pathname.isFile() && AudioDecoder
							.isSupportedAudio(pathname.getAbsolutePath()))))
				return true;
			return false;
		}
	}
