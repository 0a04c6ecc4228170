package com.pelreren.simlosslessplay;

/**
 * Declares no members; implementing it only tags a type.
 */
public interface MarkerInterface {
	
}
