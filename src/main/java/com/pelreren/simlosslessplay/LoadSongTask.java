/*
 * Loads a song's metadata off the UI thread behind a wait dialog, then restores playback in the
 * bound service. doInBackground fills info through readMusicInfo, resets any decoder that call
 * handed back, and adds the song to the queue's CueSheet album, storing the returned count.
 * onPostExecute hides the dialog and sets the category only when that count is positive. It then
 * restores playback from the intent's result_song_filepath and playstate extras and refreshes the
 * lyrics view and the list.
 */
package com.pelreren.simlosslessplay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;

class LoadSongTask extends AsyncTask<Void, Object, Void> {

	final MainActivityV2 activity;
	final MusicInfo info;
	final Intent intent;

	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
	 */
	long count = 0;

	LoadSongTask(MainActivityV2 a, MusicInfo i, Intent intent2) {
		activity = a;
		info = i;
		intent = intent2;
	}

	@Override
	protected void onPreExecute() {
		MainActivityV2.showProgressDialog(activity, R.string.prompt_msg_please_wait, R.string.prompt_msg_loaddata);
	}

	@Override
	protected Void doInBackground(Void... params) {
		info.albumTitle = null;
		// The one-element array lets readMusicInfo hand back the decoder it opened, so it can be
		// reset here.
		AudioDecoder decoder[] = new AudioDecoder[1];
		decoder[0] = null;
		MainActivityV2.readMusicInfo(info, decoder);
		if (decoder[0] != null)
			decoder[0].reset();
		CueSheet library = activity.musicQueue.category;
		count = library.addToAlbum(info.fileSize, info.genre,
				info.artistName);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		MainActivityV2.dismissProgressDialog(activity);
		try {
			if (count > 0) {
				activity.playerService.setCategory(activity.musicQueue
						.getCurrentGroup(), info.fileSize, count);
			}
			activity.playerService.restorePlayback(
					intent.getStringExtra("result_song_filepath"),
					intent.getStringExtra("playstate"));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		activity.lrcView.refreshView();
		activity.refreshList(
				true);
	}
}
