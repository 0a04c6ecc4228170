/*
 * Shows an about dialog when a preference is clicked. Four string resources become spannables, and
 * the last two are made into clickable links whose URL is their own text. The parts are joined
 * into one styled text and shown in a scrolling TextView inside an AlertDialog, titled with the
 * about label followed by the app name.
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

final class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	AboutPreferenceClickListener(Preferences preferencesActivity) {
		preferences = preferencesActivity;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onPreferenceClick(Preference preference) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		SpannableString firstPart = new SpannableString(
				preferences.getString(R.string.strSettingsAboutContent));
		SpannableString secondPart = new SpannableString(
				preferences.getString(R.string.strSettingsAboutContent1));
		Spannable thirdPart = new SpannableString(
				preferences.getString(R.string.strSettingsAboutContentUpgradeLink));
		Spannable fourthPart = new SpannableString(
				preferences.getString(R.string.strSettingsAboutContentUpgradeLink1));
		// The link target is the same resource as the visible text, so that string must itself be
		// a valid URL for a tap to open anything.
		thirdPart
				.setSpan(
						new URLSpan(
								preferences.getString(R.string.strSettingsAboutContentUpgradeLink)),
						0, thirdPart.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		fourthPart
				.setSpan(
						new URLSpan(
								preferences.getString(R.string.strSettingsAboutContentUpgradeLink1)),
						0, fourthPart.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The first two parts are joined with no separator, so any spacing between them must come
		// from the resources; only the two links are split by a blank line.
		stringBuilder.append(firstPart).append(secondPart).append(thirdPart)
				.append("\n\n").append(fourthPart);
		// Padding is 16 dp at the sides and 8 dp at the top and bottom, converted by screen
		// density and truncated by the int cast; for example, density 1.5 gives 24 and 12 pixels.
		int padding = (int) (16.0f * preferences.getResources()
				.getDisplayMetrics().density);
		int padding2 = (int) (8.0f * preferences.getResources()
				.getDisplayMetrics().density);
		TextView contentText = new TextView(preferences);
		contentText.setTextSize(16.0f);
		contentText.setPadding(padding, padding2, padding, padding2);
		// Without a LinkMovementMethod the URLSpans are drawn but taps on them do not open the
		// links.
		contentText.setMovementMethod(new LinkMovementMethod());
		contentText.setText(stringBuilder);
		ScrollView scrollView = new ScrollView(preferences);
		scrollView.addView(contentText);
		new AlertDialog.Builder(preferences)
				.setTitle(
						preferences.getString(R.string.strSettingsAbout)
								+ preferences.getString(R.string.app_name))
				.setView(scrollView).show();
		return true;
	}
}
