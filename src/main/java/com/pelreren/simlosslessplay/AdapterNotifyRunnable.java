package com.pelreren.simlosslessplay;

class AdapterNotifyRunnable implements Runnable {
    final MainActivityV2 activity;

    AdapterNotifyRunnable(MainActivityV2 v) {
        activity = v;
    }

    @Override
    public void run() {
        // The list adapter must be a FileListAdapter2, or this cast throws.
        FileListAdapter2 mla2 = (FileListAdapter2) activity.listView.getAdapter();
        mla2.notifyDataSetChanged();
    }
}
