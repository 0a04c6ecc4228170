/*
 * Opens a single-choice dialog of preset colours when clicked, with the colour now typed in
 * colorEdit preselected. A pick is passed through BackColorChoiceListener to
 * DefaultColorPickClickListener. The button goes to CancelDefaultColorClickListener.
 */
package com.pelreren.simlosslessplay;

import android.view.View;
import android.widget.EditText;

class DefaultColorClickListener
        implements View.OnClickListener {
    final ColorPickPreferenceListener owner;
    final EditText colorEdit;

    DefaultColorClickListener(ColorPickPreferenceListener colorpickpreferencelistener, EditText edittext) {
        owner = colorpickpreferencelistener;
        colorEdit = edittext;
    }

    @Override
    public void onClick(View view) {
        // The adapter is built from the current text so that getSelectedIndex() can mark the
        // matching preset. Both the adapter and the dialog use owner.preferences as their context.
        ColorListAdapter colorlistadapter = new ColorListAdapter(owner.preferences
                , R.array.DefaultColorPrefValues, true, false, colorEdit.getText().toString());
        (new android.app.AlertDialog.Builder(owner.preferences))
                .setTitle(R.string.strSettingsDefaultColor)
                .setSingleChoiceItems(colorlistadapter, colorlistadapter.getSelectedIndex(), new BackColorChoiceListener(new DefaultColorPickClickListener(owner, colorEdit), colorlistadapter)).
                setPositiveButton(R.string.prompt_msg_cancel, new CancelDefaultColorClickListener(this)).
                show();
    }
}
