/*
 * Stores the cue text encoding picked in a dialog for the folder being browsed, then reloads and
 * redraws the folder list.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class CueEncodingClickListener implements DialogInterface.OnClickListener {
	final MainActivityV2 activity;
	
	CueEncodingClickListener(MainActivityV2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor e=activity.getCuePrefs().edit();
		// Each folder path gets its own key, so folders keep separate settings.
		String key="CueEncoding-"+activity.folderBrowser2.getCurrentPath();
		// Auto is kept by removing the key rather than storing a value.
		if(CueEncoding.labelResIdOf(which)==R.string.menu_cueencoding_Auto){
			e.remove(key);
		}
		else{
			CueEncoding[] encodings=CueEncoding.values();
			CueEncoding encoding=null;
			if(which>=0&&which<encodings.length){
				encoding=encodings[which];
			}
			e.putString(key, encoding.toString());
		}
		e.commit();
		activity.folderBrowser2.reloadKeepingPosition();
		activity.highlightCurrentItem(false);
		MainActivityV2.refreshFolderView(activity);
	}
}
