/*
 * Receives playback service callbacks and hands each to the activity's handler as a runnable built
 * around this adapter, so the UI work runs on that handler's thread. onPlayStateChanged also
 * updates lrcView directly, before posting.
 */
package com.pelreren.simlosslessplay;

class PlayCallbackAdapter extends SimPlaySrvCallbackStub {
    boolean busy = false;
    final MainServiceConnection owner;

    PlayCallbackAdapter(MainServiceConnection que) {
        this.owner = que;
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvCallbackStub, com.pelreren.simlosslessplay.SimPlaySrvCallback
    public void onExitRequested() {
        this.owner.activity.handler.post(new ConfirmExitRunnable(this));
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvCallbackStub, com.pelreren.simlosslessplay.SimPlaySrvCallback
    public void onTextMessage(boolean showToast, String message) {
        String logText = "sendStringMessage callback " + message;
        this.owner.activity.handler.post(new MessageToastTask(this, message, showToast));
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvCallbackStub, com.pelreren.simlosslessplay.SimPlaySrvCallback
    public void onPlayStateChanged(String state) {
        String logText = "setPlayState callback " + state;
        // The state arrives as an enum constant name; valueOf throws IllegalArgumentException for
        // a name PlayerState lacks.
        PlayerState syncState = PlayerState.valueOf(state);
        this.owner.activity.lrcView.setPlayState(syncState);
        this.owner.activity.handler.post(new PlayStateUpdater(this, syncState));
    }

    @Override // com.pelreren.simlosslessplay.SimPlaySrvCallbackStub, com.pelreren.simlosslessplay.SimPlaySrvCallback
    public void onRefresh() {
        this.owner.activity.handler.post(new ActivityRefreshRunnable(this));
    }
}
