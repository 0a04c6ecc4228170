package com.pelreren.simlosslessplay;

import android.support.v7.view.menu.p;
import android.support.v7.view.menu.r;
import android.view.MenuItem;

class MenuPresenterCallback implements p {

    final FileOperations owner;

    MenuPresenterCallback(FileOperations owner) {
        this.owner = owner;
    }

    @Override public boolean a(r menu, MenuItem item) {
        // Items that handleMenuItem rejects go to the edit-menu handler. Every item is reported as
        // handled.
        if (!MainActivityV2.handleMenuItem(this.owner.activity, item)) {
            this.owner.activity.handleEditMenuItem(item.getItemId());
        }
        return true;
    }

    @Override public void a(r menu) {
    }
}
