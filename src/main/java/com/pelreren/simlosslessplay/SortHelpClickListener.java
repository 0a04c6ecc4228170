/*
 * When its button is clicked, closes the current dialog and opens a sort help dialog. The help
 * message bolds its quoted part and puts an AudioTrackIconSpan on its first space.
 */
package com.pelreren.simlosslessplay;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

class SortHelpClickListener implements DialogInterface.OnClickListener {
	final MainActivityV2 activity;
	SortHelpClickListener(MainActivityV2 activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AudioTrackIconSpan span = new AudioTrackIconSpan(this, 0);
		String msg = activity.getString(R.string.prompt_msg_sort_manual);
		// start and end are the indexes of the first two double quotes in the message.
		int start = msg.indexOf('"');
		int end = msg.indexOf('"', start + 1);
		// Each quote is swapped for a single character, so the string keeps its length and start
		// and end still line up.
		msg = msg.replace('"', Character.MIN_VALUE);
		
		Spannable textSpannable = new SpannableString(msg);
		// Bolds from the opening quote up to, but not including, the closing one. For a message
		// like Tap "Sort" now, that covers indexes 4 to 8.
		textSpannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The icon span covers exactly one character, the first space in the message.
		textSpannable.setSpan(span, msg.indexOf(' '), msg.indexOf(' ') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		new android.support.v7.app.AlertDialog.Builder(activity)
		.setTitle(R.string.prompt_msg_sort_help)
		.setMessage(textSpannable)
		.setPositiveButton(R.string.prompt_msg_ok, new DismissClickListener(this))
		.show();
	}
}
