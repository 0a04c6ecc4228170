package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Market" button of the tag-editor-not-found dialog: closes the dialog and opens the tag
 * editor's page in the market app.
 */
class MarketClickListener implements DialogInterface.OnClickListener {
    final MainActivityV2 activity;

    MarketClickListener(MainActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelreren.musictageditor")));
    }
}
