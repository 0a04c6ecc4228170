/*
 * Orders File objects case-insensitively by name with everything from the last dot removed. So
 * "Song.flac" and "song.mp3" compare equal, and "a.b.wav" sorts as "a.b".
 */
package com.pelreren.simlosslessplay;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		File f1, f2;
		String s1, s2;
		
		// This is a raw Comparator, so any non-File argument throws ClassCastException.
		f1 = (File)arg0;
		f2 = (File)arg1;
		
		s1 = f1.getName();
		s2 = f2.getName();
		
		int idx = s1.lastIndexOf( '.' );
		if ( idx >= 0 )
			s1 = s1.substring( 0, idx );
		
		idx = s2.lastIndexOf( '.' );
		if ( idx >= 0 )
			s2 = s2.substring( 0, idx );
		
        return s1.compareToIgnoreCase( s2 );
    }
}
