/*
 * Enumerates four encoding kinds: ASCII, Unicode, big-endian Unicode and UTF-8.
 */
package com.pelreren.simlosslessplay;

public enum BomType {
    BOMTYPE_ASCII,
    BOMTYPE_UNICODE,
    BOMTYPE_UNICODEBE,
    BOMTYPE_UTF8
}
