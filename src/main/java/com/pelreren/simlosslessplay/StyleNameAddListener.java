/*
 * Handles confirmation of a new custom style name. The typed name is checked in order for blank
 * text, length, and duplication, and a toast is shown for the first check that fails. A valid name
 * is appended to the activity's custom name list, and a new empty preset map is appended to its
 * preset list at the same position. The name also goes into the owner's own list.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

class StyleNameAddListener implements DialogInterface.OnClickListener {
    final CustomStyleClickListener owner;
    final EditText input;

    StyleNameAddListener(CustomStyleClickListener customstyleclicklistener, EditText edittext) {
        owner = customstyleclicklistener;
        input = edittext;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // A name of only spaces counts as empty. The length limit is checked on the untrimmed
        // text, so " ab " counts as 4 characters.
        if (TextUtils.isEmpty(input.getText().toString()) || input.getText().toString().trim().isEmpty())
            Toast.makeText(owner.activity, "\u0418\u043C\u044F \u0441\u0442\u0438\u043B\u044F \u043D\u0435 \u043C\u043E\u0436\u0435\u0442 \u0431\u044B\u0442\u044C \u043F\u0443\u0441\u0442\u044B\u043C", Toast.LENGTH_SHORT).show();
        else if (input.getText().toString().length() > 20)
            Toast.makeText(owner.activity, "\u041D\u0435 \u043C\u043E\u0436\u0435\u0442 \u0431\u044B\u0442\u044C \u0434\u043B\u0438\u043D\u043D\u0435\u0435 20 \u0441\u0438\u043C\u0432\u043E\u043B\u043E\u0432", Toast.LENGTH_SHORT).show();
        else {
            List list = owner.activity.getCustomNames();
            // The duplicate check is an exact, case-sensitive match, so "Rock" and "rock" are both
            // allowed.
            if (list.contains(input.getText().toString()))
                Toast.makeText(owner.activity, "\u0418\u043C\u044F \u0441\u0442\u0438\u043B\u044F \u0443\u0436\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442", Toast.LENGTH_SHORT).show();
            else {
                List list1 = owner.activity.getCustomPresets();
                // Names and presets are parallel lists. The name and its empty map are appended
                // together so their indices stay aligned.
                list.add(input.getText().toString());
                list1.add(new HashMap());
                // The owner's list gets the same name as well.
                owner.list.add(input.getText().toString());
            }
        }
    }
}
