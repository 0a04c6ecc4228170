package com.pelreren.simlosslessplay;

import java.io.File;

/**
 * Keeps the File the info was built from. Its name and path come from it, so file must not be
 * null.
 */
public class SimPlayDbHelper$MusicInfoxFile extends MusicInfo {
	public File file;
	
	public SimPlayDbHelper$MusicInfoxFile(File file) {
		super(file.getName(), file.getPath(), true);
		this.file = file;
	}
}
