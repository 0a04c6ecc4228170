/*
 * Lets a caller obtain one value through getValue, typed only as Object.
 */
package com.pelreren.simlosslessplay;

interface ValueSupplier {
	public Object getValue();
}
