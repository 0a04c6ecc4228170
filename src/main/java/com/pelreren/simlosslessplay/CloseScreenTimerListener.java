/*
 * Dismisses the dialog, then parses the trimmed text field as a whole number. On success it stores
 * that number and the given label string in the owner holder's settings map, and shows the number
 * with a fixed suffix on the holder's label.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.widget.EditText;

class CloseScreenTimerListener implements DialogInterface.OnClickListener{  
	final SettingsDialog owner;
	final EditText input;
	final String timesLabel;
	CloseScreenTimerListener(SettingsDialog owner,EditText input,String timesLabel ){
		this.owner=owner;
		this.input=input;
		this.timesLabel=timesLabel;
	}

	@Override  
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
    // Trimming removes surrounding blanks only; parseInt still accepts a leading plus or minus
    // sign, so a negative value reaches the settings map unchanged.
    String s = input.getText().toString().trim();
    		int times;
    		try {
    			times = Integer.parseInt(s);
    		} catch (NumberFormatException e) {
    			// Empty or too long input leaves the setting and its label as they were.
    			return;
    		}
			owner.holder.settings.put("CloseScreenPlayTimes", times);
	    	owner.holder.settings.put("CloseScreenPlayStringTimes", timesLabel);
			owner.holder.label.setText(times+"\u043c\u0438\u043d\u0443\u0442");
        };  

}
