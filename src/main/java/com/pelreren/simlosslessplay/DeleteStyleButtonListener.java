/*
 * Click handler that asks the AudioFxActivity for its custom style names and lists them in a
 * dialog. Choosing an entry hands the index and the names array to DeleteStyleClickListener, and
 * the positive button, labelled with the system cancel text, cancels the dialog.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the user's custom styles for deletion, or shows a toast when there are none.
 */
class DeleteStyleButtonListener implements View.OnClickListener {
    final AudioFxActivityPreference preference;
    final AudioFxActivity activity;
    final ArrayList styles;

    DeleteStyleButtonListener(AudioFxActivityPreference preference, AudioFxActivity activity, ArrayList styles) {
        this.preference = preference;
        this.activity = activity;
        this.styles = styles;
    }

    public void onClick(View view) {
        // The names are fetched at click time, so styles saved after this listener was built also
        // appear.
        List customNames = this.activity.getCustomNames();
        if(customNames.isEmpty()) {
            // The Russian toast says no custom styles were found; no dialog opens.
            Toast.makeText(this.activity, "Пользовательские стили не найдены", Toast.LENGTH_SHORT).show();
        } else {
            // The array is built in the list's order, and that order is what the item click
            // listener receives along with it.
            String[] names = new String[customNames.size()];
            // The dialog title, in Russian, reads "Delete custom style".
            customNames.toArray(names);
            (new AlertDialog.Builder(this.activity)).setTitle("Удалить пользовательский стиль").setItems(names, new DeleteStyleClickListener(this, names)).setPositiveButton(android.R.string.cancel, new DeleteStyleListCancelListener(this)).show();
        }

    }
}
