/*
 * Robolectric tests for the appearance settings: colour pickers reached from the settings screen,
 * the list of default colours, and the background image behind lyrics with its alpha. Each test
 * starts the app with one song through openSettings and works the settings rows and dialogs as
 * touches would. It then goes back to the main activity and checks the colours or preferences that
 * ended up there. The phone field is kept so the @After step can stop playback on the service.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Issue 13: colours, the colour picker, the background image and its alpha. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Phone phone;

	@After
	public void stopPlayback() throws Exception {
		if (phone != null) {
			phone.activity().playerService.stop();
		}
	}

	/** Starts the app with one song and opens the settings screen from the main screen's menu. */
	private Preferences openSettings() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "First Song.wav", 1, "First Song", "Someone");
		phone = Phone.start(music);
		phone.activity().handleMenuItem(new RoboMenuItem(R.id.menu_setting));
		return phone.open(Preferences.class);
	}

	/** Taps the settings row with the given key, as a finger on the list does. */
	static void tap(Preferences settings, String key) {
		// The settings activity hosts a PreferenceFragment in android.R.id.content, so the rows
		// are read from its root adapter, whose items are the Preference objects in list order.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		PreferenceScreen root = fragment.getPreferenceScreen();
		ListAdapter rows = root.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				// onItemClick with the row's index runs the preference's click handling as a tap
				// on that row would, including any dialog or activity it opens.
				root.onItemClick(fragment.getListView(), null, i, i);
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	private AlertDialog dialog() {
		// The phone runs briefly first, so the dialog opened by the last action exists before
		// ShadowDialog hands back the latest one.
		phone.run(50);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		phone.run(50);
	}

	/** Clears the field and types the text key by key, through the field's own filters. */
	private void type(EditText field, String text) {
		// Appending one character at a time makes every input filter on the field see single keys,
		// as typing does; setText would pass the whole string in one go.
		field.getText().clear();
		for (char key : text.toCharArray()) {
			field.getText().append(key);
		}
		phone.run(50);
	}

	@Test
	public void listBackgroundColourTypedInSettingsColoursTheMainLists() throws Exception {
		Preferences settings = openSettings();
		tap(settings, "ListViewBackgroundColorScreen");
		AlertDialog picker = dialog();
		type((EditText) picker.findViewById(R.id.etManual), "112233");
		press(picker, DialogInterface.BUTTON_POSITIVE);
		phone.back();

		MainActivityV2 main = phone.activity();
		// The six typed digits gain a full alpha byte, so the list background is 0xff112233.
		assertEquals(0xff112233, ((ColorDrawable) main.listView.getBackground()).getColor());
	}

	@Test
	public void hexFieldTakesOnlyHexDigitsAndMovesThePicker() throws Exception {
		Preferences settings = openSettings();
		tap(settings, "ListViewFontColorScreen");
		AlertDialog picker = dialog();
		EditText hex = (EditText) picker.findViewById(R.id.etManual);
		type(hex, "z8o0#12g34");

		// Only hex digits get through the field's filter: z, o, # and g are dropped from
		// z8o0#12g34, leaving 801234.
		assertEquals("801234", hex.getText().toString());
		// The six digits are read as the top three bytes, so 801234 gives 0x80123400, with alpha
		// 0x80 and the low byte zero.
		assertEquals(0x80123400, ((ColorPickerView) picker.findViewById(R.id.color_picker_view)).getColor());
		press(picker, DialogInterface.BUTTON_POSITIVE);
		phone.back();
		MainActivityV2 main = phone.activity();
		View row = main.listView.getAdapter().getView(1, null, main.listView);
		assertEquals(0x80123400, ((TextView) row.findViewById(R.id.lvfilelist_item1_text1)).getCurrentTextColor());
	}

	@Test
	public void touchOnThePickerWritesItsColourIntoTheHexField() throws Exception {
		Preferences settings = openSettings();
		tap(settings, "ListViewIconColorScreen");
		AlertDialog picker = dialog();
		ColorPickerView view = (ColorPickerView) picker.findViewById(R.id.color_picker_view);
		EditText hex = (EditText) picker.findViewById(R.id.etManual);
		String before = hex.getText().toString();
		// bottom left corner of the square: value 0, so black at the current alpha
		float x = view.getWidth() * 0.05f;
		float y = view.getWidth() - view.getWidth() * 0.25f;
		// A down and an up at the same point, ten milliseconds apart, make one tap with no drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		phone.run(50);

		assertTrue(before, !before.equals(hex.getText().toString()));
		// The field shows all eight hex digits, alpha first, in lowercase and zero-padded, as %08x
		// prints the picker's colour.
		assertEquals(String.format("%08x", view.getColor()), hex.getText().toString());
		press(picker, DialogInterface.BUTTON_POSITIVE);
		phone.back();
		MainActivityV2 main = phone.activity();
		View row = main.listView.getAdapter().getView(1, null, main.listView);
		// The icon colour reaches a row's image as a PorterDuffColorFilter carrying exactly the
		// picker's colour.
		assertEquals(view.getColor(), ((PorterDuffColorFilter) ((ImageView) row.findViewById(R.id.lvfilelist_item1_image1)).getColorFilter()).getColor());
	}

	@Test
	public void defaultColourFromItsListIsSavedWithItsAlphaShownAndOfferedAgain() throws Exception {
		Preferences settings = openSettings();
		tap(settings, "DefaultColorScreen");
		AlertDialog picker = dialog();
		picker.findViewById(R.id.ibManual).performClick();
		AlertDialog list = dialog();
		// ibManual opened a second dialog listing colours; item 1 is picked, and the assertion
		// below shows it ends in 26a69a.
		list.getListView().performItemClick(null, 1, 1);
		phone.run(50);
		EditText hex = (EditText) picker.findViewById(R.id.etManual);
		String chosen = hex.getText().toString();
		assertTrue(chosen, chosen.endsWith("26a69a"));
		// Replacing the first two hex digits sets the alpha to 0x80 and keeps the colour.
		type(hex, "80" + chosen.substring(2));
		press(picker, DialogInterface.BUTTON_POSITIVE);

		// The colour is stored opaque under DefaultColor and the alpha separately under
		// DefaultMarkAlpha; reopening the picker joins them back into 8026a69a.
		assertEquals("ff26a69a", phone.activity().getPrefs().getString("DefaultColor", null));
		assertEquals(0x80, phone.activity().getPrefs().getInt("DefaultMarkAlpha", -1));
		tap(settings, "DefaultColorScreen");
		AlertDialog again = dialog();
		assertEquals("8026a69a", ((EditText) again.findViewById(R.id.etManual)).getText().toString());
		press(again, DialogInterface.BUTTON_NEGATIVE);
		phone.back();
		// The expected tab colour is built with the app's own helpers: the opaque HSV form of the
		// colour blended with 0x80000000, so the test does not hard-code their rounding.
		int shown = MainActivityV2.blendColors(MainActivityV2.toOpaqueHsvColor(0xff26a69a), 0x80000000);
		assertEquals(shown, ((ColorDrawable) phone.activity().findViewById(R.id.actionTab).getBackground()).getColor());
	}

	@Test
	public void backgroundImageFromSettingsShowsBehindTheLyricsAtTheAlphaChosen() throws Exception {
		Preferences settings = openSettings();
		File album = new File(tmp.getRoot(), "music/Album");
		Music.wav(album, "Long Song.wav", 60, "Long Song", "Someone");
		// Timed lyrics put lyrics content on the page, so the image can be checked behind it.
		Files.write(new File(album, "Long Song.lrc").toPath(), "[00:00.00]One\n[00:30.00]Two\n".getBytes());
		File png = new File(tmp.getRoot(), "back.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		tap(settings, "CustomImage");
		// the gallery answers the pick with the chosen file
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// receiveResult delivers the gallery's answer to the settings activity, carrying a file
		// Uri that points to the PNG.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		phone.back();
		MainActivityV2 main = phone.activity();
		Phone.tap(main.listView, "music");
		phone.run(200);
		Phone.tap(main.listView, "Album");
		phone.run(300);
		Phone.tap(main.listView, "Long Song");
		phone.run(500);
		assertEquals(View.VISIBLE, main.albumArtView.getVisibility());
		assertTrue(main.albumArtView.getImageScaledHeight() > 0);
		assertEquals(View.VISIBLE, main.contentView.getVisibility());
		assertEquals(0.7f, main.albumArtView.getAlpha1(), 0.001f);

		main.handleMenuItem(new RoboMenuItem(R.id.menu_picturealpha));
		android.support.v7.app.AlertDialog alpha = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) alpha.findViewById(R.id.sbAlpha)).setProgress(40);
		assertEquals("40%", ((TextView) alpha.findViewById(R.id.tvAlpha)).getText().toString());
		alpha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(50);

		assertEquals(0.4f, main.albumArtView.getAlpha1(), 0.001f);
		assertEquals(0.4f, main.getPrefs().getFloat("LyricPictureAlpha", 0), 0.001f);
	}

	@Test
	public void backgroundImagePickedInTheDownloadsOfANewerSystemIsTakenByItsPath() throws Exception {
		Preferences settings = openSettings();
		File png = new File(tmp.getRoot(), "back.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// the phone's downloads provider names a file by "raw:" and its path
		String downloads = "com.android.providers.downloads.documents";
		android.content.pm.ResolveInfo provider = new android.content.pm.ResolveInfo();
		provider.providerInfo = new android.content.pm.ProviderInfo();
		provider.providerInfo.authority = downloads;
		// Registering a provider for the DocumentsContract interface under the downloads authority
		// lets the picked document Uri resolve to that provider.
		shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), provider);
		tap(settings, "CustomImage");
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		// The document id is raw: followed by the absolute path, and the assertion checks that the
		// bare path is what gets stored as CustomImage.
		Uri picked = android.provider.DocumentsContract.buildDocumentUri(downloads, "raw:" + png.getPath());
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertEquals(png.getPath(), phone.activity().getPrefs().getString("CustomImage", null));
		phone.back();
	}
}
