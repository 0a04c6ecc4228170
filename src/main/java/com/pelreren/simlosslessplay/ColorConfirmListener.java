/*
 * Handles a color dialog's confirm button: it stores the chosen item's color under
 * ListViewFontColor in the owner's shared preferences, then closes the dialog.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ColorConfirmListener implements DialogInterface.OnClickListener {
   final ColorSelector item;
   final ColorPickClickListener owner;

   ColorConfirmListener(ColorPickClickListener owner, ColorSelector item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      SharedPreferences.Editor editor = this.owner.sharedPrefs.edit();
      editor.putInt("ListViewFontColor", this.item.color);
      // commit writes synchronously, so the color is stored before the dialog goes away.
      editor.commit();
      dialog.dismiss();
   }
}
