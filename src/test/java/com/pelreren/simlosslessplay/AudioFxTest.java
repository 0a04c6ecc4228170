/*
 * Robolectric tests for the audio effects screen: equalizer presets and bands, virtualizer and
 * bass boost, saving and deleting custom presets, restoring stored settings when a song starts,
 * and closing the screen on phones without full effect engines. Each test plays a 30 s WAV through
 * playing, opens AudioFxActivity from the main menu and works its rows as a finger would. Results
 * are checked on SimPlaySrv's static effect objects and in the _AudioFx shared preferences.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * The audio effects screen (issue 15), on a phone whose effect engines PhoneAudioEffect and
 * PhoneEqualizer stand in for: five bands of -15..15 dB and the presets Normal, Rock and Jazz.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Custom sits right after the built-in presets, so its spinner position equals the preset
	 * count, and saved presets follow from CUSTOM + 1.
	 */
	private static final int CUSTOM = PhoneEqualizer.PRESETS.length;

	private Phone playing() throws IOException {
		return playing(() -> { });
	}

	/** Plays a song on a phone whose effect engines the given step changes first. */
	private Phone playing(Runnable effectEngines) throws IOException {
		File music = tmp.newFolder("music");
		Music.wav(music, "Song.wav", 30, "Song", "Someone");
		Phone phone = Phone.start(music);
		// The engine change runs after the phone starts but before the song is tapped, so playback
		// begins on the changed engines.
		effectEngines.run();
		Phone.tap(phone.activity().listView, "music");
		phone.run(200);
		Phone.tap(phone.activity().listView, "Song.wav");
		phone.run(300);
		return phone;
	}

	private static ActivityController<AudioFxActivity> openEffects(Phone phone) {
		phone.activity().handleMenuItem(new RoboMenuItem(R.id.menu_eq));
		return phone.started(AudioFxActivity.class);
	}

	/** The rows of the effects screen: 0 equalizer, 1 virtualizer, 2 bass boost. */
	private static View row(ActivityController<AudioFxActivity> fx, int index) {
		ListView list = fx.get().getFragmentManager().findFragmentById(android.R.id.content).getView()
				.findViewById(android.R.id.list);
		// getChildAt counts the list's current children, so this needs all three rows laid out on
		// screen.
		return list.getChildAt(index);
	}

	private static Spinner presets(ActivityController<AudioFxActivity> fx) {
		return row(fx, 0).findViewById(R.id.spPresets);
	}

	private static View band(ActivityController<AudioFxActivity> fx, int band) {
		// Band views carry consecutive ids starting at lysingleequalizer, so adding the band index
		// finds band n.
		return row(fx, 0).findViewById(R.id.lysingleequalizer + band);
	}

	private static String bandLabel(ActivityController<AudioFxActivity> fx, int band) {
		return ((TextView) band(fx, band).findViewById(R.id.tvdB)).getText().toString();
	}

	/** Drags a slider to the given position as a finger does. */
	private static void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Start and stop tracking surround setProgress as in a real drag, so work a listener does
		// at either end runs too.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	private static void dragBand(ActivityController<AudioFxActivity> fx, int band, int dB) {
		// Band sliders start at 0 for -15 dB, so +15 turns dB into progress: 12 dB is progress 27.
		drag(band(fx, band).findViewById(R.id.seekBar), dB + 15);
	}

	private static SharedPreferences stored() {
		Context app = RuntimeEnvironment.getApplication();
		// Effect settings live in their own preferences file, named from the package name plus
		// _AudioFx.
		return app.getSharedPreferences(app.getPackageName() + "_AudioFx", 0);
	}

	/**
	 * PresetNames and PresetChnNames are parallel arrays, so the matching index gives the shown
	 * name; a name not found is returned unchanged.
	 */
	private static String localized(String preset) {
		String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.PresetNames);
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(preset)) {
				return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.PresetChnNames)[i];
			}
		}
		return preset;
	}

	@Test
	public void effectsScreenSetsEffectsOnThePlayingSong() throws Exception {
		Phone phone = playing();
		ActivityController<AudioFxActivity> fx = openEffects(phone);
		((CheckBox) row(fx, 0).findViewById(R.id.cbEnable)).performClick();
		// Position 1 is Rock, whose band 1 is checked below as 300, the level in millibels for 3
		// dB.
		presets(fx).setSelection(1);
		phone.run(100);
		dragBand(fx, 4, 12);
		View virtualizer = row(fx, 1);
		((CheckBox) virtualizer.findViewById(R.id.cbEnable1)).performClick();
		drag(virtualizer.findViewById(R.id.seekBar1), 600);
		View bassBoost = row(fx, 2);
		((CheckBox) bassBoost.findViewById(R.id.cbEnable1)).performClick();
		drag(bassBoost.findViewById(R.id.seekBar1), 400);
		// The screen is torn down before the checks, which show the effects kept on the service
		// and saved.
		fx.pause().stop().destroy();
		phone.run(200);

		assertEquals("MPS_PLAYING", phone.service.get().getPlayState().toString());
		assertTrue(SimPlaySrv.equalizer.getEnabled());
		assertEquals(300, SimPlaySrv.equalizer.getBandLevel((short) 1));
		assertEquals(1200, SimPlaySrv.equalizer.getBandLevel((short) 4));
		assertTrue(SimPlaySrv.virtualizer.getEnabled());
		assertEquals(600, SimPlaySrv.virtualizer.getRoundedStrength());
		assertTrue(SimPlaySrv.bassBoost.getEnabled());
		assertEquals(400, SimPlaySrv.bassBoost.getRoundedStrength());
		assertTrue(stored().getBoolean("AudioFxEqualizerEnable", false));
		assertEquals(600, stored().getInt("AudioFxVirtualizerStrength", 0));
		assertEquals(400, stored().getInt("AudioFxBassBoostStrength", 0));
	}

	@Test
	public void presetSetsItsBandsAndMovingABandTurnsItIntoCustom() throws Exception {
		Phone phone = playing();
		ActivityController<AudioFxActivity> fx = openEffects(phone);
		Spinner presets = presets(fx);
		assertEquals(CUSTOM + 1, presets.getCount());
		assertEquals(localized("Rock"), presets.getItemAtPosition(1));
		assertEquals(localized("Custom"), presets.getSelectedItem());

		presets.setSelection(1);
		phone.run(100);
		// Rock's levels show as whole dB: 5 dB on band 0 and -1 dB on band 2.
		assertEquals("5dB", bandLabel(fx, 0));
		assertEquals("-1dB", bandLabel(fx, 2));

		dragBand(fx, 2, 4);
		phone.run(100);
		// Moving one band switches the spinner to Custom but keeps the other levels, so band 0
		// stays at Rock's 500.
		assertEquals(CUSTOM, presets.getSelectedItemPosition());
		assertEquals(500, SimPlaySrv.equalizer.getBandLevel((short) 0));
		assertEquals(400, SimPlaySrv.equalizer.getBandLevel((short) 2));

		fx.pause().stop().destroy();
		phone.run(100);
		// Reopening shows Custom with the dragged level restored; Jazz chosen next survives
		// another close and reopen.
		fx = openEffects(phone);
		assertEquals(CUSTOM, presets(fx).getSelectedItemPosition());
		assertEquals("4dB", bandLabel(fx, 2));
		presets(fx).setSelection(2);
		phone.run(100);
		fx.pause().stop().destroy();
		phone.run(100);
		fx = openEffects(phone);
		assertEquals(localized("Jazz"), presets(fx).getSelectedItem());
	}

	@Test
	public void customPresetIsSavedReadBackAndDeleted() throws Exception {
		Phone phone = playing();
		ActivityController<AudioFxActivity> fx = openEffects(phone);
		row(fx, 0).findViewById(R.id.ibAdd).performClick();
		AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(naming).getView()).getChildAt(0)).setText("Mine");
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(100);
		presets(fx).setSelection(CUSTOM + 1);
		phone.run(100);
		dragBand(fx, 0, 6);
		dragBand(fx, 3, -2);
		phone.run(100);
		assertEquals("Mine", presets(fx).getSelectedItem());
		fx.pause().stop().destroy();
		phone.run(100);
		String saved = stored().getString("AudioFxEqualizerCustomBandLevel2", "");
		// The saved string starts with two numbers and the unwrapped Base64 of the name, then
		// band|millibels pairs such as 0|600 and 3|-200.
		assertTrue(saved, saved.startsWith("0,1," + Base64.encodeToString("Mine".getBytes(), Base64.NO_WRAP) + ","));
		assertTrue(saved, saved.contains("0|600") && saved.contains("3|-200"));

		fx = openEffects(phone);
		assertEquals("Mine", presets(fx).getSelectedItem());
		assertEquals("6dB", bandLabel(fx, 0));
		row(fx, 0).findViewById(R.id.ibRemove).performClick();
		// The first item in the delete dialog is the only saved preset; confirming removes it and
		// the spinner falls back to Custom.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(100);
		assertEquals(CUSTOM, presets(fx).getSelectedItemPosition());
		fx.pause().stop().destroy();
		phone.run(100);
		assertEquals("-1,0", stored().getString("AudioFxEqualizerCustomBandLevel2", ""));
	}

	@Test
	public void storedEffectsAreAppliedWhenASongStarts() throws Exception {
		// Two custom-level keys are stored, and the asserts show the Mine entry wins: band 0 is
		// -300 and band 4 is 900, while band 1 stays 0 rather than the other key's 200.
		stored().edit().putBoolean("AudioFxEqualizerEnable", true).putInt("AudioFxEqualizerCurrentPreset", -1)
				.putString("AudioFxEqualizerCustomBandLevel", "0|100;1|200")
				.putString("AudioFxEqualizerCustomBandLevel2",
						"0,1," + Base64.encodeToString("Mine".getBytes(), Base64.NO_WRAP) + ",0|-300;4|900")
				.putBoolean("AudioFxVirtualizerEnable", true).putInt("AudioFxVirtualizerStrength", 700)
				.putBoolean("AudioFxBassBoostEnable", false).putInt("AudioFxBassBoostStrength", 250).commit();
		Phone phone = playing();
		// The long run gives the service time to apply the stored effects after playback starts.
		phone.run(2000);

		assertTrue(SimPlaySrv.equalizer.getEnabled());
		assertEquals(-300, SimPlaySrv.equalizer.getBandLevel((short) 0));
		assertEquals(0, SimPlaySrv.equalizer.getBandLevel((short) 1));
		assertEquals(900, SimPlaySrv.equalizer.getBandLevel((short) 4));
		assertTrue(SimPlaySrv.virtualizer.getEnabled());
		assertEquals(700, SimPlaySrv.virtualizer.getRoundedStrength());
		assertFalse(SimPlaySrv.bassBoost.getEnabled());
		assertEquals(250, SimPlaySrv.bassBoost.getRoundedStrength());
		ActivityController<AudioFxActivity> fx = openEffects(phone);
		assertEquals("Mine", presets(fx).getSelectedItem());
		assertEquals("-3dB", bandLabel(fx, 0));
	}

	@Test
	public void phoneWithoutEffectsClosesTheScreenAndKeepsPlaying() throws Exception {
		Phone phone = playing(PhoneAudioEffect::removeEngines);
		phone.run(1500);
		ActivityController<AudioFxActivity> fx = openEffects(phone);

		// With no engines the screen finishes with one toast, the equalizer stays null, playback
		// goes on and no effect setting is written.
		assertTrue(fx.get().isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(SimPlaySrv.equalizer);
		assertEquals("MPS_PLAYING", phone.service.get().getPlayState().toString());
		assertFalse(stored().contains("AudioFxEqualizerEnable"));
	}

	@Test
	public void phoneWithOnlyAnEqualizerClosesTheScreenEachTime() throws Exception {
		Phone phone = playing(PhoneAudioEffect::keepOnlyEqualizer);
		phone.run(1500);
		// An equalizer alone is not enough: the screen closes on every opening, each time with its
		// own toast.
		assertTrue(openEffects(phone).get().isFinishing());
		phone.run(100);
		assertTrue(openEffects(phone).get().isFinishing());

		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(SimPlaySrv.equalizer);
		assertEquals("MPS_PLAYING", phone.service.get().getPlayState().toString());
	}
}
