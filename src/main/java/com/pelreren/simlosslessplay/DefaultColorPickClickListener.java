/*
 * Opens a single-choice dialog of default colour values when a view is clicked. The entry that
 * starts selected is the one matching the text currently in the colour name input.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class DefaultColorPickClickListener implements View.OnClickListener {
    final ColorPickPreferenceListener owner;
    final EditText colorNameInput;

    DefaultColorPickClickListener(ColorPickPreferenceListener owner, EditText colorNameInput) {
        this.owner=owner;
        this.colorNameInput=colorNameInput;
    }

    @Override
    public void onClick(View view) {
        // The adapter is built from the typed text, which is how getSelectedIndex finds the entry
        // to preselect. A pick goes to BackColorChoiceListener, and the positive button, labelled
        // with the cancel string, goes to BackColorCancelListener.
        ColorListAdapter adapter = new ColorListAdapter(this.owner.preferences, R.array.DefaultColorPrefValues, true, false, colorNameInput.getText().toString());
        new AlertDialog.Builder(this.owner.preferences).setTitle(R.string.strSettingsDefaultColor).setSingleChoiceItems(adapter, adapter.getSelectedIndex(),
                new BackColorChoiceListener(this, adapter)).setPositiveButton(R.string.prompt_msg_cancel, new BackColorCancelListener(this)).show();
    }
}
