package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreren.simlosslessplay.draglistview.DragSortListView;
import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivityV2 extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener {

	Handler handler;

	PlayerService playerService = null;
	SimPlaySrvCallback playerListener = null;
	
	View backgroundView = null;
	View albumContainer = null;

	LinearLayout bottomLayout;
	private AutoScrollTextView titleText2;
	AppCompatImageView albumImage2;

	MainController mainController;
	private MediaButtonReceiver mediaButtonReceiver;

	String currentDirectory = "";

	SeekBar progressSeekBar;
	LrcView lrcView;

	private static final int[] playModeIcons = {
			R.drawable.ic_normal,
			R.drawable.ic_repeat,
			R.drawable.ic_repeat_one,
			R.drawable.ic_shuffle
	};

	private int playModeIndex;
	boolean isPlaying;

	/*************************　タブに関する　**************************/
	ViewMode viewMode2 = ViewMode.FOLDER;
	
	ViewMode pageTypeOverride = ViewMode.NONE;

	/**
	 * Static, so the folder mode is shared by every instance of this activity and outlives it.
	 */
	static FolderMode viewMode = FolderMode.DEFAULT;

	ListView listView;
	DragSortListView queueListView;

	FolderBrowser folderBrowser2 = new FolderBrowser(this);
	MusicQueue musicQueue = new MusicQueue(this);

	private boolean isInMusicQueue() {
		// An adapter that is also a FolderSource does not count as the queue.
		return viewMode2 == ViewMode.MUSICQUEUE && queueListView.getSrcAdapter() instanceof MusicQueueAdapter && !(queueListView.getSrcAdapter() instanceof FolderSource);
	}

	boolean isInitialized = false;

	boolean playInMusicQueue = false;

	int selectedIndex = 0;

	private static boolean autoScrollEnabled = true;

	boolean dialogHidedExtraSelector;

	private boolean updatesSuspended;

	private int backgroundColor3;

	public static boolean isAutoScrollEnabled() {
		return autoScrollEnabled;
	}

	private void setPendingTab(ViewMode tab) {
		pageTypeOverride = tab;
	}

	final void showNowPlaying() {
		try {
			MusicInfo info = playerService.getNowPlaying();
			if (info != null) {
				// Items with no queue group are located in the folder view, others in the queue.
				if (info.queueGroup.isEmpty()) {
					gotoFolderMusicItem(info, true);
				} else {
					highlightMusicInfo(info, true);
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.prompt_msg_now_playing_music_not_found), Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			// A failed service call is only logged, and no message is shown.
			e.printStackTrace();
		}
	}
	
	private void updateNavigationBarColor() {
		// Android 5.0はナビゲーションバーの色を変える
		Window window = this.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The starting bar color is captured only before initialization, so later calls can
			// restore it after the bar was made transparent with 0.
			if (!isInitialized)
				backgroundColor3 = window.getNavigationBarColor();
			window.setNavigationBarColor(flag27 ? 0 : backgroundColor3);
		}
	}
	
	
	final void refreshTabView() {
		bottomLayout.removeAllViews();
		int icon = R.drawable.ic_arrow_back_white_24dp;
		String title = "";
		// Branches follow the ViewMode declaration order through ordinal(), so reordering its
		// constants changes which branch runs.
		switch (viewMode2.ordinal()) {
			case 1:
				List<Map.Entry<String, View>> crumbviews = new ArrayList<Map.Entry<String, View>>();
				// トップ
				addPathCrumb(true, getString(R.string.lvfilelist_tab_title), null, null, crumbviews);
				// path
				String path = folderBrowser2.getCurrentPath();
				if (!path.equals("")) {
					int x = path.lastIndexOf('/');
					// A path whose only slash is at the start, such as "/music", keeps the whole
					// string, slash included, as the title.
					if (x > 0) {
						title = path.substring(x + 1);
					} else {
						title = path;
					}
					// "/a/b" splits to "", "a" and "b". The leading empty piece is skipped, giving
					// crumbs for "/a" and "/a/b".
					String items[] = folderBrowser2.getCurrentPath().split("/");
					String path2 = "";
					for (String item2 : items) {
						if (path2.isEmpty() && item2.isEmpty()) {
							continue;  // 最初が/の場合
						}
						path2 += "/" + item2;
						addPathCrumb(false, item2, path2, folderBrowser2.getCurrentPath(), crumbviews);
					}

					if (viewMode == FolderMode.Flat) {
						// 只显示最後和全部
						Map.Entry<String, View> prev = null;
						// Walks down to index 1, so the top crumb at 0 is never hidden and the
						// last crumb is always kept. The one before last stays only when the last
						// entry's key is a supported audio file.
						for (int i = crumbviews.size() - 1; i > 0; i--) {
							Map.Entry<String, View> last = crumbviews.get(i);
							if (i < crumbviews.size() - 1) {
								View view = last.getValue();
								if (i != crumbviews.size() - 2 || !AudioDecoder.isSupportedAudio(prev.getKey())) {
									view.setVisibility(View.GONE);
								}
							}
							prev = last;
						}
					}
				} else {
					title = getString(R.string.lvfilelist_tab_title);
					icon = R.drawable.ic_folder_white_24dp;
				}
				break;
			case 2:
				// トップ
				addPathCrumb(true, getString(R.string.lvmusicqueuelist_tab_title), null, null, null);
				title = musicQueue.getCurrentTitle();
				if (title != null && !title.isEmpty()) {
					if (musicQueue.category != null) {
						for (CueTrack track : (List<CueTrack>) musicQueue.category.getPath()) {
							if (track.id == 0)
								track.label = title;
							addPathCrumb(false, track.label, track, musicQueue.category.getItem(), null);
						}
					} else {
						// path
						addPathCrumb(false, title, title, title, null);
					}
				} else {
					icon = R.drawable.ic_dehaze_white_24dp;
					title = getString(R.string.lvmusicqueuelist_tab_title);
				}
				break;
			case 3:
				title = currentDirectory;
				icon = selectedIndex;
				break;
			default:
				icon = 0;
				break;
		}
		// Zero means no icon was chosen, so a placeholder is shown.
		if (icon == 0) {
			icon = R.drawable.imgnull;
		}
		titleText2.setText(title);
		albumImage2.setImageResource(icon);
		updateViewVisibility(true);
		// The tag marks that the layout listener is attached, so repeated refreshes add it only
		// once.
		if (bottomLayout.getTag() == null) {
			bottomLayout.setTag(new Object());
			bottomLayout.addOnLayoutChangeListener(new TabLayoutChangeListener(this));
		}
	}

	public static int blendColors(int colorToAdd, int color) {
		// The weight of colorToAdd is the transparency of color. Alpha 0xFF gives weight 0 and
		// returns color's own channels, and alpha 0 returns colorToAdd's. For alpha 0x80 the
		// weight is 127/255, about 0.5.
		float alphaToAdd = (255 - ((color >> 24) & 0xff)) / 255.0f;
		float weightA = alphaToAdd;
		float weightB = 1.0f - weightA;

		float a = ((colorToAdd & 0xff) * weightA + (color & 0xff) * weightB);
		float r = (((colorToAdd >> 8) & 0xff) * weightA + ((color >> 8) & 0xff) * weightB);
		float g = (weightA * ((colorToAdd >> 16) & 0xff) + weightB * ((color >> 16) & 0xff));

		if (a > 255) a = 255;
		if (r > 255) r = 255;
		if (g > 255) g = 255;

		// Each of the three low bytes is blended on its own, and the result alpha is always 0xFF.
		return 0xff000000 | Math.round(a) | (Math.round(r) << 8) | (Math.round(g) << 16);
	}

	public static int dpToPx(Context context, float dp) {
		String debugText = "dptopx " + dp + " " + (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f) + " " + TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		// Adding 0.5 before the cast rounds positive values to nearest, so 1 dp at density 1.5
		// gives 2 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Compares piece by piece from splitNameAndNumber. Differing keys decide by collation of key
	 * plus value, and differing values compare as long numbers when both parse.
	 */
	public static int comparePaths(String path1, String path2) {
		List<Map.Entry<String, String>> parts1 = splitNameAndNumber(path1);
		List<Map.Entry<String, String>> parts2 = splitNameAndNumber(path2);

		int minLength = Math.min(parts1.size(), parts2.size());
		for (int i = 0; i < minLength; i++) {
			Map.Entry<String, String> part1 = parts1.get(i);
			Map.Entry<String, String> part2 = parts2.get(i);

			// 如果键不同，则直接进行字符串比较
			if (!part1.getKey().equals(part2.getKey())) {
				return Collator.getInstance(Locale.getDefault()).compare(part1.getKey() + part1.getValue(), part2.getKey() + part2.getValue());
			}
			// 如果两者都是数字或都是字符串，则比较它们
			else if (!part1.getValue().equals(part2.getValue())) {
				try {
					long number1 = Long.parseLong(part1.getValue());
					long number2 = Long.parseLong(part2.getValue());
					if (number1 < number2) {
						return -1;
					} else if (number1 > number2) {
						return 1;
					} else {
						// The same number in different text, such as "07" against "7", is ordered
						// by collation.
						return Collator.getInstance(Locale.getDefault()).compare(part1.getValue(), part2.getValue());
					}
				} catch (Exception e) {
					// Non-numeric text, or digits beyond the long range, are collated.
					return Collator.getInstance(Locale.getDefault()).compare(part1.getValue(), part2.getValue());
				}
			}
		}

		// 如果所有部分都相等，则较短的路径排在前面
		return Integer.compare(parts1.size(), parts2.size());
	}

	public static SharedPreferences getAppPreferences(Context context) {
		// Same file name as the default shared preferences, so these settings match
		// PreferenceManager.getDefaultSharedPreferences.
		String preferencesName = context.getPackageName() + "_preferences";
		return context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);
	}


	private int backgroundColor = 0xFF5C6BC0;


	final int getTagColor() {
		// A generated color tag is used only while flag15 is set. A value of 0 counts as no color
		// and falls back to the default.
		int value = backgroundView.getTag(R.id.GenerateColor) != null && flag15 ? (int) backgroundView.getTag(R.id.GenerateColor) : backgroundColor;
		if (value == 0) {
			value = backgroundColor;
		}
		return value;
	}

	private boolean flag15 = true;
	private boolean flag27 = false;				// 透明なバーにする

	public static Bitmap decodeCoverBitmap(byte[] imageData, String picturePath, int maxWidth,
										   int maxHeight, boolean exactSize) {
		byte[] data = imageData;
		// debug texts are built but not written anywhere
		String debugText = "updateNowPlayingImage 0 " + (picturePath != null);
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// The first pass reads only the dimensions, and no pixels are allocated until
		// inJustDecodeBounds is cleared.
		decodeOptions.inJustDecodeBounds = true;
		Bitmap result = null;
		boolean success;
		boolean isFromExternalSource;
		if (imageData != null) {
			try {
				BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOptions);
				success = true;
			} catch (Exception ex) {
				data = null;
				success = false;
			}
			isFromExternalSource = false;
		} else if (picturePath != null) {
			File file = new File(picturePath);
			if (file.canRead()) {
				try {
					BitmapFactory.decodeFile(picturePath, decodeOptions);
					success = true;
				} catch (Exception ex) {
					success = false;
				}
			} else {
				success = false;
			}
			isFromExternalSource = true;
		} else {
			success = false;
			isFromExternalSource = false;
		}
		debugText = "updateNowPlayingImage 7 " + success + " " + isFromExternalSource + " " + (picturePath != null);
		// Bytes that could not be read fall back to the file path. The retry passes null bytes, so
		// it takes the path branch and cannot recurse again.
		if (!success && !isFromExternalSource && picturePath != null) {
			return decodeCoverBitmap(null, picturePath, maxWidth, maxHeight, exactSize);
		}
		if (success) {
			int originalWidth = decodeOptions.outWidth;
			int originalHeight = decodeOptions.outHeight;
			debugText = "updateNowPlayingImage 3 src " + originalWidth + " " + originalHeight + " " + maxWidth + " " + maxHeight;
			decodeOptions.inJustDecodeBounds = false;
			int sampleSize = 1;
			// Doubles the step until both sampled sides fit. Limits must be zero or more, since a
			// negative limit is never met.
			while (true) {
				if (originalWidth / sampleSize <= maxWidth && originalHeight / sampleSize <= maxHeight) {
					break;
				}
				sampleSize *= 2;
			}
			int sampledWidth = originalWidth / sampleSize;
			int sampledHeight = originalHeight / sampleSize;

			// With sampleSize above 1 each sampled side is at most half the original, so this test
			// always holds and the step drops back one power of two. For example, 1000x1000 with
			// 300x300 limits ends at inSampleSize 2 and decodes near 500x500, and the exactSize
			// scaling below brings it inside the limits.
			if (sampleSize > 1 && (sampledWidth < originalWidth / 4.0f * 3.0f && sampledHeight < originalHeight / 4.0f * 3.0f)) {
				sampleSize /= 2;
			}
			decodeOptions.inSampleSize = sampleSize;
			debugText = "updateNowPlayingImage 3 scale " + sampleSize;
			if (data != null) {
				try {
					result = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
					debugText = "updateNowPlayingImage 3-0 " + (result != null);
				} catch (Exception ex) {
					result = null;
				}
			} else if (picturePath != null) {
				try {
					result = BitmapFactory.decodeFile(picturePath, decodeOptions);
					debugText = "updateNowPlayingImage 3-2 " + (result != null);
				} catch (Exception ex) {
					debugText = "updateNowPlayingImage 3-2- " + (result != null);
				}
			}
			// BitmapFactory returns null for undecodable data rather than throwing, so a bad
			// embedded image usually lands here, not in the catch, and is retried from the path.
			if (result == null && !isFromExternalSource && picturePath != null) {
				return decodeCoverBitmap(null, picturePath, maxWidth, maxHeight, exactSize);
			}
			if (result != null) {
				debugText = "updateNowPlayingImage 4 " + sampledWidth + " " + sampledHeight + " " + result.getWidth() + " " + result.getHeight();
				int width = result.getWidth();
				int height = result.getHeight();
				// Scales by the smaller of the two ratios, so the result fits inside the limits
				// with its aspect kept. For example, 500x400 into 300x300 uses 0.6 and gives
				// 300x240.
				if (exactSize && width > 0 && height > 0 && (width != maxWidth || height != maxHeight)) {
					Matrix matrix = new Matrix();
					float scale = maxWidth / (float) width;
					float scaleY = maxHeight / (float) height;
					if (!(scale <= scaleY)) {
						scale = scaleY;
					}
					matrix.postScale(scale, scale);
					result = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true);
					debugText = "updateNowPlayingImage 5 " + scale + " " + (int) (width * scale) + " " + (int) (scale * height);
				}
			}
		}
		debugText = "updateNowPlayingImage 6 " + (result != null);
		return result;
	}

	public static String ensureTrailingSlash(String path) {
		// An empty path becomes "/".
		return !path.endsWith("/") ? path + "/" : path;
	}

	private boolean hasPendingUpdate = false;
	long lastUpdateTime = -1;
	int listPosition = 0;

	final void scheduleUpdate() {
		cancelPendingUpdate();
		// While updates are suspended no message is queued and the resets below are skipped.
		if (!updatesSuspended) {
			Message.obtain(handler, 256).sendToTarget();
			hasPendingUpdate = true;
			lastUpdateTime = -1L;
			listPosition = 0;
		}
	}

	final void saveState() {
		// Nothing is written before the service is bound, so earlier stored values stay.
		if (playerService == null) {
			return;
		}
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt("CurrentPlaySeekTime", progressSeekBar.getProgress());
		editor.putString("FileListViewCurrentPath", folderBrowser2.getCurrentPath());
		editor.putString("MusicQueueCurrentGroup", musicQueue.getCurrentGroup());
		if (musicQueue.category != null) {
			editor.putLong("MusicQueueCurrentGroupCId", musicQueue.category.getItem().id);
		} else {
			// Removed when there is no category, so an old id is not read back with a new group.
			editor.remove("MusicQueueCurrentGroupCId");
		}
		// The first visible position plus the top offset of its view restores the scroll to the
		// pixel.
		editor.putInt("FileListViewItemTop", listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0);
		editor.putInt("FileListViewPosition", listView.getFirstVisiblePosition());
		editor.putBoolean("IsStartAtMusicQueue", viewMode2 == ViewMode.MUSICQUEUE);
		editor.putString("Tab", viewMode2.toString());
		editor.putBoolean("IsPlayMusicInMusicQueue", playInMusicQueue);
		editor.putInt("MusicQueueViewItemTop", queueListView.getChildAt(0) != null ? queueListView.getChildAt(0).getTop() : 0);
		editor.putInt("MusicQueueViewPosition", queueListView.getFirstVisiblePosition());
		// commit writes synchronously, so the values are stored when this returns.
		editor.commit();
	}

	final void showDownloadDialog() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		Spannable link = new SpannableString(getString(R.string.musicTagEditorLink));
		Spannable link1 = new SpannableString(getString(R.string.musicTagEditorLink1));
		link.setSpan(new URLSpan(getString(R.string.musicTagEditorLink)), 0, link.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		link1.setSpan(new URLSpan(getString(R.string.musicTagEditorLink1)), 0, link1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ssb.append(link).append("\n\n").append(link1); // 添加链接到SpannableStringBuilder

		// 设置padding
	    int horizontalPaddingDp = 16; // dp
		int verticalPaddingDp = 8; // dp
		// Truncated rather than rounded, unlike dpToPx.
		int horizontalPaddingPx = (int) (getResources().getDisplayMetrics().density * horizontalPaddingDp);
		int verticalPaddingPx = (int) (getResources().getDisplayMetrics().density * verticalPaddingDp);
		// 创建TextView
		TextView textView = new TextView(this);
		textView.setTextSize(16);
		// 设置padding
		textView.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx);
		textView.setMovementMethod(new LinkMovementMethod()); // 设置可以点击
		textView.setText(ssb);

		// 创建ScrollView来容纳TextView
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);

		android.support.v7.app.s alert = new android.support.v7.app.s(this);
		alert.b("URL скачать");
		alert.b(scrollView);
		alert.c(android.R.string.cancel, new SettingsCancelListener(this));
		alert.c();
	}

	private boolean dividersHidden = true;

	final void updateDividers() {
		int dividerColor = ContextCompat.getColor(this, R.color.divider);
		int dividerHeightDp = 1;
		// 保存当前列表滚动位置
		int index = listView.getFirstVisiblePosition();
		int top = listView.getChildAt(0) != null ?  listView.getChildAt(0).getTop() : 0;
		View colorView = albumImage2;
		if ((listView.getDivider() == null) != dividersHidden) {
			ColorDrawable colorDrawable = new ColorDrawable(dividerColor);
			listView.setDivider(dividersHidden ? null : colorDrawable);
			queueListView.setDivider(dividersHidden ? null : colorDrawable);
			listView.setDividerHeight(toPixels(dividerHeightDp));
			queueListView.setDividerHeight(toPixels(dividerHeightDp));
			colorView.setTag(Integer.valueOf(dividerColor));
		}
		if (listView.getFirstVisiblePosition() != index)
			listView.setSelectionFromTop(index, top);
	}

	public static void postAction(Context context, View v) {
		v.post(new ShowSoftInputRunnable(context, v));
	}

	LinkedHashMap<String, StorageVolumeInfo> storageVolumes;

	private String buildDocumentUri(File file, List<String> folders) {
		// 用UUID的方式查找根目录
		String uuid = "";
		String path = "";
		String absPath;
		try {
			// The canonical path resolves links so the prefix match against volume roots works.
			// The first matching volume in map order wins, and one with no info leaves the uuid
			// empty and the result "".
			absPath = file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
			absPath = "";
		}
		if (!absPath.isEmpty()) {
			for (Map.Entry<String, StorageVolumeInfo> volume : storageVolumes.entrySet()) {
				if (absPath.startsWith(volume.getKey())) {
					StorageVolumeInfo value = volume.getValue();
					if (value != null) {
						uuid = value.fsUuid;
						path = absPath.substring(volume.getKey().length());
						if (!path.isEmpty() && path.charAt(0) == '/')
							path = path.substring(1);
					}
					break;
				}
			}
		}
		if (folders != null) {
			// An empty relative path still adds one empty entry, since splitting "" yields one
			// element.
			for (String dir : path.split("\\/")) {
				folders.add(dir);
			}
			// When folders is given, the tree URI names only the volume root and the list carries
			// the rest. Otherwise the relative path is part of the document id.
			return !uuid.isEmpty() ? "content://com.android.externalstorage.documents/tree/" + Uri.encode(uuid + ":") : "";
		} else {
			return !uuid.isEmpty() ? "content://com.android.externalstorage.documents/tree/" + Uri.encode(uuid + ":" + path) : "";
		}
	}

	private void updateMenuIcons(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_playmode);
		if (item != null) {
			// playModeIndex must stay within 0..3 to index playModeIcons.
			item.setIcon(playModeIcons[playModeIndex]);
		}
		MenuItem item1 = menu.findItem(R.id.menu_playstate);
		if (item1 != null) {
			item1.setIcon(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
		}
	}

	private void showTime(TextView view, int seconds) {
		// 3725 seconds shows as 01:02:05. Under an hour only minutes and seconds are shown, so 125
		// shows as 02:05.
		int sec = seconds % 60;
		int min = seconds % 3600 / 60;
		int hour = seconds / 3600;
		view.setText(hour == 0 ? String.format("%02d:%02d", min, sec)
				: String.format("%02d:%02d:%02d", hour, min, sec));
	}

	private void playMusicList(ArrayList list, MusicInfo info, boolean playNow, boolean fromQueue) {
		playMusicList(list, info, playNow, fromQueue, false);
	}

}
