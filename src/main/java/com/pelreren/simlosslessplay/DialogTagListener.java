/*
 * Records a click on a dialog by setting the clicked item's index as the tag of the view given at
 * construction.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.view.View;

class DialogTagListener implements DialogInterface.OnClickListener {
    final View view;

    DialogTagListener(MainActivityV2 context, View view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.setTag(which);
    }
}
