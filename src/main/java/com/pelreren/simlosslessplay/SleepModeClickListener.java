/*
 * Saves the sleep-mode settings gathered in a map into the activity's preferences when the dialog
 * is confirmed, then updates the activity's flag and restores its play mode.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 睡眠模式设置对话框确定按钮监听
 */
class SleepModeClickListener implements DialogInterface.OnClickListener {
	final SearchBarController owner;
	
	final Map map;
	
	SleepModeClickListener(SearchBarController owner, Map map) {
		this.owner = owner;
		this.map = map;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SharedPreferences.Editor editor=owner.activity.getPrefs().edit();
		// The map must hold an Integer, a String and a Boolean under these keys; a missing or
		// differently typed value throws.
		editor.putInt("CloseScreenPlayTimes",(Integer) map.get("CloseScreenPlayTimes"));
		editor.putString("CloseScreenPlayStringTimes",(String) map.get("CloseScreenPlayStringTimes"));
		editor.putBoolean("SleepModeOnlySettingThisTime",(Boolean)map.get("SleepModeOnlySettingThisTime"));
		editor.commit();
		owner.activity.mSleepModeOnlySettingThisTime=(Boolean)map.get("SleepModeOnlySettingThisTime");
		owner.activity.restorePlayMode();
	}
}
