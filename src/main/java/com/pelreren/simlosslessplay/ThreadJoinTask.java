/*
 * AsyncTask that reorders a MusicQueue off the UI thread. onPreExecute shows a please-wait dialog,
 * and doInBackground optionally joins the given thread, then calls reorder under the activity
 * lock. onPostExecute dismisses the dialog and, only when it waited, also calls moveItem.
 */
package com.pelreren.simlosslessplay;

import android.os.AsyncTask;

class ThreadJoinTask extends AsyncTask<Void, Void, Void> {
    final MusicQueue owner;
    final boolean waitForThread;
    final Thread thread;
    final int startPos;
    final int endPos;

    protected void onPostExecute(Void result) {
        MainActivityV2.dismissProgressDialog(this.owner.activity);
        if(this.waitForThread) {
            this.owner.moveItem(this.startPos, this.endPos);
        }

    }

    ThreadJoinTask(MusicQueue owner, boolean waitForThread, Thread thread, int startPos, int endPos) {
        this.owner = owner;
        this.waitForThread = waitForThread;
        this.thread = thread;
        this.startPos = startPos;
        this.endPos = endPos;
    }

    protected Void joinThenApply() {
        if(this.waitForThread) {
            try {
                this.thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // reorder runs while holding the activity's lock object, which serializes it against other
        // code synchronized on that lock.
        synchronized(this.owner.activity.lock) {
            this.owner.reorder(this.startPos, this.endPos);
            return null;
        }
    }

    protected Void doInBackground(Void... params) {
        return this.joinThenApply();
    }

    protected void onPreExecute() {
        MainActivityV2.showProgressDialog(this.owner.activity, R.string.prompt_msg_please_wait, R.string.prompt_msg_loaddata);
    }
}
