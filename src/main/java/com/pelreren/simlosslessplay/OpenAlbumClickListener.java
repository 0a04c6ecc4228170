package com.pelreren.simlosslessplay;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * OK button after the QR image was saved: opens WeChat, where the user picks the image from the
 * album. A failure ends in a long toast.
 */
final class OpenAlbumClickListener implements DialogInterface.OnClickListener {
	final Context context;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		try {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	OpenAlbumClickListener(Context context) {
		this.context = context;
	}
}
