/*
 * Constants naming three specific ROM vendors plus an OTHER value.
 */
package com.pelreren.simlosslessplay;

public enum RomVendor {
	MIUI, FLYME, EMUI, OTHER
}
