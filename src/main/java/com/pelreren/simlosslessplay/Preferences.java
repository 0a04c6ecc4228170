/*
 * Hosts the app's settings screen: onCreate installs a SettingsFragment as the content, and the
 * static setupPreferences loads R.xml.preferences into either that fragment or the activity
 * itself. It then attaches summaries and click or change listeners. Every lookup goes through
 * findPreferenceInFragment, so the same setup code serves both hosts. onActivityResult turns a
 * picked image Uri into a file path, shows it and stores it under "CustomImage" in the
 * package-named preferences file that setupPreferences also reads. Other static helpers build a
 * digits-only number field, show the donation dialog, check whether a package is installed and map
 * list values to labels.
 */
package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class Preferences extends PreferenceActivity {
	private SettingsFragment settingsFragment;
	
	/**
	 * The field starts with value as text, fully selected so typing replaces it; darkTheme picks
	 * the appcompat widget over the platform one.
	 */
	public static EditText createNumberEditText(Context context, int value, boolean darkTheme) {
		EditText editText = darkTheme ?
			new android.support.v7.widget.AppCompatEditText(context, null) : new EditText(context);
		editText.setText(Integer.valueOf(value).toString());
		editText.selectAll();
		// With sign and decimal both false, only the digits 0 to 9 can be typed, so "-5" or "2.5"
		// cannot be entered.
		editText.setKeyListener(new DigitsKeyListener(false, false));
		editText.addTextChangedListener(new LengthLimitTextWatcher(editText));
		return editText;
	}
	
	/**
	 * Sets the summary to the label of the current value and installs
	 * ListPreferenceSummaryListener to react to changes; the summary is null when the value
	 * matches no entry.
	 */
	private static void setupListPreference(Preferences thiz, SettingsFragment fragment, String key) {
		ListPreference preference = (ListPreference)findPreferenceInFragment(thiz, fragment, key);
	    if (key.equals("CueDefaultLocalEncoding")) {
	    	// The encoding is seeded only when nothing is stored, and before the summary is
	    	// computed, so a user's choice is kept and a fresh install still gets a label.
	    	if (preference.getValue() == null) {
		    	preference.setValue(CueEncoding.detectDefault().toString());
	    	}
	    }
	    preference.setSummary(findEntryLabel(preference, preference.getValue()));
	    preference.setOnPreferenceChangeListener(new ListPreferenceSummaryListener(preference));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick that carries a data Uri is handled; a cancelled pick leaves the
		// stored path as it was.
		if (resultCode == android.app.Activity.RESULT_OK) {
			if (data != null &&
				data.getData() != null) {
				Uri file = data.getData();
    		 	String path = null;
      		 	final String scheme = file.getScheme();
      		 	Uri contentUri = null;
      		 	boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

      		 	// Document Uris exist only from API 19, so they are resolved by provider authority
      		 	// there; every other Uri is resolved by its scheme below.
      		 	if (isKitKat && DocumentsContract.isDocumentUri(this, file)) {
        	        // ExternalStorageProvider
	                   if ("com.android.externalstorage.documents".equals(file.getAuthority())) {
	                       final String docId = DocumentsContract.getDocumentId(file);
	                       // The document id has the form "volume:relative path", so
	                       // "primary:Pictures/a.jpg" becomes the external storage directory plus
	                       // "/Pictures/a.jpg"; any other volume leaves path null.
	                       final String[] split = docId.split(":");
	
	                       if ("primary".equalsIgnoreCase(split[0])) {
	                           path = android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
	                       }
	
	                   // DownloadsProvider
	                   } else if ("com.android.providers.downloads.documents".equals(file.getAuthority())) {
	                       final String id = DocumentsContract.getDocumentId(file);
	                       // Newer systems give "raw:" and the file's path, or ids such as "msf:42"
	                       // that leave path null; only a numeric id is looked up in the downloads.
	                       if (id.startsWith("raw:")) {
	                           path = id.substring(4);
	                       } else if (TextUtils.isDigitsOnly(id)) {
	                           contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
	                           path = Preferences.getDataColumn(this, contentUri, null, null);
	                       }
	
	                       // MediaProvider
					} else if ("com.android.providers.media.documents".equals(file.getAuthority())) {
	                       final String docId = DocumentsContract.getDocumentId(file);
	                       // Media ids have the form "type:rowId", so "image:17" selects the
	                       // images table with _id = 17; a type other than image, video or audio
	                       // leaves contentUri null.
	                       final String[] split = docId.split(":");
	                       final String type = split[0];
	
	                       if ("image".equals(type)) {
	                           contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	                       } else if ("video".equals(type)) {
	                           contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	                       } else if ("audio".equals(type)) {
	                           contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	                       }
	
	                       final String selection = "_id=?";
	                       final String[] selectionArgs = new String[] {
	                               split[1]
	                       };
	                       path = Preferences.getDataColumn(this, contentUri, selection, selectionArgs);
	                   }
      		 	} else {
	            // For a content Uri the _data column is queried, except for the photos authority,
	            // where the last path segment is taken as the path; a file Uri gives its path
	            // directly; any other scheme leaves path null.
	            if ("content".equalsIgnoreCase(scheme)) {
	            	if ("com.google.android.apps.photos.content".equals(file.getAuthority())) {
	                    path = file.getLastPathSegment();
	                } else { 
	                	path = Preferences.getDataColumn(this, file, null, null);
	                };
	            }
	            else if ("file".equalsIgnoreCase(scheme)) {
	                path = file.getPath();
	            }
      		 	}
				Preference image = (PreferenceScreen)findPreferenceInFragment(this, settingsFragment, "CustomImage");

				String ss = "onActivityResult " + path;

			    image.setSummary(path);
			    // This is the same file setupPreferences reads, so the next setup shows this path
			    // as the summary; commit writes it before returning.
			    SharedPreferences settingPreferences = getSharedPreferences(getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPreferences.edit();
				editor.putString("CustomImage", path);
				editor.commit();
			};
		} 
	}
	
	@SuppressLint("NewApi")
	private static Preference findPreferenceInFragment(Preferences thiz, SettingsFragment fragment, String key) {
		if (fragment != null) {
			return fragment.findPreference(key);
		} else {
			return thiz.findPreference(key);
		}
	}
	
	/**
	 * Queries only the _data column and returns the first row's value, or null when the cursor is
	 * null or empty; the cursor is closed in finally even when getColumnIndexOrThrow throws.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
					String[] selectionArgs) {

	   Cursor cursor = null;
	   final String column = "_data";
	   final String[] projection = {
	           column
	   };
	
	   try {
	       cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
	               null);
	       if (cursor != null && cursor.moveToFirst()) {
	           final int index = cursor.getColumnIndexOrThrow(column);
	           return cursor.getString(index);
	       }
	   } finally {
	       if (cursor != null)
	           cursor.close();
	   }
	   return null;
	}
	
	@SuppressLint("NewApi")
	static void setupPreferences(Preferences thiz, SettingsFragment fragment) {
		if (fragment != null) {
			fragment.addPreferencesFromResource(R.xml.preferences);
		} else {
			thiz.addPreferencesFromResource(R.xml.preferences);
		}

        thiz.getResources();
	    
	    SharedPreferences settingPreferences = thiz.getSharedPreferences(thiz.getApplication().getPackageName() + "_preferences", Context.MODE_PRIVATE);
	    
	    setupListPreference(thiz, fragment, "PlayMode");
	    setupListPreference(thiz, fragment, "CueDefaultLocalEncoding");
	    setupListPreference(thiz, fragment, "Scrobbler");
	    
	    ListPreference lpPlayStopTimes = (ListPreference)findPreferenceInFragment(thiz, fragment, "CloseScreenPlayStringTimes");
	    // The stored minutes default to 0; the summary is the list entry whose value equals the
	    // number as text, for example 30 matches the value "30", and if no value matches, the
	    // number followed by a unit suffix is shown.
	    final int times =  settingPreferences.getInt("CloseScreenPlayTimes", 0);
	    Map<String, Object> map = new HashMap<String, Object>();
	    // The map carries the current value to CloseScreenTimesListener together with the
	    // preferences and the list.
	    map.put("CloseScreenPlayTimes", times);
	    lpPlayStopTimes.setSummary(findEntryLabel(lpPlayStopTimes, times + "") != null ? findEntryLabel(lpPlayStopTimes, times + "") : times + "\u043c\u0438\u043d\u0443\u0442");
	    lpPlayStopTimes.setOnPreferenceChangeListener(new CloseScreenTimesListener(thiz, map, settingPreferences, lpPlayStopTimes));
	    
	    PreferenceScreen screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "DefaultColorScreen");
	    screen.setOnPreferenceClickListener(new ColorPickPreferenceListener(settingPreferences, thiz));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "ListViewBackgroundColorScreen");
	    screen.setOnPreferenceClickListener(new BackgroundColorPickClickListener(thiz, settingPreferences));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "ListViewFontColorScreen");
	    screen.setOnPreferenceClickListener(new ColorPickClickListener(thiz, settingPreferences));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "ListViewIconColorScreen");
	    screen.setOnPreferenceClickListener(new ColorPickerClickListener(thiz, settingPreferences));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "Version");
	    // The version summary joins the version name with the decoder's target ABI and the version
	    // spec string in parentheses.
	    screen.setSummary(String.format("%s (%s%s)", 
	    		thiz.getString(R.string.version_name), AudioDecoder.getTargetArchAbi(), thiz.getString(R.string.version_spec)));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "SendEmail");
	    screen.setOnPreferenceClickListener(new SendMailClickListener(screen, thiz));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "CustomImage");
	    // The summary is the stored image path, or the default string while none is stored.
	    screen.setSummary(settingPreferences.getString("CustomImage", 
	    		thiz.getString(R.string.strSettingsCustomImageDefaultValue)));
	    screen.setOnPreferenceClickListener(new PickImageClickListener(thiz));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "AboutContent");
	    screen.setOnPreferenceClickListener(new AboutPreferenceClickListener(thiz));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "Donate");
	    screen.setOnPreferenceClickListener(new DonatePreferenceListener(thiz));
	    
	    screen = (PreferenceScreen)findPreferenceInFragment(thiz, fragment, "UpgradeLink");
	    screen.setOnPreferenceClickListener(new AboutLinkClickListener(thiz));
	    
	    CheckBoxPreference checkboxMediaEventReceiver = (CheckBoxPreference)findPreferenceInFragment(thiz, fragment, "MediaButtonEventReceiveMode");
	    CheckBoxPreference checkboxCustomLockScreen = (CheckBoxPreference)findPreferenceInFragment(thiz, fragment, "CustomLockScreen");
	    // From JELLY_BEAN on, the lock-screen checkbox is enabled only while media-button mode is
	    // checked, and CheckBoxEnableListener keeps the two in step; on older systems it is always
	    // disabled.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	checkboxCustomLockScreen.setEnabled(checkboxMediaEventReceiver.isChecked());
	    	checkboxMediaEventReceiver.setOnPreferenceChangeListener(new CheckBoxEnableListener(checkboxCustomLockScreen));
	    } else {
	    	checkboxCustomLockScreen.setEnabled(false);
	    	checkboxCustomLockScreen.setDefaultValue(false);
		};
	}
	
    /**
     * Returns true when the package manager returns info for the name; a NameNotFoundException is
     * printed and gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
    	final PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
              return false;
        }
        if (info == null)
          return false;
        return true;
    }
	
	static CharSequence 
	findEntryLabel(ListPreference listPreference, CharSequence value) {
		CharSequence[] entries = listPreference.getEntries();
		CharSequence[] values = listPreference.getEntryValues();
		CharSequence label = null;
		for (int index = 0; index < values.length; index++) {
			if (values[index].equals(value)) {
				label = entries[index];
				break;
			};
		}
		return label;
	}
	
	/**
	 * Inflates the donation layout and shows it with the appcompat builder for darkTheme,
	 * otherwise with the platform builder; either dialog has a single cancel button.
	 */
	public static void showDonateDialog(Context context, int title, boolean darkTheme) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View donateDialogView = inflater.inflate(R.layout.dialog_donate, null);
		
		View alipayView = donateDialogView.findViewById(R.id.llAlipay);
		View weChatView = donateDialogView.findViewById(R.id.llWechat);
		Dialog dialog;
		
		if (darkTheme) {
			android.support.v7.app.AlertDialog.Builder donateDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
			donateDialogBuilder.setTitle(title);
			donateDialogBuilder.setView(donateDialogView);
			donateDialogBuilder.setPositiveButton(android.R.string.cancel, new SimpleCancelListener());
			dialog = donateDialogBuilder.show();
		} else {
			dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(donateDialogView)
				.setPositiveButton(android.R.string.cancel, new PlainCancelListener())
				.show();
		};
		
		// The listeners are attached after show() because each one is built with the shown dialog.
		alipayView.setOnClickListener(new AlipayClickListener(dialog, context));
		weChatView.setOnClickListener(new SaveWeChatQrListener(dialog, context));
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    final int sdkVersion =  Build.VERSION.SDK_INT;
	    // The reference is kept so onActivityResult can find "CustomImage" inside the fragment.
	    settingsFragment = new SettingsFragment();
	    getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
	}
	
	@Override
	protected void onStart() {
		// Reports this activity as visible to SimPlayApp, which forwards it to the player service.
		SimPlayApp.markActivityStarted(Preferences.class);
		super.onStart();
	}

	@Override
	protected void onStop() {
		SimPlayApp.markActivityStopped(Preferences.class);
		super.onStop();
	}
}
