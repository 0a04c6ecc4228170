/*
 * On click, shows a titled dialog holding one full-width text field in a padded layout. OK goes to
 * a StyleNameAddListener given this listener and the field, Cancel to a StyleCancelListener; both
 * can reach the activity and style list kept here.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

	class CustomStyleClickListener implements View.OnClickListener {
		CustomStyleClickListener(AudioFxActivityPreference preference,final AudioFxActivity activity,
				final ArrayList styles) {
			this.activity=activity;
			this.list=styles;
		}
		final AudioFxActivity activity;
		final ArrayList list;
		@Override
		public void onClick(View v) {
			EditText edit = new EditText(activity);
            edit.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout root = new LinearLayout(activity);
            // Left and right padding use the list item padding dimension; top and bottom are 8 dp
            // converted to pixels.
            root.setPadding(
                    activity.getResources().getDimensionPixelSize(
                            R.dimen.list_preferred_view_item_padding_left),
                    MainActivityV2.dpToPx(activity, 8.0F),
                    activity.getResources().getDimensionPixelSize(
                            R.dimen.list_preferred_view_item_padding_left),
                    MainActivityV2.dpToPx(activity, 8.0F));
            root.addView(edit);
			AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(activity);
			dlgbuilder.setTitle("Индивидуальный стиль");
			dlgbuilder.setView(root);
			dlgbuilder.setPositiveButton(android.R.string.ok,
					new StyleNameAddListener(this,edit));
			dlgbuilder.setNegativeButton(android.R.string.cancel,
					new StyleCancelListener(this));
			dlgbuilder.show();
		}
	}
