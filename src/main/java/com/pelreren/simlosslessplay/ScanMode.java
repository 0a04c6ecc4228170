/*
 * Scan mode constants; reordering them changes each constant's ordinal value.
 */
package com.pelreren.simlosslessplay;

public enum ScanMode {
    DEFAULT, ALL, SEARCHMODE, ONLYCUESHEET, ONLYLYRICS, DEFAULT_WITH_LYRICS, ONLYCUESHEET_WITH_LYRICS
}
