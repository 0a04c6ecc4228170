/*
 * Walks the queue screens as a user does. Each test writes WAV files into folders and starts the
 * app with Phone.start, then taps and long-presses rows of the file list and of queueListView and
 * answers the dialogs the activity opens. Results are checked in three places: the rows on screen
 * (titles), the service's playlist (servicePlaylist) and what is stored (storedQueue,
 * storedNowPlaying). The touch helpers build MotionEvents over a row's visible child and move the
 * main looper's clock forward for long presses, so they reach only rows that are on screen. Tests
 * that call phone.restart check that queues, the selected song and the position come back in a new
 * app.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The now-playing queue and the named queues: adding, removing, dragging, clearing, switching, restoring. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void userFillsEditsAndSwitchesQueuesAndFindsThemAgainAfterARestart() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "A1.wav", 60, "A1", "X");
		Music.wav(new File(music, "Album"), "A2.wav", 60, "A2", "X");
		Music.wav(new File(music, "Loose"), "L1.wav", 60, "L1", "Y");
		Music.wav(new File(music, "Loose"), "L2.wav", 60, "L2", "Y");
		Music.wav(new File(music, "Loose"), "L3.wav", 60, "L3", "Y");
		Phone phone = Phone.start(music);
		MainActivityV2 a = phone.activity();
		// Opens the music folder from the list the app starts on, so its subfolders Album and
		// Loose are listed.
		Phone.tap(a.listView, "music");
		phone.run(300);

		// A folder goes to a new queue "Mix", then two single songs are appended to it.
		longPress(phone, a.listView, "Album");
		// Sending to the new-queue entry opens a name dialog whose text field is R.id.edit.
		sendToQueue(phone, a, a.getString(R.string.menu_addmusicqueuegroup));
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.edit)).setText("Mix");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(1000);
		Phone.tap(a.listView, "Loose");
		phone.run(300);
		// The long press on L1 starts a selection and the plain tap on L3 adds to it, so both
		// songs are appended to Mix.
		longPress(phone, a.listView, "L1");
		Phone.tap(a.listView, "L3");
		sendToQueue(phone, a, "Mix");

		// tvTab2 switches to the queue tab, which lists queue names until one is tapped.
		a.findViewById(R.id.tvTab2).performClick();
		phone.run(300);
		Phone.tap(a.queueListView, "Mix");
		phone.run(500);
		assertEquals(Arrays.asList("A1.wav", "A2.wav", "L1.wav", "L3.wav"), titles(a.queueListView));

		// Remove one, drag one to the end, play one.
		longPress(phone, a.queueListView, "L1");
		a.handleEditMenuItem(R.id.menu_edit_delete);
		phone.run(300);
		// After the delete the rows are A1, A2, L3. Dragging row 0 over row 2 moves A1 to the end,
		// giving A2, L3, A1.
		drag(phone, a.queueListView, 0, 2);
		a.onBackPressed();
		phone.run(300);
		assertEquals(Arrays.asList("A2.wav", "L3.wav", "A1.wav"), titles(a.queueListView));
		Phone.tap(a.queueListView, "L3");
		phone.run(300);

		// Create a queue, rename it, switch to it and to the now-playing queue.
		a.onBackPressed();
		phone.run(300);
		a.handleMenuItem(new RoboMenuItem(R.id.menu_addmusicqueuegroup));
		name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.edit)).setText("Second");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(300);
		longPress(phone, a.queueListView, "Second");
		a.handleEditMenuItem(R.id.menu_edit_rename);
		name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.edit)).setText("Chill");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(300);
		String nowPlaying = a.getString(R.string.NOWPLAYING_PLAYLIST);
		// Queues are listed in order: now playing, the first default queue (prefix plus 1), Mix,
		// then Chill, which kept the place of Second after the rename.
		assertEquals(Arrays.asList(nowPlaying, a.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + 1, "Mix", "Chill"),
				titles(a.queueListView));
		Phone.tap(a.queueListView, "Chill");
		phone.run(300);
		assertEquals(new ArrayList<String>(), titles(a.queueListView));
		a.onBackPressed();
		phone.run(300);
		Phone.tap(a.queueListView, nowPlaying);
		phone.run(300);
		// Playing L3 from Mix made Mix's songs, in their edited order, the now-playing list.
		assertEquals(Arrays.asList("A2.wav", "L3.wav", "A1.wav"), titles(a.queueListView));

		// Drag the last song to the top of the now-playing queue; L3 goes on playing.
		drag(phone, a.queueListView, 2, 0);
		a.onBackPressed();
		phone.run(300);
		assertEquals(Arrays.asList("A1.wav", "A2.wav", "L3.wav"), titles(a.queueListView));
		// Row 2 (A1) dropped on row 0 gives A1, A2, L3. The playing L3 moves from position 1 to 2,
		// the selection follows it, and the service playlist must match the screen.
		assertEquals(Arrays.asList("A1.wav", "A2.wav", "L3.wav"), servicePlaylist(a));
		assertEquals(2, adapter(a).selectedPosition);

		// Clear the queue "Mix".
		a.onBackPressed();
		phone.run(300);
		Phone.tap(a.queueListView, "Mix");
		phone.run(300);
		// menu_select starts a selection with nothing picked. Full select plus delete then empties
		// Mix without a confirmation, while deleting a whole queue below asks for one.
		a.handleMenuItem(new RoboMenuItem(R.id.menu_select));
		a.handleEditMenuItem(R.id.menu_edit_fullselect);
		a.handleEditMenuItem(R.id.menu_edit_delete);
		phone.run(300);
		assertEquals(new ArrayList<String>(), titles(a.queueListView));

		// Delete the queue "Chill"; back to the now-playing queue, seek to 0:30 and pause; then the
		// process ends.
		a.onBackPressed();
		phone.run(300);
		longPress(phone, a.queueListView, "Chill");
		a.handleEditMenuItem(R.id.menu_edit_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.run(300);
		Phone.tap(a.queueListView, nowPlaying);
		phone.run(300);
		// The seek goes through the seek bar as a finger would. The play-state item is then
		// pressed and the app runs before the process ends.
		seek(a, 30);
		a.handleMenuItem(new RoboMenuItem(R.id.menu_playstate));
		phone.run(500);
		// restart gives a new app on the same folder. The old activity a is still used for
		// getString below.
		phone = phone.restart(music);
		phone.run(1000);
		MainActivityV2 b = phone.activity();

		// After the restart the app shows the now-playing list with L3 selected at 00:30, and
		// Chill no longer appears among the queues.
		assertEquals(Arrays.asList("A1.wav", "A2.wav", "L3.wav"), titles(b.queueListView));
		assertEquals(2, adapter(b).selectedPosition);
		assertEquals("00:30", ((TextView) b.findViewById(R.id.tvPlayTime)).getText().toString());
		b.onBackPressed();
		phone.run(300);
		assertEquals(Arrays.asList(nowPlaying, a.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + 1, "Mix"),
				titles(b.queueListView));
	}

	@Test
	public void sendToQueueAppendsOrReplacesAndSkipsDuplicatesWhenAsked() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "A1.wav", 1, "A1", "X");
		Music.wav(new File(music, "Album"), "A2.wav", 1, "A2", "X");
		Music.wav(music, "Single.wav", 1, "Single", "Y");
		Phone phone = Phone.start(music);
		MainActivityV2 a = phone.activity();
		Phone.tap(a.listView, "music");
		phone.run(300);
		// The first default queue already exists on a fresh start, so songs are sent to it without
		// creating it.
		String queue = a.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + 1;

		longPress(phone, a.listView, "Single");
		sendToQueue(phone, a, queue);
		longPress(phone, a.listView, "Album");
		sendToQueue(phone, a, queue);
		// Single and then the folder Album are appended in the order they were sent.
		assertEquals(Arrays.asList("Single.wav", "A1.wav", "A2.wav"), storedQueue(a, queue));

		longPress(phone, a.listView, "Album");
		Phone.tap(a.listView, "Single");
		// Album and Single are selected. With cbNoDuplicate checked, all three songs are already
		// in the queue and are skipped, so the queue stays the same.
		AlertDialog dialog = sendToQueueDialog(a);
		((CheckBox) dialog.findViewById(R.id.cbNoDuplicate)).setChecked(true);
		choose(phone, dialog, queue);
		assertEquals(Arrays.asList("Single.wav", "A1.wav", "A2.wav"), storedQueue(a, queue));

		longPress(phone, a.listView, "Album");
		dialog = sendToQueueDialog(a);
		((RadioButton) dialog.findViewById(R.id.radio1)).setChecked(true);
		choose(phone, dialog, queue);
		assertEquals(Arrays.asList("A1.wav", "A2.wav"), storedQueue(a, queue));
	}

	@Test
	public void dropInANamedQueueIsStored() throws Exception {
		Phone phone = openNamedQueue(tmp.newFolder("music"));
		MainActivityV2 a = phone.activity();
		String queue = a.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + 1;

		// Moves A1 to the end (A2, A3, A1). The two backs leave editing and the queue, and
		// reopening the queue shows the stored order.
		drag(phone, a.queueListView, 0, 2);
		a.onBackPressed();
		a.onBackPressed();
		phone.run(300);
		Phone.tap(a.queueListView, queue);
		phone.run(300);
		assertEquals(Arrays.asList("A2.wav", "A3.wav", "A1.wav"), titles(a.queueListView));
	}

	@Test
	public void dropInNowPlayingMovesTheServicePlaylistAndThePlayingSongWithIt() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "S1.wav", 60, "S1", "X");
		Music.wav(new File(music, "Album"), "S2.wav", 60, "S2", "X");
		Music.wav(new File(music, "Album"), "S3.wav", 60, "S3", "X");
		Phone phone = Phone.start(music);
		MainActivityV2 a = phone.activity();
		Phone.tap(a.listView, "music");
		phone.run(300);
		Phone.tap(a.listView, "Album");
		phone.run(300);
		// Playing S1 from the folder makes S1, S2, S3 the now-playing list.
		Phone.tap(a.listView, "S1");
		phone.run(300);
		a.findViewById(R.id.tvTab2).performClick();
		phone.run(300);
		Phone.tap(a.queueListView, a.getString(R.string.NOWPLAYING_PLAYLIST));
		phone.run(300);

		// S3 dropped on row 0 moves the playing S1 from position 0 to 1. Next must then play S2 at
		// position 2, so the service follows the new order.
		drag(phone, a.queueListView, 2, 0);
		a.onBackPressed();
		phone.run(300);
		assertEquals(Arrays.asList("S3.wav", "S1.wav", "S2.wav"), titles(a.queueListView));
		assertEquals(Arrays.asList("S3.wav", "S1.wav", "S2.wav"), servicePlaylist(a));
		assertEquals(1, adapter(a).selectedPosition);
		a.handleMenuItem(new RoboMenuItem(R.id.menu_nextmusic));
		phone.run(300);
		assertEquals("S2.wav", a.playerService.getCurrentMusic().title);
		assertEquals(2, adapter(a).selectedPosition);
	}

	@Test
	public void removingThePlayingSongFromNowPlayingRemovesItFromTheStoredList() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Album"), "A1.wav", 60, "A1", "X");
		Music.wav(new File(music, "Album"), "A2.wav", 60, "A2", "X");
		Music.wav(new File(music, "Loose"), "L1.wav", 60, "L1", "Y");
		Phone phone = Phone.start(music);
		MainActivityV2 a = phone.activity();
		Phone.tap(a.listView, "music");
		phone.run(300);
		Phone.tap(a.listView, "Album");
		phone.run(300);
		Phone.tap(a.listView, "A2");
		phone.run(300);
		a.onBackPressed();
		phone.run(300);
		longPress(phone, a.listView, "Loose");
		// Appends the songs of the long-pressed folder Loose to the now-playing list, after A1 and
		// A2 of Album.
		a.handleEditMenuItem(R.id.menu_edit_addtoplaylist);
		phone.run(1000);
		a.handleMenuItem(new RoboMenuItem(R.id.menu_playstate));
		phone.run(300);
		a.findViewById(R.id.tvTab2).performClick();
		phone.run(300);
		Phone.tap(a.queueListView, a.getString(R.string.NOWPLAYING_PLAYLIST));
		phone.run(300);
		assertEquals(Arrays.asList("A1.wav", "A2.wav", "L1.wav"), titles(a.queueListView));
		assertEquals(1, adapter(a).selectedPosition);

		// Deleting the playing A2 leaves no selected row (-1). It must also leave the service
		// playlist and the stored now-playing list, not just the screen.
		longPress(phone, a.queueListView, "A2");
		a.handleEditMenuItem(R.id.menu_edit_delete);
		phone.run(300);
		assertEquals(Arrays.asList("A1.wav", "L1.wav"), titles(a.queueListView));
		assertEquals(Arrays.asList("A1.wav", "L1.wav"), servicePlaylist(a));
		assertEquals(-1, adapter(a).selectedPosition);
		assertEquals(Arrays.asList("A1.wav", "L1.wav"), storedNowPlaying(a));
	}

	@Test
	public void afterARestartTheSongPlayedFromANamedQueueComesBackWithThatQueue() throws Exception {
		File music = tmp.newFolder("music");
		Phone phone = openNamedQueue(music);
		MainActivityV2 a = phone.activity();
		Phone.tap(a.queueListView, "A2");
		phone.run(300);
		String queue = a.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + 1;
		// A2 is played from the named queue, sought to 0:20, and the play-state item is pressed
		// before the restart.
		seek(a, 20);
		a.handleMenuItem(new RoboMenuItem(R.id.menu_playstate));
		phone.run(500);

		phone = phone.restart(music);
		phone.run(1000);
		MainActivityV2 b = phone.activity();
		// After the restart the named queue is shown instead of now playing, with A2 selected at
		// 00:20. Next plays A3, so the service was loaded with that queue.
		assertEquals(queue, b.musicQueue.getCurrentTitle());
		assertEquals(Arrays.asList("A1.wav", "A2.wav", "A3.wav"), titles(b.queueListView));
		assertEquals(1, adapter(b).selectedPosition);
		assertEquals(Arrays.asList("A1.wav", "A2.wav", "A3.wav"), servicePlaylist(b));
		assertEquals("00:20", ((TextView) b.findViewById(R.id.tvPlayTime)).getText().toString());
		b.handleMenuItem(new RoboMenuItem(R.id.menu_nextmusic));
		phone.run(300);
		assertEquals("A3.wav", b.playerService.getCurrentMusic().title);
	}

	@Test
	public void nowPlayingTakenFromANamedQueueThenEditedComesBackInTheOrderShown() throws Exception {
		File music = tmp.newFolder("music");
		Music.wav(new File(music, "Loose"), "L1.wav", 60, "L1", "Y");
		Music.wav(new File(music, "Loose"), "L2.wav", 60, "L2", "Y");
		Phone phone = openNamedQueue(music);
		MainActivityV2 a = phone.activity();
		// Playing A1 from the named queue makes A1, A2, A3 the now-playing list, and adding Loose
		// below extends it with L1 and L2.
		Phone.tap(a.queueListView, "A1");
		phone.run(300);

		a.findViewById(R.id.tvTab1).performClick();
		phone.run(300);
		longPress(phone, a.listView, "Loose");
		a.handleEditMenuItem(R.id.menu_edit_addtoplaylist);
		phone.run(1000);
		a.findViewById(R.id.tvTab2).performClick();
		phone.run(300);
		a.onBackPressed();
		phone.run(300);
		Phone.tap(a.queueListView, a.getString(R.string.NOWPLAYING_PLAYLIST));
		phone.run(300);
		// After the delete the rows are A1, A3, L1, L2. The drag below moves row 3, L2, over row
		// 1.
		longPress(phone, a.queueListView, "A2");
		a.handleEditMenuItem(R.id.menu_edit_delete);
		phone.run(300);
		// A1 and A3 stay at their positions in the named queue, L2 goes between them.
		drag(phone, a.queueListView, 3, 1);
		a.onBackPressed();
		phone.run(300);
		List<String> shown = titles(a.queueListView);
		assertEquals(Arrays.asList("A1.wav", "L2.wav", "A3.wav", "L1.wav"), shown);
		assertEquals(shown, servicePlaylist(a));

		// The restart must bring back the order shown, both in the service and in the stored
		// now-playing list, not the named queue's order.
		phone = phone.restart(music);
		phone.run(1000);
		assertEquals(shown, servicePlaylist(phone.activity()));
		assertEquals(shown, storedNowPlaying(phone.activity()));
	}

	/** Album A1..A3 in the music folder goes to the first named queue, which is opened. */
	static Phone openNamedQueue(File music) throws Exception {
		Music.wav(new File(music, "Album"), "A1.wav", 60, "A1", "X");
		Music.wav(new File(music, "Album"), "A2.wav", 60, "A2", "X");
		Music.wav(new File(music, "Album"), "A3.wav", 60, "A3", "X");
		Phone phone = Phone.start(music);
		MainActivityV2 a = phone.activity();
		Phone.tap(a.listView, "music");
		phone.run(300);
		String queue = a.getString(R.string.DEFAULT_GROUP_NAME_PREFIX) + 1;
		longPress(phone, a.listView, "Album");
		sendToQueue(phone, a, queue);
		a.findViewById(R.id.tvTab2).performClick();
		phone.run(300);
		Phone.tap(a.queueListView, queue);
		phone.run(300);
		return phone;
	}

	/** Long-presses the row whose text starts with title, and lifts the finger. */
	static void longPress(Phone phone, ListView list, String title) {
		// A prefix match lets a title like L1 find the row "L1.wav | …". The first matching row
		// wins, and the AssertionError lists the rows when none matches.
		List<String> rows = Phone.rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(title)) {
				touch(list, MotionEvent.ACTION_DOWN, i);
				hold();
				touch(list, MotionEvent.ACTION_UP, i);
				// Runs the app so it can act on the long press, for example by starting a
				// selection, before the next step.
				phone.run(100);
				return;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows);
	}

	/** Long-presses row from, moves the finger over row to and lifts it. */
	static void drag(Phone phone, ListView list, int from, int to) {
		// The MOVE jumps straight over the target row with no steps in between. Both rows must be
		// on screen, because touch finds them among visible children.
		touch(list, MotionEvent.ACTION_DOWN, from);
		hold();
		touch(list, MotionEvent.ACTION_MOVE, to);
		touch(list, MotionEvent.ACTION_UP, to);
		phone.run(500);
	}

	/** Keeps the finger down past the long-press time of the looper's clock. */
	private static void hold() {
		// Moves the main looper's clock on by the tap timeout plus the long-press timeout plus 100
		// ms. The view's delayed long-press check then runs while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
	}

	private static void touch(ListView list, int action, int position) {
		// Children are only the rows on screen, indexed from the first visible position. A row
		// scrolled out of view gives null, and row.getWidth then throws NullPointerException.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		// The touch point is the middle of the row in the list's coordinates. Down time and event
		// time are both the current uptime.
		MotionEvent event = MotionEvent.obtain(now, now, action, row.getWidth() / 2f, (row.getTop() + row.getBottom()) / 2f, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Opens "send to play queue" for the selection and picks the queue of that title. */
	static void sendToQueue(Phone phone, MainActivityV2 activity, String queue) {
		choose(phone, sendToQueueDialog(activity), queue);
	}

	static AlertDialog sendToQueueDialog(MainActivityV2 activity) {
		// Uses the edit menu, so a selection, made by longPress, must exist when it is called.
		activity.handleEditMenuItem(R.id.menu_edit_addtomusicqueue);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void choose(Phone phone, AlertDialog dialog, String item) {
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are matched with equals, so the queue name must match exactly.
			// performItemClick with no view fires the dialog list's item listener for that
			// position.
			if (item.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				phone.run(1000);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** Presses the seek bar's thumb and drags it to the given second, as a finger does. */
	static void seek(MainActivityV2 activity, int seconds) {
		SeekBar bar = activity.findViewById(R.id.seekBar1);
		// The thumb's x is the left padding plus the track width scaled by progress over max. With
		// width 1000 and max 60, seconds 30 gives left padding + 500. seconds is used as a
		// progress value, so the target is right only when the bar counts in seconds.
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
		float to = bar.getPaddingLeft() + width * seconds / bar.getMax();
		float y = bar.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Down on the current thumb position, a move halfway, then up at the target, each 100 ms
		// later in event time than the last.
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** The first field (the file or queue name) of each row the list shows. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (String row : Phone.rows(list)) {
			// Phone.rows joins a row's fields with " | ", and only the first field is kept:
			// "A1.wav | X | …" gives "A1.wav".
			titles.add(row.split(" \\| ")[0]);
		}
		return titles;
	}

	static List<String> storedQueue(MainActivityV2 activity, String title) {
		List<String> titles = new ArrayList<>();
		// Reads storage, not the screen, by the group name that musicQueue finds for the displayed
		// title.
		for (Object song : MusicInfoDao.loadQueueGroup(activity, activity.musicQueue.findGroupName(title))) {
			titles.add(((MusicInfo) song).title);
		}
		return titles;
	}

	static List<String> storedNowPlaying(MainActivityV2 activity) {
		// Opens a DAO session of its own and reads every now-playing row in stored order. The
		// cursor is closed before the session ends.
		MusicInfoDao dao = new MusicInfoDao(activity, true, true);
		List<String> titles = new ArrayList<>();
		android.database.Cursor cursor = dao.queryNowPlayingList();
		while (cursor.moveToNext()) {
			titles.add(dao.readMusicInfo(cursor, false).title);
		}
		cursor.close();
		dao.endSession(false);
		return titles;
	}

	static FileListAdapter2 adapter(MainActivityV2 activity) {
		// The adapter under the list view. Its selectedPosition is the row marked as playing, or
		// -1 when none is.
		return (FileListAdapter2) activity.queueListView.getSrcAdapter();
	}

	static List<String> servicePlaylist(MainActivityV2 activity) throws Exception {
		// The array is sized from getPlaylistSize and the copy starts at index 0, so the result is
		// the whole playlist as it stands now.
		MusicInfo[] songs = new MusicInfo[activity.playerService.getPlaylistSize()];
		activity.playerService.copyPlaylistRange(0, songs);
		List<String> titles = new ArrayList<>();
		for (MusicInfo song : songs) {
			titles.add(song.title);
		}
		return titles;
	}
}
