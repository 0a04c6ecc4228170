/*
 * Builds the list-background colour dialog when its preference is clicked. A ColorSelector follows
 * the picked colour and updates the preview and hex field. The hex text watcher and the accept
 * button feed typed values back into the ColorPickerView. The OK, cancel and restore buttons go to
 * ColorSaveListener, the cancel listener and SaveBackgroundColorClickListener, and each of them is
 * given this listener.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

 /**
  * Opens a dialog to pick the list background colour. It starts from "ListViewBackgroundColor",
  * falling back to R.color.background_album.
  */
 final class BackgroundColorPickClickListener implements Preference.OnPreferenceClickListener { 
     	/**
     	 * The preference screen, used as the context for colours, inflation and the dialog.
     	 */
     	final Preferences preferences;
     	/**
     	 * Storage that the starting colour is read from.
     	 */
     	final SharedPreferences prefs;
        BackgroundColorPickClickListener(Preferences preferences, SharedPreferences prefs) {
        	this.preferences=preferences;
        	this.prefs=prefs;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {

		    int backgroundColor = ContextCompat.getColor(preferences, R.color.background_album);

		    // A saved value wins, and the resource colour only covers a missing key.
		    int defaultColor =  prefs.getInt("ListViewBackgroundColor", backgroundColor);

		    View view = LayoutInflater.from(preferences).inflate(R.layout.dialog_colorpick1, null);
		    // 16dp converted to pixels, used as the dialog view's padding.
		    int paddingx = MainActivityV2.dpToPx(preferences, 16.0f);
		    // From Lollipop on, the bottom padding is 0. Older versions pad all four sides.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        view.setPadding(paddingx, paddingx, paddingx, 0);
		    } else {
		        view.setPadding(paddingx, paddingx, paddingx, paddingx);
		    }

		    final ColorPickerView colorPickerView = (ColorPickerView) view.findViewById(R.id.color_picker_view);
		    final View preview = view.findViewById(R.id.preview1);
		    final EditText etManual = (EditText) view.findViewById(R.id.etManual);
		    ImageButton accept = (ImageButton) view.findViewById(R.id.ibManual);
		    final ColorSelector handler = new ColorSelector(preview, etManual,false);
		    // The accept button shows the expand-more drawable, converted to a bitmap.
		    Bitmap bitmap = MediaNotification.drawableToBitmap(preferences, R.drawable.ic_expand_more_18dp);
		    accept.setImageBitmap(bitmap);

		    // The hex field shows RGB only, e.g. 0xFF336699 gives "336699".
		    etManual.setText(String.format("%06x", 0xFFFFFF & defaultColor));
		    // Puts the cursor after the prefilled hex text.
		    etManual.setSelection(etManual.getText().length());
		    etManual.requestFocus();
		    // The text watcher and the accept button both take manual hex input.
		    etManual.addTextChangedListener(new ColorHexTextWatcher(this,handler,colorPickerView));
		    accept.setOnClickListener(new ColorInputClickListener(this,etManual));

		    colorPickerView.setOnColorChangedListener(handler);
		    // The listener is attached before setColor, so any notification for the initial colour
		    // reaches the handler.
		    colorPickerView.setColor(defaultColor, true);

		    final AlertDialog dialog = new AlertDialog.Builder(preferences)
		            .setView(view)
		            .setPositiveButton(R.string.prompt_msg_ok, new ColorSaveListener(this,handler))
		            .setNegativeButton(R.string.prompt_msg_cancel, new BackgroundColorDialogCancelListener(this))
		            .setNeutralButton(R.string.prompt_msg_restore, new SaveBackgroundColorClickListener(this)).show();

		    // true marks the click as handled.
		    return true;
		}
		}
