/*
 * Opens a single-choice dialog of preset list-view background colors when its view is clicked,
 * preselecting the entry that matches the hex text in colorInput.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class ColorInputClickListener implements View.OnClickListener {
    final EditText colorInput;
    final BackgroundColorPickClickListener owner;

    ColorInputClickListener(BackgroundColorPickClickListener listener, EditText editText) {
        this.owner = listener;
        this.colorInput = editText;
    }

    @Override
    public void onClick(View view) {
        // The adapter runs in single-color, no-alpha mode, so the text is compared against 6-digit
        // RGB values; non-hex text makes Long.parseLong throw NumberFormatException.
        ColorListAdapter colorListAdapter = new ColorListAdapter(this.owner.preferences, R.array.ListviewBackgroundPrefValues, false, false, this.colorInput.getText().toString());
        // Picking an item goes to HexColorChoiceListener with this adapter; the lone button,
        // labelled with the cancel string, closes through DialogCancelOnClickListener.
        new AlertDialog.Builder(this.owner.preferences).setTitle(R.string.strSettingsListViewBackgroundColor).setSingleChoiceItems(colorListAdapter, colorListAdapter.getSelectedIndex(), new HexColorChoiceListener(this, colorListAdapter)).setPositiveButton(R.string.prompt_msg_cancel, new DialogCancelOnClickListener(this)).show();
    }
}
