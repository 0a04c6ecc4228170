/*
 * Handles confirmation that one custom preset should be deleted. It removes the preset by index
 * from the preset and name lists and from the shared styles list, then shifts or clears the
 * current selection so that it still points at the same preset.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;

import java.util.List;

class RemoveItemClickListener implements DialogInterface.OnClickListener {
    final DeleteStyleClickListener owner;
    final int index;

    RemoveItemClickListener(final DeleteStyleClickListener owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        List list = owner.owner.activity.getCustomPresets();
        List titleList = owner.owner.activity.getCustomNames();
        int currentSelected = owner.owner.activity.getCurrentPreset();
        list.remove(index);
        titleList.remove(index);
        // This group's styles start right after preference.presetCount. For example, presetCount 3
        // and index 0 remove style 4.
        owner.owner.styles.remove(owner.owner.preference.presetCount+index+1);
        // A selection after the removed item moves down by one, so removing index 1 with 3
        // selected gives 2; removing the selected item clears the selection to -1.
        if (currentSelected > index) {
            currentSelected--;
        } else if (currentSelected == index) {
            currentSelected = -1;
        }
        if (titleList.isEmpty()) {
            currentSelected = -1;
        }
        owner.owner.activity.setCurrentPreset(currentSelected);
        // With nothing selected, the spinner is moved to position presetCount unless it is already
        // there.
        if ((currentSelected < 0) && (owner.owner.preference.presetSpinner.getSelectedItemPosition() != owner.owner.preference.presetCount)) {
            owner.owner.preference.presetSpinner.setSelection(owner.owner.preference.presetCount);
        }
    }
}
