/*
 * Forwards item clicks to BaseListActivity.onListItemClick. The cast requires the listener to be
 * set on a ListView; any other AdapterView throws ClassCastException.
 */
package com.pelreren.simlosslessplay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemClickDelegate implements AdapterView.OnItemClickListener {
    final BaseListActivity handler;

    ItemClickDelegate(BaseListActivity bl) {
        handler = bl;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long i) {
        handler.onListItemClick((ListView) adapter, view, position, i);
    }
}
