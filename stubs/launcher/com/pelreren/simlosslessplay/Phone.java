/*
 * Intents the app uses to start or stop its service reach the one shared service object only
 * inside run. Every helper that acts for the user therefore ends in a run call.
 */
package com.pelreren.simlosslessplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone around the app under Robolectric; it is no part of the app. It does what
 * the system and the launcher do on a device: grants the storage permission, mounts a folder as
 * the device's music storage, starts the playback service's process, launches the launcher
 * activity with the launcher's intent, delivers the intents the app sends to its service (a
 * stopped service is destroyed), ends the app's process where the app exits it, starts
 * the activities the app asks for, sends what the system sends (screen on, media buttons, headset
 * plug), fires PendingIntents as a tap on a notification or widget does, and lets
 * the main looper run in real time (the native stand-in plays by the wall clock). It also reads
 * the screen back: the rows of a list, and a PNG of the window.
 */
public class Phone {
	final Application app;
	private final List<ActivityController<? extends Activity>> others = new ArrayList<>();
	final ServiceController<SimPlaySrv> service;
	ActivityController<MainActivityV2> main;
	private ActivityController<? extends Activity> front;
	private ShadowActivity.IntentForResult frontRequest;
	private int startId;
	private boolean processEnded;

	private Phone(File musicStorage) throws IOException {
		app = RuntimeEnvironment.getApplication();
		PhoneAudioEffect.boot();
		PhoneMediaSession.boot();
		// As on a device, a spinner reports a new selection at its next layout, not at once.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File storage = musicStorage.getCanonicalFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("music", storage, storage.getName(),
						UserHandle.getUserHandleForUid(Process.myUid()), "mounted").setIsPrimary(true).build());
		// As on a device, unbinding does not report the service as disconnected.
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
		service = Robolectric.buildService(SimPlaySrv.class).create();
		Intent bind = new Intent(app, SimPlaySrv.class);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, SimPlaySrv.class), service.get().onBind(bind));
	}

	/** Boots the phone with the given folder as its music storage and taps the app's icon. */
	public static Phone start(File musicStorage) throws IOException {
		Phone phone = new Phone(musicStorage);
		phone.launch(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
		return phone;
	}

	/** Boots the phone as start does, with a second folder as a removable SD card in it. */
	public static Phone start(File musicStorage, File sdCard) throws IOException {
		File card = sdCard.getCanonicalFile();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("sdcard", card, "SD card", UserHandle.getUserHandleForUid(Process.myUid()),
						"mounted").setIsRemovable(true).setFsUuid("0123-4567").build());
		return start(musicStorage);
	}

	/** Starts MainActivityV2 with the given intent, as the system does for a launcher or another app. */
	public MainActivityV2 launch(Intent intent) {
		// Unlike the system, this leaves the previous main activity as it was: it is not paused,
		// stopped or destroyed before its replacement is built.
		main = Robolectric.buildActivity(MainActivityV2.class, intent).setup();
		run(300);
		return main.get();
	}

	/**
	 * Starts the activity the app asked for last, as the system does, and lets it settle; fails
	 * if the app asked for another one or none.
	 */
	public <T extends Activity> ActivityController<T> started(Class<T> activityClass) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null
				|| !activityClass.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent + ", not " + activityClass.getSimpleName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		others.add(controller);
		run(300);
		return controller;
	}

	/**
	 * Sends a broadcast as the system does (the screen turning on, a headset plugged or pulled,
	 * a media button) and lets the phone take one step.
	 */
	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		run(0);
	}

	/**
	 * The user presses a media button on a headset or a remote: the system hands its key down and
	 * key up to the active media session, or without one sends them to the app's media button
	 * receiver.
	 */
	public void mediaButton(int keyCode) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
			if (PhoneMediaSession.dispatchMediaButton(button)) {
				run(0);
			} else {
				broadcast(button.setPackage(app.getPackageName()));
			}
		}
	}

	/**
	 * The user plugs in or pulls out a headset: the system sends AUDIO_BECOMING_NOISY when it is
	 * pulled out, then the sticky HEADSET_PLUG with its state.
	 */
	public void headset(boolean plugged) {
		if (!plugged) {
			app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		}
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
		run(0);
	}

	/**
	 * Fires a PendingIntent as the system does when the user taps what holds it (a notification
	 * action, a widget button) and lets the phone take one step.
	 */
	public void fire(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
		pendingIntent.send();
		run(0);
	}

	/** Starts the activity the intent names, as the system does for an app or for its search. */
	public Activity startActivity(Intent intent) throws ClassNotFoundException {
		// Only explicit intents work here. An intent without a component throws
		// NullPointerException, where the system would resolve it.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		others.add(controller);
		run(300);
		return controller.get();
	}

	public MainActivityV2 activity() {
		return main.get();
	}

	/**
	 * Turns the screen off or on, as the power key does: the keyguard is locked, the power manager
	 * tells the new state and the system broadcasts it.
	 */
	public void screen(boolean on) {
		ShadowKeyguardManager keyguard = shadowOf(app.getSystemService(KeyguardManager.class));
		keyguard.setKeyguardLocked(true);
		keyguard.setInRestrictedInputMode(true);
		shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(on);
		app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		run(50);
	}

	/**
	 * Opens the activity the main activity started last (startActivity or startActivityForResult)
	 * in front of it, as the system does: the main activity pauses, the new one starts, the main
	 * one stops.
	 */
	public <T extends Activity> T open(Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
		main.pause();
		ActivityController<T> opened = Robolectric.buildActivity(type, started.intent).setup();
		main.stop();
		front = opened;
		frontRequest = started;
		run(300);
		return opened.get();
	}

	/**
	 * The back key on the activity in front: it finishes, the main activity restarts, receives its
	 * result (when it asked for one) and resumes.
	 */
	public void back() {
		// The front activity is always paused, stopped and destroyed, even when its onBackPressed
		// did not finish it, which a device would not do.
		front.get().onBackPressed();
		front.pause();
		main.restart();
		if (frontRequest.requestCode >= 0) {
			shadowOf(activity()).receiveResult(frontRequest.intent, shadowOf(front.get()).getResultCode(),
					shadowOf(front.get()).getResultIntent());
		}
		main.resume();
		front.stop().destroy();
		run(300);
	}

	/**
	 * Lets the phone run for the given wall-clock time: the main looper's clock follows the real
	 * one, and the intents the app starts its service with reach the service.
	 */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		long clock = System.currentTimeMillis();
		do {
			if (processEnded()) {
				return;
			}
			deliverServiceIntents();
			// The looper's clock moves on by the real time since its last step, at least 20 ms.
			long now = System.currentTimeMillis();
			// The looper's clock can therefore get ahead of the wall clock, unlike on a device.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(20, now - clock)));
			clock = now;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		deliverServiceIntents();
		shadowOf(Looper.getMainLooper()).idle();
		// As the system does, an activity that finished is stopped and destroyed.
		for (ActivityController<? extends Activity> controller : others) {
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	private void deliverServiceIntents() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null
					&& SimPlaySrv.class.getName().equals(intent.getComponent().getClassName())) {
				// Started intents for other services are dropped here rather than started as on a
				// device. flags is always 0, and start ids count from 1 for each Phone.
				service.get().onStartCommand(intent, 0, ++startId);
			}
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			if (intent.getComponent() != null
					&& SimPlaySrv.class.getName().equals(intent.getComponent().getClassName())) {
				// A stop destroys the service at once even while the activity is still bound to
				// it, whereas Android keeps a bound service alive. Later intents still go to the
				// same destroyed object.
				inProcess(service::destroy);
			}
		}
	}

	/**
	 * Whether the app's process has ended, by System.exit or by Process.killProcess on its own
	 * pid; the phone then runs none of its code any more.
	 */
	public boolean processEnded() {
		return processEnded || ShadowProcess.wasKilled(Process.myPid());
	}

	/**
	 * Runs app code as the process would: a System.exit in it ends the app's process (recorded),
	 * not the test's JVM.
	 */
	private void inProcess(Runnable code) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ProcessExit();
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			code.run();
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (cause != null && !(cause instanceof ProcessExit)) {
				cause = cause.getCause();
			}
			if (cause == null) {
				throw e;
			}
			processEnded = true;
		} finally {
			System.setSecurityManager(previous);
		}
	}

	private static class ProcessExit extends SecurityException {
	}

	/** The text of each row the list shows, the row's text views joined with " | ". */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			// Rows are built fresh from the adapter, so the list includes every row, also those
			// scrolled out of view, unlike what the screen shows.
			collectText(adapter.getView(i, null, list), row);
			rows.add(row.toString());
		}
		return rows;
	}

	private static void collectText(View view, StringBuilder row) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				row.append(row.length() > 0 ? " | " : "").append(text);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}

	/** Taps the row of the list whose text starts with the given title. */
	public static void tap(ListView list, String title) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(title)) {
				// The click gets a freshly built row view rather than the one on screen, and it
				// reaches rows out of view as well.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows);
	}

	/**
	 * Ends the app's process as a device does with an app in the background, then taps the app's
	 * icon again: the activity is paused and stopped, the process goes without further callbacks,
	 * and a new process starts the service and the launcher activity on the same app data and the
	 * same storage.
	 */
	public Phone restart(File musicStorage) throws IOException {
		main.pause().stop();
		run(300);
		// The storage stays mounted; the new boot mounts it again.
		shadowOf(app.getSystemService(StorageManager.class)).resetStorageVolumeList();
		return start(musicStorage);
	}

	/** Presses and holds the row of the list whose text starts with the given title. */
	public static void longTap(ListView list, String title) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(title)) {
				list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
						list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows);
	}

	/** Draws the activity's window into a PNG file. */
	public void screenshot(File png) throws IOException {
		View root = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
