/*
 * Shows an about dialog with two links when its preference is clicked. Each link string from
 * resources serves as both the visible text and the URL target. The two links are joined by a
 * blank line, put in a padded TextView inside a ScrollView, and shown in an AlertDialog with an OK
 * button.
 */
package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ScrollView;
import android.widget.TextView;

final class AboutLinkClickListener implements
		Preference.OnPreferenceClickListener {
	
	final Preferences preferences;
	
	AboutLinkClickListener( Preferences pref ) {
		preferences = pref;
	}

	@SuppressLint("NewApi") 
	@Override
    	public boolean onPreferenceClick(Preference p) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Spannable span = new SpannableString( preferences.getString( R.string.strSettingsAboutContentUpgradeLink ) );
		Spannable span1 = new SpannableString( preferences.getString( R.string.strSettingsAboutContentUpgradeLink1 ) );
		// The span covers the whole string, so a tap anywhere on that line opens the link. URLSpan
		// only reacts to taps because LinkMovementMethod is set on the TextView below.
		span.setSpan( new URLSpan( preferences.getString( R.string.strSettingsAboutContentUpgradeLink ) ), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
		span1.setSpan( new URLSpan( preferences.getString( R.string.strSettingsAboutContentUpgradeLink1 ) ), 0, span1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
		builder.append( span ).append( "\n\n" ).append( span1 );
		// Paddings are converted from dp to pixels, so on a density 2.0 screen 16 becomes 32 and 8
		// becomes 16.
		int padding1 = (int)(16 * preferences.getResources().getDisplayMetrics().density);
		int padding2 = (int)(8 * preferences.getResources().getDisplayMetrics().density); 
		TextView tv = new TextView( preferences );
		tv.setTextSize( 16 );
		tv.setPadding( padding1, padding2, padding1, padding2 );
		tv.setMovementMethod(new LinkMovementMethod());
		tv.setText( builder );
		ScrollView scroll = new ScrollView( preferences );
		scroll.addView( tv );
		new AlertDialog.Builder( preferences )
		.setTitle( preferences.getString( R.string.strSettingsUpgradeLink ) )
		.setView( scroll )
		.setPositiveButton(android.R.string.ok, new DialogDismissListener( this ) )
		.show();

		// Returning true marks the click as handled, so no further click processing runs for this
		// preference.
		return true;
	}
}
