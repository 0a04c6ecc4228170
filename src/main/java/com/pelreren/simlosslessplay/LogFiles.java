package com.pelreren.simlosslessplay;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Housekeeping of the app's log files, kept in the "log" folder of its files folder: numbered
 * files ("0.java", "1.java", ...) and one main log.
 */
public class LogFiles {
	/** One past the highest index of a numbered log file. */
	public static long nextIndex(Context context) {
		long next = 0L;
		String[] names = new File(context.getFilesDir(), "log").list();
		if (names != null) {
			for (String name : names) {
				int dot = name.indexOf('.');
				if (dot > 0 && name.substring(0, dot).matches("\\d+")) {
					next = Math.max(next, Long.parseLong(name.substring(0, dot)) + 1L);
				}
			}
		}
		return next;
	}

	public static String numberedPath(Context context, long index, String type) {
		return new File(new File(context.getFilesDir(), "log"), index + "." + type).getPath();
	}

	public static String mainLogPath(Context context) {
		return new File(new File(context.getFilesDir(), "log"), "main.log").getPath();
	}

	/**
	 * Once the file is longer than maxSize, only its last keepSize bytes stay; with keepSize 0 the
	 * file is deleted. The second argument is null at every call site.
	 */
	public static void trim(File file, Object unused, long maxSize, long keepSize) {
		if (!file.isFile() || file.length() <= maxSize) {
			return;
		}
		if (keepSize <= 0L) {
			file.delete();
			return;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			byte[] tail = new byte[(int) keepSize];
			raf.seek(raf.length() - keepSize);
			raf.readFully(tail);
			raf.setLength(0L);
			raf.write(tail);
		} catch (java.io.IOException ignored) {
		}
	}
}
