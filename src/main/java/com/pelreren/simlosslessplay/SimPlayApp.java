/*
 * Holds static state for the whole app process: which activity classes are started, the main
 * activity and the player service. Activities call markActivityStarted in onStart and
 * markActivityStopped in onStop. The service is told the foreground class, and it saves its
 * playlist when the last started activity stops. Remote calls that throw RemoteException are
 * printed and otherwise ignored.
 */
package com.pelreren.simlosslessplay;

import android.app.Application;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SimPlayApp extends Application {
	/**
	 * Maps each activity class to whether it is started; entries are only toggled, never removed.
	 */
	private static HashMap activityStates = new HashMap();
	private static MainActivityV2 mainActivity = null;
	private static PlayerService playerService;
	
	public static void markActivityStarted(java.lang.Class activityClass) {
		activityStates.put(activityClass, true);
		// While no service is set, the foreground name is not sent; notifyForegroundActivity can
		// send it later.
		if (playerService != null) {
			try {
				playerService.setForegroundActivity(activityClass.getName());
			} catch (RemoteException e) {
				e.printStackTrace();
			};
		};
	}
	
	public static void markActivityStopped(java.lang.Class activityClass) {
		activityStates.put(activityClass, false);
		// The service saves its playlist once no activity is visible, that is only when no other
		// class is still marked started.
		boolean notifyBackground = true;
		for (Map.Entry entries : (Set<Map.Entry>) activityStates.entrySet()) {
			if (activityClass != entries.getKey()
				&& (Boolean)(entries.getValue()) == true) {
				notifyBackground = false;
				break;
			}
		}
		if (notifyBackground && playerService != null) {
			try {
				playerService.savePlayList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static MainActivityV2 getMainActivity() {
		return mainActivity;
	}
	
	public static void setMainActivity(MainActivityV2 activity) {
		mainActivity = activity;
	}
	
	public static void setPlayerService(PlayerService service) {
		playerService = service;
	}
	
	public  static PlayerService getPlayerService() {
		return playerService;
	}
	
	public  static void notifyForegroundActivity() {
		// Sends the first class found marked as started; HashMap order is unspecified, so with
		// several started classes the choice is arbitrary.
		for (Map.Entry entries : (Set<Map.Entry>) activityStates.entrySet()) {
			if ((Boolean)entries.getValue() == true) {
				if (playerService != null) {
					try {
						playerService.setForegroundActivity(((Class)entries.getKey()).getName());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				};
				break;
			}
		}
	}

	public static boolean isActivityActive(Class activityClass) {
		// A class that was never marked counts as inactive.
		return activityStates.containsKey(activityClass) ?
			(Boolean)activityStates.get(activityClass) : 
			false;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		AppComponentHolder.getInstance().init(this);
	}
}
