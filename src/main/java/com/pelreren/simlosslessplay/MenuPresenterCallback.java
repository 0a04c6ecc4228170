/*
 * Routes menu item selections to the activity's handlers.
 */
package com.pelreren.simlosslessplay;

import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

class MenuPresenterCallback implements MenuBuilder.Callback {

    final FileOperations owner;

    MenuPresenterCallback(FileOperations owner) {
        this.owner = owner;
    }

    @Override public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // The general handler runs first; the item's id reaches the edit handler only when that
        // returns false. Returning true marks every selection as handled.
        if (!this.owner.activity.handleMenuItem(item)) {
            this.owner.activity.handleEditMenuItem(item.getItemId());
        }
        return true;
    }

    @Override public void onMenuModeChange(MenuBuilder menu) {
    }
}
