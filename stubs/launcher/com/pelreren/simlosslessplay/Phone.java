package com.pelreren.simlosslessplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone around the app under Robolectric; it is no part of the app. It does what
 * the system and the launcher do on a device: grants the storage permission, mounts a folder as
 * the device's music storage, starts the playback service's process, launches the launcher
 * activity with the launcher's intent, delivers the intents the app sends to its service, and lets
 * the main looper run in real time (the native stand-in plays by the wall clock). It also reads
 * the screen back: the rows of a list, and a PNG of the window.
 */
public class Phone {
	final Application app;
	private final List<ActivityController<? extends Activity>> others = new ArrayList<>();
	final ServiceController<SimPlaySrv> service;
	ActivityController<MainActivityV2> main;
	private int startId;

	private Phone(File musicStorage) throws IOException {
		app = RuntimeEnvironment.getApplication();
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
		main = Robolectric.buildActivity(MainActivityV2.class, intent).setup();
		run(300);
		return main.get();
	}

	/** Starts the activity the intent names, as the system does for an app or for its search. */
	public Activity startActivity(Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		others.add(controller);
		run(300);
		return controller.get();
	}

	/** Starts the activity the app last asked the system to start. */
	public Activity startNextActivity() throws ClassNotFoundException {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return startActivity(intent);
	}

	public MainActivityV2 activity() {
		return main.get();
	}

	/**
	 * Lets the phone run for the given wall-clock time: the main looper's clock follows the real
	 * one, and the intents the app starts its service with reach the service.
	 */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			deliverServiceIntents();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
				service.get().onStartCommand(intent, 0, ++startId);
			}
		}
	}

	/** The text of each row the list shows, the row's text views joined with " | ". */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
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
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows);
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
