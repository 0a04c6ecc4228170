/*
 * Callback for a state change, with a flag that says whether saved data changes too.
 */
package com.pelreren.simlosslessplay;

public interface OnStateChangeListener {

	void onStateChanged(int state, boolean changeSavedData);
}
