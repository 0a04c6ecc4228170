/*
 * Handles a pick from the sleep-timer list held by SleepTimerClickListener, where the tag string
 * at the picked index decides. The tag "-1" opens a second dialog with a number field prefilled
 * from CloseScreenPlayTimes, whose OK and Cancel go to CloseScreenTimerListener and
 * ListCancelListener. Any other tag is parsed as minutes and stored at once.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

class SettingsDialog implements DialogInterface.OnClickListener {
    final SleepTimerClickListener holder;
	
    SettingsDialog(SleepTimerClickListener context) {
        this.holder = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String tag = holder.items[which];	//тэг, заданный массивом items
        if (tag.equals("-1")) {
            final EditText edi = Preferences.createNumberEditText(holder.parent.activity,
                ((Integer) holder.settings.get("CloseScreenPlayTimes")).intValue(), true);
            edi.setLayoutParams(
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int leftPadding = holder.parent.activity.getResources().getDimensionPixelSize(R.dimen.list_preferred_view_item_padding_left);
            int topPadding = MainActivityV2.dpToPx(holder.parent.activity, 8);
            LinearLayout layout = new LinearLayout(holder.parent.activity);
            // The wrapper layout insets the field from the dialog edges, using the list item's
            // left padding on both sides and 8 dp at top and bottom.
            layout.setPadding(leftPadding, topPadding, leftPadding, topPadding);
            layout.addView(edi);
            final AlertDialog.Builder adb = new AlertDialog.Builder(holder.parent.activity);

            adb.setTitle("Введите продолжительность (минуты)");
            adb.setIcon(android.R.drawable.ic_dialog_info);
            adb.setView(layout);
            adb.setPositiveButton(android.R.string.ok, new CloseScreenTimerListener(SettingsDialog.this, edi, tag));
            adb.setNegativeButton(android.R.string.cancel, new ListCancelListener(SettingsDialog.this));
            adb.show();
            MainActivityV2.postAction(holder.parent.activity, edi);
        } else {
            // Both the number and its original string are stored: tag "30" stores 30 and "30" and
            // sets the label to 30минут, while 0 or less shows Не установлено.
            int pos = Integer.parseInt(tag);
            holder.settings.put("CloseScreenPlayTimes", pos);
            holder.settings.put("CloseScreenPlayStringTimes", tag);
            holder.label.setText(pos <= 0 ? "Не установлено" : pos + "минут");	// pos = 0 - выкл.
        }
    }
}
