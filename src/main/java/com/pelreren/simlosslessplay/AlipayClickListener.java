/*
 * A click runs in this order: dismiss, an install check by package name, then either a launch that
 * returns at once or a message chosen by the step that failed. errorInfo is set on both failure
 * branches, so the final toast always has text. The stored context serves the check, the package
 * manager, the launch and the toast.
 */
package com.pelreren.simlosslessplay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Alipay row of the donate dialog: opens the Alipay app. Any failure, or the package not being
 * installed, ends in a long toast.
 */
final class AlipayClickListener implements View.OnClickListener {
	final Dialog dialog;
	final Context context;

	@Override
	public void onClick(View view) {
		// The source dialog is dismissed first, so it closes whether opening succeeds or fails.
		dialog.dismiss();
		String errorInfo;
		//check if alipay is installed
		if (Preferences.isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
			try {
				context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone"));
				// On success the method returns here and skips the toast.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				// The exception's own text follows the prefix.
				errorInfo = "Error: " + e.toString();
			}
		} else {
			errorInfo = "Сначала установите Alipay";
		}
		Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
	}
	AlipayClickListener(Dialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
	}
}
