/*
 * Robolectric tests that drive the app through Phone the way a user would. Each test calls start,
 * which writes one-second WAV songs into a new music/Album folder and boots the phone on it. The
 * test then works the main screen, the settings activity and their dialogs. start stores the Phone
 * in the phone field, which every helper and the teardown read, so start must come first in every
 * test. Each dialog step first lets the phone run 50 ms so the dialog it waits for is shown. The
 * sleep-timer tests move the system clock forward instead of waiting real minutes.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Issue 14: the settings screen, restore defaults, the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * A new folder for each test. start always asks it for a folder named music, so calling start
	 * twice in one test would fail, because TemporaryFolder refuses a name that already exists.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Phone phone;

	/**
	 * Stops the service after each test so that playback from one test does not carry on into the
	 * next. phone is still null when a test failed before start returned.
	 */
	@After
	public void stopPlayback() throws Exception {
		if (phone != null) {
			phone.activity().playerService.stop();
		}
	}

	/**
	 * The third argument is the song's length in seconds, judging by the durations StartTest reads
	 * back for it. For example, start(2) writes Album/Song 1.wav and Album/Song 2.wav with the
	 * titles Song 1 and Song 2, then returns the launched main activity.
	 */
	private MainActivityV2 start(int songs) throws Exception {
		File music = tmp.newFolder("music");
		for (int i = 1; i <= songs; i++) {
			Music.wav(new File(music, "Album"), "Song " + i + ".wav", 1, "Song " + i, "Someone");
		}
		phone = Phone.start(music);
		return phone.activity();
	}

	/**
	 * The menu item only makes the main activity ask for the settings screen. Phone.open then
	 * builds that screen from the request and pauses and stops the main activity, so phone.back
	 * later returns to it.
	 */
	private Preferences openSettings() {
		phone.activity().handleMenuItem(new RoboMenuItem(R.id.menu_setting));
		return phone.open(Preferences.class);
	}

	/**
	 * The cast is unchecked: T comes from the variable the result is assigned to, so a key that
	 * names another preference type fails there with ClassCastException, and an unknown key gives
	 * null. This assumes the Preferences activity keeps its PreferenceFragment in
	 * android.R.id.content.
	 */
	private static <T> T setting(Preferences settings, String key) {
		return (T) ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
	}

	/**
	 * Returns the dialog shown last, which is still an older one if nothing new appeared during
	 * those 50 ms.
	 */
	private Dialog dialog() {
		phone.run(50);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the row of the list dialog in front, then lets the dialog act on it. */
	private void choose(int row) {
		Dialog dialog = dialog();
		// The dialogs here come from either the platform AlertDialog or the support-library one,
		// which share no list accessor. Any other dialog class throws ClassCastException.
		ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
				: ((android.support.v7.app.AlertDialog) dialog).getListView();
		// row serves as the child index, the position and the id at once. That holds only while
		// the list shows its first row at the top; a row that is not laid out gives a null view.
		list.performItemClick(list.getChildAt(row), row, row);
		phone.run(50);
	}

	/**
	 * Searches the view tree depth-first and returns the first EditText it meets, or null when
	 * there is none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * button is one of the DialogInterface.BUTTON_ constants. A dialog without that button gives
	 * null, and the click then throws NullPointerException.
	 */
	private void press(Dialog dialog, int button) {
		(dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(button)
				: ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
		phone.run(50);
	}

	/**
	 * Both results are checked only after back has returned to the main activity. Row 1 of the
	 * play-mode list must give PlayMode.Loop.
	 */
	@Test
	public void changesMadeInSettingsReachTheMainScreenAndTheService() throws Exception {
		MainActivityV2 main = start(1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.viewpagerheader_title).getVisibility());
		Preferences settings = openSettings();
		AppearanceTest.tap(settings, "IsHiddenTabtitleBar");
		AppearanceTest.tap(settings, "PlayMode");
		choose(1);
		phone.back();

		assertEquals(View.GONE, main.findViewById(R.id.viewpagerheader_title).getVisibility());
		assertEquals(PlayMode.Loop, phone.service.get().playMode);
	}

	/**
	 * The summary follows the stored value: row 3 stores the string Shuffle, and the summary
	 * switches to that entry's label.
	 */
	@Test
	public void listSettingShowsTheLabelOfItsValue() throws Exception {
		start(1);
		Preferences settings = openSettings();
		ListPreference playMode = setting(settings, "PlayMode");
		assertEquals("Нормальный", playMode.getSummary().toString());
		AppearanceTest.tap(settings, "PlayMode");
		choose(3);

		assertEquals("Случайный", playMode.getSummary().toString());
		assertEquals("Shuffle", phone.activity().getPrefs().getString("PlayMode", null));
	}

	@Test
	public void otherSleepTimeAsksForMinutesAndShowsThem() throws Exception {
		start(1);
		Preferences settings = openSettings();
		ListPreference sleep = setting(settings, "CloseScreenPlayStringTimes");
		AppearanceTest.tap(settings, "CloseScreenPlayStringTimes");
		// The last entry of the sleep list opens a prompt for minutes, so its index is
		// entryValues.length - 1.
		choose(sleep.getEntryValues().length - 1);
		Dialog prompt = dialog();
		EditText minutes = editText(prompt.getWindow().getDecorView());
		minutes.getText().clear();
		minutes.getText().append("25");
		// dialog() still returns the minutes prompt here. Typing 25 gives the summary 25минут,
		// with number and unit unspaced, and stores 25 in the int preference CloseScreenPlayTimes,
		// whose key differs from the list preference's key.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals("25минут", sleep.getSummary().toString());
		assertEquals(25, phone.activity().getPrefs().getInt("CloseScreenPlayTimes", 0));
	}

	@Test
	public void anEmptyOtherSleepTimeKeepsTheSleepTimeInTheSleepDialogAndInSettings() throws Exception {
		MainActivityV2 main = start(1);
		// -1 is the default so that a preference missing both before and after still compares
		// equal.
		int minutes = main.getPrefs().getInt("CloseScreenPlayTimes", -1);
		main.findViewById(R.id.ivSleepCat).performClick();
		Dialog sleepDialog = dialog();
		TextView shown = (TextView) sleepDialog.findViewById(R.id.tvCloseScreenPlayTimes);
		String before = shown.getText().toString();
		sleepDialog.findViewById(R.id.llCloseScreenPlayTimes).performClick();
		// Row 7 of the sleep dialog's list opens the minutes prompt, as the EditText in the next
		// dialog shows. Clearing the field leaves an empty answer.
		choose(7);
		editText(dialog().getWindow().getDecorView()).getText().clear();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(before, shown.getText().toString());
		// The negative button closes the sleep dialog so that the settings screen can then be
		// opened from the main activity.
		press(sleepDialog, DialogInterface.BUTTON_NEGATIVE);

		Preferences settings = openSettings();
		ListPreference sleep = setting(settings, "CloseScreenPlayStringTimes");
		// String.valueOf lets a null summary compare as the text null instead of throwing.
		String summary = String.valueOf(sleep.getSummary());
		AppearanceTest.tap(settings, "CloseScreenPlayStringTimes");
		choose(sleep.getEntryValues().length - 1);
		editText(dialog().getWindow().getDecorView()).getText().clear();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(summary, String.valueOf(sleep.getSummary()));
		assertEquals(minutes, main.getPrefs().getInt("CloseScreenPlayTimes", -1));
		phone.back();
	}

	/**
	 * The version summary is built from the version name, the native ABI that AudioDecoder reports
	 * and the build number. The mail intent is read from the settings activity's shadow because
	 * that activity started it. Without Alipay installed, the donate choice closes its dialog and
	 * shows a toast.
	 */
	@Test
	public void aboutVersionMailLinksAndDonate() throws Exception {
		start(1);
		Preferences settings = openSettings();
		assertEquals("1.0 (" + AudioDecoder.getTargetArchAbi() + ", сборка 1)",
				((android.preference.Preference) setting(settings, "Version")).getSummary().toString());

		AppearanceTest.tap(settings, "SendEmail");
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:user@example.com", mail.getDataString());

		AppearanceTest.tap(settings, "UpgradeLink");
		assertEquals(settings.getString(R.string.strSettingsUpgradeLink), shadowOf((android.app.AlertDialog) dialog()).getTitle().toString());
		AppearanceTest.tap(settings, "AboutContent");
		assertEquals(settings.getString(R.string.strSettingsAbout) + settings.getString(R.string.app_name),
				shadowOf((android.app.AlertDialog) dialog()).getTitle().toString());

		AppearanceTest.tap(settings, "Donate");
		Dialog donate = dialog();
		donate.findViewById(R.id.llAlipay).performClick();
		phone.run(50);
		assertFalse(donate.isShowing());
		assertEquals("Сначала установите Alipay", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreDefaultsLeavesOnlyTheRootAndTheStorageInSavedFolders() throws Exception {
		MainActivityV2 main = start(1);
		// Adds the Album folder to the saved-folder list before the folders dialog opens, so the
		// dialog lists it before the reset.
		SaveFolderDb saved = new SaveFolderDb(main, true, true);
		saved.add(new File(tmp.getRoot(), "music/Album").getPath());
		saved.endSession(false);
		main.handleMenuItem(new RoboMenuItem(R.id.menu_foldersave));
		android.support.v7.app.AlertDialog folders = (android.support.v7.app.AlertDialog) dialog();
		ListView list = (ListView) folders.findViewById(R.id.list);
		assertTrue(Phone.rows(list).toString(), Phone.rows(list).contains("Album"));
		// The neutral button asks to restore defaults, and the positive button of the next dialog
		// confirms it. The same ListView is read again afterwards, so its rows show the list after
		// the reset.
		press(folders, DialogInterface.BUTTON_NEUTRAL);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		List<String> rows = Phone.rows(list);
		assertFalse(rows.toString(), rows.contains("Album"));
		// music is the name of the mounted storage folder, which Phone also gives the volume as
		// its label.
		assertTrue(rows.toString(), rows.contains(main.getString(R.string.ROOTFOLDER)) && rows.contains("music"));
	}

	/** Plays the album in a loop with the screen off, so a song ends every second. */
	private void playInALoopWithTheScreenOff(MainActivityV2 main) {
		// The runs after each tap give the folder lists time to load before the next row is
		// searched for.
		Phone.tap(main.listView, "music");
		phone.run(200);
		Phone.tap(main.listView, "Album");
		phone.run(300);
		main.handleMenuItem(new RoboMenuItem(R.id.menu_playmode));
		Phone.tap(main.listView, "Song 1");
		phone.screen(false);
		// a song ends with the screen off: the timer starts counting
		phone.run(1500);
	}

	@Test
	public void sleepCatTimerEndsPlaybackAtTheFirstSongEndAfterItsMinutesWithTheScreenOff() throws Exception {
		MainActivityV2 main = start(2);
		main.findViewById(R.id.ivSleepCat).performClick();
		Dialog sleepDialog = dialog();
		sleepDialog.findViewById(R.id.llCloseScreenPlayTimes).performClick();
		// Row 1 of the sleep list is 15 minutes, as the label check below confirms.
		choose(1);
		assertEquals("15минут", ((TextView) sleepDialog.findViewById(R.id.tvCloseScreenPlayTimes)).getText().toString());
		press(sleepDialog, DialogInterface.BUTTON_POSITIVE);
		playInALoopWithTheScreenOff(main);
		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());

		// advanceBy moves the clock 15 minutes at once. The next song end, within the 2.5 s run,
		// therefore falls after the sleep time and stops playback.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
		phone.run(2500);

		assertNotEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());
	}

	@Test
	public void screenTurnedOnBeforeTheSongEndsRestartsTheSleepCount() throws Exception {
		MainActivityV2 main = start(2);
		// The sleep time is written straight into the preference, and restorePlayMode loads it
		// without going through the sleep dialog.
		main.getPrefs().edit().putInt("CloseScreenPlayTimes", 15).commit();
		main.restorePlayMode();
		playInALoopWithTheScreenOff(main);

		ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
		// Turning the screen on restarts the count. After the 15-minute jump the screen stays on
		// for 1.5 s and then goes off again, so the next song end is counted from the new start,
		// only seconds in, and playback goes on.
		phone.screen(true);
		phone.run(1500);
		phone.screen(false);
		phone.run(1500);

		assertEquals(PlayerState.MPS_PLAYING, phone.service.get().getPlayState());
	}

	@Test
	public void sleepTimeSetOnlyForThisTimeIsClearedAtTheNextStart() throws Exception {
		MainActivityV2 main = start(1);
		main.findViewById(R.id.ivSleepCat).performClick();
		Dialog sleepDialog = dialog();
		sleepDialog.findViewById(R.id.llCloseScreenPlayTimes).performClick();
		// Row 2 is 30 minutes, as the assertion on sleepMinutes shows.
		choose(2);
		((android.support.v7.widget.SwitchCompat) sleepDialog.findViewById(R.id.swSleepModeOnlySettingThisTime)).setChecked(true);
		press(sleepDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, phone.service.get().sleepMinutes);

		main.finish();
		// Finishing and then launching with the launcher intent opens the app again. Phone.launch
		// keeps the same service object, so sleepMinutes is read from the service that held 30.
		phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));

		assertEquals(0, phone.service.get().sleepMinutes);
		assertEquals("0", phone.activity().getPrefs().getString("CloseScreenPlayStringTimes", null));
	}
}
