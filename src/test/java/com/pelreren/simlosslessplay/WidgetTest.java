/*
 * Tests the home-screen widget against a phone whose storage root holds two 30-second songs, Song
 * and Tune, with the music folder already opened by phone(). A widget for MyAppWidgetProvider with
 * the appwidget layout is created through Robolectric's widget manager. After each run the test
 * reads or taps the widget's views and checks the title and subtitle, the service's play state and
 * the activity that gets started.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;

/** The home-screen widget (issue 16 c). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Phone phone() throws Exception {
		File music = tmp.newFolder("music");
		// The songs last 30 seconds so that none ends during the test's short runs. That keeps the
		// title on the tapped song until next is tapped.
		Music.wav(music, "Song.wav", 30, "Song", "Someone");
		Music.wav(music, "Tune.wav", 30, "Tune", "Someone");
		Phone phone = Phone.start(music);
		Phone.tap(phone.activity().listView, "music");
		phone.run(200);
		return phone;
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsThePlayingSongAndItsButtonsWork() throws Exception {
		Phone phone = phone();
		Phone.tap(phone.activity().listView, "Song.wav");
		phone.run(300);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(phone.app));
		int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.appwidget);
		phone.run(300);
		View widget = widgets.getViewFor(id);
		assertEquals("Song", text(widget, R.id.textTitle));
		assertEquals("Someone | " + phone.app.getString(R.string.UNKNOWN_ALBUM), text(widget, R.id.textSubTitle));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.imageDefault).getVisibility());

		widget.findViewById(R.id.imageMState).performClick();
		phone.run(300);
		assertEquals("MPS_PAUSE", phone.service.get().getPlayState().toString());

		// The widget's view is fetched again after each step, so taps and checks use the widget as
		// it was last updated.
		widgets.getViewFor(id).findViewById(R.id.imageMNext).performClick();
		phone.run(300);
		assertEquals("Tune", text(widgets.getViewFor(id), R.id.textTitle));

		widgets.getViewFor(id).findViewById(R.id.container).performClick();
		phone.run(100);
		// Tapping the widget body starts MainActivityV2. The start shows up on the application's
		// shadow because the widget belongs to no activity.
		assertEquals(MainActivityV2.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetWithNothingPlayedShowsTheAppName() throws Exception {
		Phone phone = phone();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(phone.app));
		int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.appwidget);
		phone.run(300);
		View widget = widgets.getViewFor(id);
		assertEquals(phone.app.getString(R.string.app_name), text(widget, R.id.textTitle));
		// With nothing played yet, the subtitle is empty and the play button does not start
		// playback.
		assertEquals("", text(widget, R.id.textSubTitle));

		widget.findViewById(R.id.imageMState).performClick();
		phone.run(300);
		assertNotEquals("MPS_PLAYING", phone.service.get().getPlayState().toString());
	}
}
