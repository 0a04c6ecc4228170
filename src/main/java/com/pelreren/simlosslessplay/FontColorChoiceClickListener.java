/*
 * Opens a single-choice dialog of font colours when its view is clicked. The ColorListAdapter is
 * built on the preferences context from the ListviewFontColorPrefValues array and the text in
 * textInput. The dialog preselects the adapter's selected index.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class FontColorChoiceClickListener implements View.OnClickListener {
    final ColorPickClickListener owner;
    final EditText textInput;

    FontColorChoiceClickListener(ColorPickClickListener c, EditText e) {
        owner = c;
        textInput = e;
    }

    @Override
    public void onClick(View arg0) {
        // The input text is read on each click, so the list reflects whatever colour value is
        // typed at that moment.
        final ColorListAdapter adapter = new ColorListAdapter(
                owner.preferences,
                R.array.ListviewFontColorPrefValues,
                false,
                true,
                textInput.getText().toString());
        // A pick goes to FontColorListChoiceListener, and the positive button goes to
        // FontColorListCancelListener.
        new AlertDialog.Builder(owner.preferences).setTitle(
                R.string.strSettingsListViewFontColor).setSingleChoiceItems(
                adapter, adapter.getSelectedIndex(),
                new FontColorListChoiceListener
                        (FontColorChoiceClickListener.this, adapter)).setPositiveButton(R.string.prompt_msg_cancel,
                new FontColorListCancelListener(FontColorChoiceClickListener.this)).show();
    }
}
