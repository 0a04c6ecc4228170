/*
 * Sends a player state, and for some states the current title, to every registered remote
 * callback; nothing is sent while the service is uninitialised.
 */
package com.pelreren.simlosslessplay;

import android.os.RemoteException;

  class PlayStateBroadcaster implements  Runnable {
		final SimPlaySrv service;
		final PlayerState playState;

		PlayStateBroadcaster(SimPlaySrv service,PlayerState playState) {
			this.service=service;
			this.playState=playState;
		}

		@Override
		public void run() {
			try{
				String currentTitle = "";
				if(service.currentMusic!=null){
					currentTitle =service.currentMusic.title;
				}
				// the title is only sent along for some of the states
				switch(playState.ordinal()){
				// Ordinals follow PlayerState's declaration order, so reordering that enum changes
				// which states carry the title; the other states send an empty string.
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
					break;
				default:
					currentTitle = "";
					break;
				}
				// This return comes before beginBroadcast, so no finishBroadcast is owed.
				if(service.playState ==PlayerState.MPS_UNINIT)
				{
					return;
				}
				int i=0;
				int cc= service.callbackList.beginBroadcast();
				while(i<cc) {
					String.format("callback %d",i);
					service.callbackList.getBroadcastItem(i).onPlayStateChanged(playState.toString());
					service.callbackList.getBroadcastItem(i).onTextMessage(false, currentTitle);
					i++;
				}
				service.callbackList.finishBroadcast();
			} catch (RemoteException e) {
				// Only the callbacks between beginBroadcast and finishBroadcast throw this.
				service.callbackList.finishBroadcast();
				String.format("setPlayState fail %s",e.toString());
				e.printStackTrace();
			}
		}
	}
