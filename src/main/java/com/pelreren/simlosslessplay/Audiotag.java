/*
 * Wraps native tag reading and turns its returned strings, which start with a two-byte encoding
 * id, into Java Strings.
 */
package com.pelreren.simlosslessplay;

public class Audiotag {
	private long handle;
	public native int open(String path, int    openflag);
	public native byte[] getstring(String tagname);
    public native byte[] getpicture();
    public native int load(String path);
    public native void release();
    public static String getStringFromEncodeBytes(byte[] bytes){
		// Null input, or input of two bytes or fewer, gives an empty string.
		if (bytes != null && bytes.length > 2) {
			// The id is little-endian, so the bytes 0xA8 0x03 give 936, which selects GB; ids
			// above 0xff that are not in the table fall back to ISO8859.
			int decodeid = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);
			CueEncoding cueEncoding = CueEncoding.UTF8;
			if (decodeid > 0xff) {
				switch (decodeid) {
				case 932:
					cueEncoding = CueEncoding.Shift_JIS;
					break;
				case 936:
					cueEncoding = CueEncoding.GB;
					break;
				case 949:
					cueEncoding = CueEncoding.EUCKR;
					break;
				case 950:
					cueEncoding = CueEncoding.BIG5;
					break;
				default:
					cueEncoding = CueEncoding.ISO8859;
					break;
				}
		    } else {
		    	// For ids up to 0xff, 0 uses CueEncoding.detectDefault, 1 uses UNICODE, 2 uses
		    	// UNICODEBE, and any other value uses UTF8.
		    	switch (decodeid) {
				case 0:
					cueEncoding = CueEncoding.detectDefault();
					break;
				case 1:
					cueEncoding = CueEncoding.UNICODE;
					break;
				case 2:
					cueEncoding = CueEncoding.UNICODEBE;
					break;
				default:
					cueEncoding = CueEncoding.UTF8;
					break;
				}
		    }
			return CueEncoding.decode(bytes, 2, bytes.length - 2, cueEncoding);
	    } else {
	    	return "";
	    }
    }
	public String getTagString(String tagname)
	{
		return getStringFromEncodeBytes(getstring(tagname));
	}
}
