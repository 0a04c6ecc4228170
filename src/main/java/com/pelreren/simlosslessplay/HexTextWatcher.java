/*
 * Keeps a color picker in step with its manual hex field: after each edit the text is parsed into
 * a color, and when that color differs from the view's current one, a DefaultColorSetRunnable is
 * queued on the UI thread through the owner's preferences activity. The other two callbacks leave
 * the text and the picker alone.
 */
package com.pelreren.simlosslessplay;

import android.text.Editable;
import android.text.TextWatcher;

class HexTextWatcher implements TextWatcher {
   final ColorPickerView colorView;
   final ColorPickPreferenceListener owner;

   HexTextWatcher(ColorPickPreferenceListener owner, ColorPickerView colorView) {
      this.owner = owner;
      this.colorView = colorView;
   }

   @Override
   public void afterTextChanged(Editable editable) {
      String logMsg = "etManual afterTextChanged s:" + editable;
      int color = ColorPickerSyncListener.parseHexColor(editable);
      // Comparing first means no update is queued when the text already matches the color shown.
      if (color != this.colorView.getColor()) {
         this.owner.preferences.runOnUiThread(new DefaultColorSetRunnable(this, color));
      }

   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      String logMsg = "etManual beforeTextChanged s:" + text + ",start:" + start + ",count:" + count + ",after:" + after;
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      String logMsg = "etManual onTextChanged s:" + text + ",start:" + start + ",before:" + before + ",count:" + count;
   }
}
