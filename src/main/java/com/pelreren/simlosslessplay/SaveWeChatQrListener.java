/*
 * Saves a bundled QR code image into the device's media store when clicked. It dismisses the
 * dialog and checks that the given app package is installed. It then decodes the drawable, removes
 * any media store row and file already at the target path, inserts a new image row with metadata,
 * and writes JPEG data through the returned URI. On success, it shows a dialog whose OK button
 * opens the album. A missing package or any exception ends in a long toast with the error text.
 */
package com.pelreren.simlosslessplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.OutputStream;

final class SaveWeChatQrListener implements View.OnClickListener {
	final Dialog dialog;
	final Context context;

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		String errorInfo;
		//check if wechat is installed
		if (Preferences.isPackageInstalled(context, "com.tencent.mm")) {
			try {
				final ContentResolver resolver = context.getContentResolver();

				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wechat_donate);
				// A resource that fails to decode gives null; the exception thrown here is caught
				// below and its text is shown in the toast.
				if (bitmap == null || bitmap.isRecycled()) {
					throw new Exception("Invalid Bitmap");
				}
				//save the QR code image into the media store
				final String dirname = context.getExternalCacheDir().getAbsolutePath() + File.separator + "QRCode";
				final File file = new File(dirname);
				if (!file.exists()) {
					// mkdir creates only the final directory, so the external cache directory must
					// already exist.
					file.mkdir();
				}
				final String filename = new StringBuilder()
						.append(file.getAbsolutePath())
						.append(File.separator)
						.append("wechat_donate.jpg")
						.toString();
				final File f = new File(filename);

				// Looks up any earlier row for the same path and deletes it, so only the row
				// inserted below refers to this file.
				Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {
						f.getAbsolutePath()
				}, null);
				if (cursor.moveToNext()) {
					resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {
							f.getAbsolutePath()
					});
				}
				cursor.close();

				if (f.exists()) {
					f.delete();
				}
				// Creates an empty file at the path that the _data column will point to.
				f.createNewFile();

				final ContentValues values = new ContentValues();

				values.put("_data", f.getAbsolutePath());
				values.put("title", "wechat_donate");
				values.put("_display_name", "wechat_donate");
				values.put("datetaken", System.currentTimeMillis());
				// datetaken is stored in milliseconds, while date_added and date_modified are
				// stored in seconds.
				values.put("date_added", System.currentTimeMillis() / 1000);
				values.put("date_modified", System.currentTimeMillis() / 1000);
				values.put("mime_type", "image/jpeg");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					values.put("width", bitmap.getWidth());
					values.put("height", bitmap.getHeight());
				}

				Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				// A null URI means the insert failed; the exception sends that message to the
				// toast.
				if (uri == null) {
					throw new Exception("uri empty");
				}
				OutputStream out = resolver.openOutputStream(uri);
				// Quality 100 is the highest JPEG setting; the data goes through the resolver's
				// stream for the new row.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				values.clear();
				// _size is written after the image data, taken from the file's length at that
				// moment.
				values.put("_size", f.length());
				resolver.update(uri, values, null, null);

				bitmap.recycle();

				new AlertDialog.Builder(context)
						.setTitle(R.string.label_wechat)
						.setMessage("Изображение QR-кода было сохранено в альбом. Сканируйте в WeChat, нажмите кнопку меню в верхнем правом углу, выберите «Выбрать QR-код из альбома», а затем выберите первое изображение QR-кода в альбоме.")
						.setPositiveButton(android.R.string.ok, new OpenAlbumClickListener(context))
						.setNegativeButton(android.R.string.cancel, new SimpleCancelClickListener()).show();
				// Returning here skips the toast, which is shown only on an error or a missing
				// package.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo = "Error: " + e.toString();
			}
		}  else {
			errorInfo = "Сначала установите WeChat";
		}
		Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
	}
	SaveWeChatQrListener(Dialog dialog, Context context) {
		this.dialog = dialog;
		this.context = context;
	}
}
