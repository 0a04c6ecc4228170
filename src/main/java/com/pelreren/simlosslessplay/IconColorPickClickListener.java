/*
 * Opens a single-choice list of icon colour values when clicked, using the owner's preferences
 * object as context for both the adapter and the dialog.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class IconColorPickClickListener implements View.OnClickListener {
    final ColorPickerClickListener owner;
    /**
     * Text source whose current value decides which list entry starts selected.
     */
    final EditText colorNameInput;

    /**
     * The owner is kept so the choice and cancel listeners can reach it through this object.
     */
    IconColorPickClickListener(ColorPickerClickListener owner, EditText colotNameEdit) {
        this.owner=owner;
        this.colorNameInput=colotNameEdit;
    }

    @Override
    public void onClick(View view) {
        // Preselects the entry matching the current colour text. IconColorChoiceListener handles a
        // choice, and the single button only cancels.
        ColorListAdapter adapter = new ColorListAdapter(this.owner.preferences, R.array.ListviewIconColorPrefValues, false, true, colorNameInput.getText().toString());
        new AlertDialog.Builder(this.owner.preferences).setTitle(R.string.strSettingsListViewIconColor).setSingleChoiceItems(adapter, adapter.getSelectedIndex(),
                new IconColorChoiceListener(this, adapter)).setPositiveButton(R.string.prompt_msg_cancel, new IconColorListCancelListener(this)).show();
    }
}
