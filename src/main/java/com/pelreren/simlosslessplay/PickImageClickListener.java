package com.pelreren.simlosslessplay;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

final class PickImageClickListener implements
		Preference.OnPreferenceClickListener {
	
	final Preferences preferences;
	
	PickImageClickListener(Preferences p) {
		preferences = p;
	}

	@Override
	public boolean onPreferenceClick(Preference p) {
		try {
    						// create the Intent
    						Intent i = new Intent( Intent.ACTION_PICK );

    						// set the data and type. Get all image types.               
    						i.setType( "image/*" );

    						// set the request code
    						int requestCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 256 : 257;
    						preferences.startActivityForResult( i, requestCode );
    					} catch (Exception e) {		
    						
    					}
    					return true;
	}
}
