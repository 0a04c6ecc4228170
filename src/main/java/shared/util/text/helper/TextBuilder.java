package shared.util.text.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Shared text helpers: a StringBuilder started with a text, and a toast of a string resource.
 */
public class TextBuilder {
	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	public static void showToast(Activity activity, int resId, Context context, int duration) {
		Toast.makeText(context, activity.getString(resId), duration).show();
	}
}
