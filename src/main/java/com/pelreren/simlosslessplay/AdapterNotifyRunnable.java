package com.pelreren.simlosslessplay;

class AdapterNotifyRunnable implements Runnable {
    final MainActivityV2 activity;

    AdapterNotifyRunnable(MainActivityV2 v) {
        activity = v;
    }

    @Override
    public void run() {
        // The list adapter must be a ListTask, or this cast throws.
        ListTask mla2 = (ListTask) activity.listView.getAdapter();
        mla2.notifyDataSetChanged();
    }
}
