/*
 * Runs the music player as an Android service. It keeps the now-playing list (playlist), a current
 * index and a shuffle order, and drives the native engine and an AudioDecoder through PlayerState
 * changes. It mirrors those changes to the notification, the lock screen, the media session, a
 * home-screen widget and scrobbler broadcasts. A track must be opened by prepareTrack before
 * seekTo or startPlayback act, since both need a nonzero decoder start offset. Most UI and
 * broadcast work is posted as runnables on the handler created in onCreate, so listeners hear of
 * changes after the calling method returns. Audio effects run either as platform Equalizer,
 * Virtualizer and BassBoost objects or through native calls, restored from the package's _AudioFx
 * preferences.
 */
package com.pelreren.simlosslessplay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Base64;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SimPlaySrv extends Service implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Binder returned by onBind and handed to SimPlayApp in onCreate; handleMediaButton also calls
	 * reloadPreferences on it before restoring the list for a widget.
	 */
	private final SimPlaySrvStub serviceBinder = new SimPlaySrvBinder(this);

	/**
	 * Set once handleMediaButton has rebuilt the playlist for a widget intent that arrived with no
	 * bound callbacks; later widget intents then skip that restore.
	 */
	private boolean widgetInitialized = false;

	/**
	 * Play order of the now-playing MusicInfo items. Edits go through synchronized methods, and
	 * each entry's addedTime holds its database row id, or -1 when it has no row.
	 */
	final ArrayList playlist = new ArrayList();

	/**
	 * A LinkedHashSet, so iteration order is the shuffle order. contains and remove use equals,
	 * while the shuffle lookups compare references. It stays empty until shuffle navigation first
	 * builds it.
	 */
	final Set shuffleQueue = new LinkedHashSet();

	/**
	 * -1 means no current track. setCurrentIndex maps any out-of-range value to -1.
	 */
	int currentIndex = -1;

	private boolean sleepTriggered = false;

	/**
	 * Can differ from playlist.get(currentIndex) after edits; the removal methods use it to find
	 * where the current track ended up.
	 */
	MusicInfo currentMusic = null;

	/**
	 * Filled by prepareTrack from the file's tags and emptied there when it exceeds 1,024,000
	 * bytes.
	 */
	String lyrics = "";

	/**
	 * handleMediaButton uses only the count from beginBroadcast, to see whether any client is
	 * registered.
	 */
	final RemoteCallbackList<SimPlaySrvCallback> callbackList = new RemoteCallbackList<SimPlaySrvCallback>();

	final AudioDecoder decoder = new AudioDecoder();

	PlayerState playState = PlayerState.MPS_UNINIT;

	PlayMode playMode = PlayMode.Normal;

	private PowerManager powerManager = null;

	private PowerManager.WakeLock wakeLock = null;

	private HeadsetReceiver headsetReceiver = null;

	ScreenReceiver screenReceiver;

	private byte[] albumArtBytes;

	boolean mediaSessionSupported;

	MediaSessionCompat mediaSession;

	String scrobblerType;

	private Bitmap notificationBigIcon;

	private Bitmap notificationIcon;

	private long albumIconModified;

	private int audioFxMode;

	boolean useNativeAudioFx;

	public static Equalizer equalizer;

	public static Virtualizer virtualizer;

	public static BassBoost bassBoost;

	/**
	 * When true, savePlayList writes no per-track rows. appendSongs sets it, and moveSong and
	 * removeByIndexes(…, true) clear it.
	 */
	boolean playFromQueue;

	/**
	 * True after c() returned 2 in prepareTrack. startPlayback then posts a fresh AudioFxSetupTask
	 * even if one was already scheduled.
	 */
	private boolean needsPrepareDelay;

	/**
	 * Set when startPlayback schedules AudioFxSetupTask. While set, checkAudioFx only aligns the
	 * enable flags with preferences instead of calling startAudioFx(false), and prepareTrack
	 * leaves effects running unless needsPrepareDelay is also set.
	 */
	private boolean delayedStartPending;

	/**
	 * Read by startAudioFx: platform effect objects are built when this is false or audioFxMode is
	 * 2; otherwise the native effect path is tried.
	 */
	private boolean nativeOutputEnabled = false;

	private Bitmap widgetIcon;

	/**
	 * Set by the first notifyScrobbler that gets past its enable check; from then on prepareTrack
	 * sends a skip notice for each newly opened track.
	 */
	private boolean stateNotified;

	/**
	 * Together with albumIconModified, the cache key for the decoded cover bitmaps in getAlbumArt.
	 * They are rebuilt when the path or the file's modification time differs.
	 */
	private String lastArtPath = "";

	ComponentName mediaButtonReceiver;

	RemoteControlClient remoteControlClient;

	Handler handler;

	AudioManager audioManager;

	/**
	 * Focus bookkeeping. focusLossPaused is true from a transient loss until the next gain, and
	 * while it is set startPlayback refuses calls with updateUi false.
	 */
	boolean mediaButtonMode;

	boolean focusGranted;

	boolean focusAvailable;

	boolean focusLossPaused = false;

	/**
	 * PlayerState ordinal captured at the first transient loss, -1 when no loss is pending. A
	 * second loss before a gain keeps the first value.
	 */
	int savedFocusState = -1;

	/**
	 * Headset state captured with savedFocusState, -1 when none or when there is no headset
	 * receiver.
	 */
	int savedHeadsetState = -1;

	/**
	 * When true, a permanent focus loss neither pauses nor posts a media-session release; only
	 * focusAvailable is cleared.
	 */
	boolean ignoreFocusLoss = false;

	/**
	 * In queue mode nothing is written per track. Tracks without a row get one, with its id kept
	 * in addedTime. trackIndex holds the 1-based position and is written for a new row and when it
	 * changed; the third track gets 3.
	 */
	final synchronized void savePlayList() {
		long startTime = SystemClock.uptimeMillis();
		MusicInfoDao dao = new MusicInfoDao(this, true, true);
		if(!playFromQueue) {
			for(int i = 0; i < playlist.size(); i++ ) {
				MusicInfo mif = (MusicInfo) playlist.get(i);
				if(!mif.hasCoverArt && mif.addedTime == -1) {
					mif.addedTime = dao.addToNowPlayingList(mif);
					mif.hasCoverArt = true;
					// The new row has no sequence yet, whatever trackIndex a named queue gave it.
					mif.trackIndex = 0;
				}
				if(mif.trackIndex != i + 1) {
					mif.trackIndex = i + 1;
					dao.updateNowPlayingSequence(mif, mif.trackIndex);
				}
			}
		}
		dao.endSession(false);
		String msg = "savePlayListToSharedPreferences " + (SystemClock.uptimeMillis() - startTime);
	}

	/**
	 * Reads the plain custom band string ("band|level;…") from the package-named _AudioFx
	 * preferences, or "" when none is stored.
	 */
	String getCustomBandLevel() {
		return getSharedPreferences(getApplication().getPackageName() + "_AudioFx", 0)
		.getString("AudioFxEqualizerCustomBandLevel", "");
	}

	/**
	 * Reads the encoded list of saved custom presets that setupAudioFx parses: selected index,
	 * count, then pairs of Base64 name and band levels. Returns "" when none is stored.
	 */
	String getCustomBandLevel2() {
		return getSharedPreferences(getApplication().getPackageName() + "_AudioFx", 0)
		.getString("AudioFxEqualizerCustomBandLevel2", "");
	}

	/**
	 * Writes the live effect state plus both band strings with a synchronous commit. Without
	 * native effects, equalizer, virtualizer and bassBoost must be non-null, as their getters are
	 * called directly.
	 */
	void saveAudioFxSettings(String customBandLevel, String customBandLevel2) {
		String prefsName = getApplication().getPackageName() + "_AudioFx";
		boolean bassBoostEnable = false;
		SharedPreferences.Editor editor = getSharedPreferences(prefsName, 0).edit();
		// As read here and in setupAudioFx, slot 1 is the equalizer enable flag and 2 its preset,
		// 4 and 5 the virtualizer flag and strength, and 7 and 8 the bass boost flag and strength.
		// Slots 3 and 6 gate the strength settings in setupAudioFx.
		int[] audioFxValues = new int[9];
		if(useNativeAudioFx) {
			getAudioFxInitValues(audioFxValues);
		}
		short currentPreset = useNativeAudioFx ? (short) audioFxValues[2] : AudioFxActivityPreference.currentEqualizerPreset(equalizer);
		editor.putBoolean("AudioFxEqualizerEnable", useNativeAudioFx ? audioFxValues[1] == 1 : equalizer.getEnabled());
		editor.putBoolean("AudioFxVirtualizerEnable", useNativeAudioFx ? audioFxValues[4] == 1 : virtualizer.getEnabled());
		if(useNativeAudioFx) {
			if(audioFxValues[7] == 1) {
				bassBoostEnable = true;
			}
		} else {
			bassBoostEnable = bassBoost.getEnabled();
		}
		editor.putBoolean("AudioFxBassBoostEnable", bassBoostEnable);
		editor.putInt("AudioFxEqualizerCurrentPreset", currentPreset);
		editor.putString("AudioFxEqualizerCustomBandLevel", customBandLevel);
		editor.putString("AudioFxEqualizerCustomBandLevel2", customBandLevel2);
		editor.putInt("AudioFxVirtualizerStrength", useNativeAudioFx ? audioFxValues[5] : (int) virtualizer.getRoundedStrength());
		editor.putInt("AudioFxBassBoostStrength", useNativeAudioFx ? audioFxValues[8] : (int) bassBoost.getRoundedStrength());
		editor.commit();
	}

	/**
	 * Registers one ScreenReceiver for screen on and off; repeated register calls do nothing while
	 * one exists, and unregistering without one is a no-op.
	 */
	void setScreenReceiver(boolean register) {
		if(register) {
			if(screenReceiver == null) {
				screenReceiver = new ScreenReceiver(this, null);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.SCREEN_ON");
				filter.addAction("android.intent.action.SCREEN_OFF");
				registerReceiver(screenReceiver, filter);
			}
		} else if(screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	int getTrackDuration() {
		return decoder.getDuration();
	}

	/**
	 * Stores the position in seconds under the key that stopAndRelease also writes.
	 * handleMediaButton prefers this value over the app preference of the same name.
	 */
	void saveSeekTime(int seconds) {
		SharedPreferences.Editor editor = getSharedPreferences("sharedprefs_preferences2", 0).edit();
		editor.putInt("CurrentPlaySeekTime", seconds);
		editor.commit();
	}

	/**
	 * Returns -1 when no position was saved.
	 */
	int getSavedSeekTime() {
		return getSharedPreferences("sharedprefs_preferences2", 0).getInt("CurrentPlaySeekTime", -1);
	}

	/**
	 * Resumes an open track; returns false when nothing is open or the state cannot be resumed.
	 * The state is set to playing before the wake lock, focus request and session update, so the
	 * posted runnables see the new state.
	 */
	synchronized boolean startPlayback(boolean updateUi) {
		// updateUi true overrides a pause left by a transient focus loss. The focus-gain handler
		// passes false, so it only resumes when no loss is pending.
		if((updateUi || !focusLossPaused) && decoder.getStartOffset() != 0L) {
			// only the prepare, pause and seek states can be resumed
			int ordinal = getPlayState().ordinal();
			if(ordinal != 1 && ordinal != 3 && ordinal != 6) {
				return false;
			}
			setPlayState(PlayerState.MPS_PLAYING);
			acquireLock();
			requestAudioFocus();
			postPlayStateChanged();
			// When b() is true, i(false) and a() run. Otherwise the calling thread is raised to
			// urgent-audio priority before e(), and effect setup is scheduled one second later.
			if(b()) {
				i(false);
				a();
				updateNotification(true);
				notifyLockScreen();
			} else {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				e();
				updateNotification(true);
				notifyLockScreen();
				// Posts at most one setup task per prepare: delayedStartPending blocks repeats
				// unless needsPrepareDelay asks for another. needsPrepareDelay is cleared here so
				// the next start does not repost.
				if(needsPrepareDelay || !delayedStartPending) {
					delayedStartPending = true;
					needsPrepareDelay = false;
					handler.postDelayed(new AudioFxSetupTask(this), 1000L);
				}
			}
			notifyScrobbler(false, true, false);
			return true;
		} else {
			return false;
		}
	}

	boolean subsongSkipEnabled = true;

	int sleepMinutes = 0;

	long sleepStartTime = 0L;

	boolean scrobbleEnabled = false;

	String activityClassName = MainActivityV2.class.getName();

	boolean lastPlaying = false;

	/**
	 * Sleep timer that counts only while the screen is off. With sleepMinutes 30, the first check
	 * with the screen off stores the time, and once 1800 seconds have passed
	 * ExitRequestBroadcaster is posted once, guarded by sleepTriggered. Turning the screen on
	 * resets the start to 0, so the count restarts.
	 */
	void checkCloseScreenPlayTimes() {
		if(sleepMinutes > 0 || sleepStartTime != 0L) {
			if(sleepMinutes > 0 && !(Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn())) {
				// Uptime seconds, which do not advance while the device is in deep sleep.
				long nowTime = SystemClock.uptimeMillis() / 1000L;
				String msg = "nNowTime = " + nowTime;
				if(sleepStartTime == 0L) {
					sleepStartTime = nowTime;
				}
				int costTime = (int)(nowTime - sleepStartTime);
				if(costTime >= sleepMinutes * 60 && !sleepTriggered) {
					sleepTriggered = true;
					handler.post(new ExitRequestBroadcaster(this));
				}
			} else {
				sleepStartTime = 0L;
			}
		}
	}

	/**
	 * From ordinal 2 it pauses through f(), sends a stop notice, refreshes the notification and
	 * lock screen, and posts PlaybackSaveTask. From ordinals 1 and 6 it only marks the state
	 * paused, so a later start can still run. Any other state returns false unchanged.
	 */
	final synchronized boolean pausePlayback() {
		int ordinal = getPlayState().ordinal();
		if(ordinal == 2) {
			setPlayState(PlayerState.MPS_PAUSE);
			f();
			notifyScrobbler(false, false, true);
			updateNotification(true);
			notifyLockScreen();
			handler.post(new PlaybackSaveTask(this));
			return true;
		}
		if(ordinal != 1 && ordinal != 6) {
			return false;
		}
		setPlayState(PlayerState.MPS_PAUSE);
		requestAudioFocus();
		postPlayStateChanged();
		return true;
	}

	/**
	 * Saves the position in seconds only when the player was initialised. It then stops, clears
	 * the widget and notification metadata, releases native and decoder state, drops the wake lock
	 * and leaves the foreground notification. It returns true in every case.
	 */
	final boolean stopAndRelease() {
		if(playState != PlayerState.MPS_UNINIT) {
			int playSeek = g() / 1000;
			SharedPreferences preferences = getSharedPreferences("sharedprefs_preferences2", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("CurrentPlaySeekTime", playSeek);
			editor.commit();
		}

		stopPlayback();
		updateMetadata(false, true);
		d();
		decoder.reset();
		setPlayState(PlayerState.MPS_UNINIT);
		releaseLock();
		if(notification != null) {
			notification.stopForegroundNotification();
			notification = null;
		}
		return true;
	}

	/**
	 * Does nothing when neither platform effects nor native effects are active. Before the delayed
	 * setup is scheduled, it tears effects down through startAudioFx(false). After that, it only
	 * flips enable flags that differ from the saved preferences, so effect objects and their
	 * settings survive.
	 */
	final void checkAudioFx() {
		String msg = "startAudioFx checkAudioFx0 " + useNativeAudioFx;
		if(equalizer != null || useNativeAudioFx) {
			if(!delayedStartPending) {
				startAudioFx(false);
			} else {
				SharedPreferences currentAudioFxSource = this.getSharedPreferences(getApplication().getPackageName() + "_AudioFx", 0);
				boolean equalizerEnable = currentAudioFxSource.getBoolean("AudioFxEqualizerEnable", false);
				boolean virtualizerEnable = currentAudioFxSource.getBoolean("AudioFxVirtualizerEnable", false);
				boolean bassBoostEnable = currentAudioFxSource.getBoolean("AudioFxBassBoostEnable", false);
				if(!useNativeAudioFx) {
					if(equalizer.getEnabled() != equalizerEnable) {
						equalizer.setEnabled(equalizerEnable);
					}
					if(virtualizer.getEnabled() != virtualizerEnable) {
						virtualizer.setEnabled(virtualizerEnable);
					}
					if(bassBoost.getEnabled() != bassBoostEnable) {
						bassBoost.setEnabled(bassBoostEnable);
					}
				} else {
					int[] audioFxInitValues = new int[9];
					getAudioFxInitValues(audioFxInitValues);
					if(audioFxInitValues[1] == 1 != equalizerEnable) {
						this.setEqualizerEnable(equalizerEnable);
					}
					if(audioFxInitValues[4] == 1 != virtualizerEnable) {
						this.setVirtualizerEnable(virtualizerEnable);
					}
					if(audioFxInitValues[7] == 1 != bassBoostEnable) {
						this.setBassBoostEnable(bassBoostEnable);
					}
				}
			}
		}
	}

	/**
	 * forceClear empties the stored now-playing rows even when the in-memory list is already
	 * empty. The shuffle order is dropped along with the list.
	 */
	synchronized void clearPlaylist(boolean forceClear) {
		if(forceClear || playlist.size() > 0) {
			MusicInfoDao dao = new MusicInfoDao(this, true, true);
			dao.clearNowPlayingList();
			playlist.clear();
			shuffleQueue.clear();
			dao.endSession(false);
		}
	}

	private static native void a();

	private static native boolean b();

	private static native int c();

	private static native void d();

	private static native boolean e();

	private static native void f();

	static native int g();

	private static native void h();

	private static native void i(boolean enable);

	private native boolean isAudioFxSupported();

	private static native void j(long handle);

	private static native boolean k();

	private native void l();

	final native void m(boolean enable);

	final native int n();

	final native void o(int value);

	private native boolean p();

	/**
	 * A valid index only updates currentMusic. An invalid one clears it and refreshes the
	 * notification and lock screen, so they stop showing a track.
	 */
	final void setCurrentIndex(int index) {
		currentIndex = index < 0 || index >= playlist.size() ? -1 : index;
		if(currentIndex >= 0) {
			currentMusic = (MusicInfo) playlist.get(currentIndex);
		} else {
			currentMusic = null;
			updateNotification(true);
			notifyLockScreen();
		}
	}

	/**
	 * Removes every track whose rootName equals one of paths, deleting its database row when it
	 * has one. The loop index advances only past kept tracks, because removal shifts the next
	 * track into slot i. foundIndex is the first kept track matching currentMusic. currentIndex
	 * takes it only when the old index no longer points at currentMusic: with [A,B,C], current C
	 * at 2 and B removed, C is found at 1 and currentIndex becomes 1.
	 */
	public synchronized void removeByPaths(String[] paths) {
		MusicInfoDao dao = new MusicInfoDao(this, true, true);
		int foundIndex = -1;
		for(int i = 0; i < playlist.size(); ) {
			boolean removed = false;
			for(int j = 0; j < paths.length; j++ ) {
				if(((MusicInfo) playlist.get(i)).rootName.equals(paths[j])) {
					long id = ((MusicInfo) playlist.get(i)).addedTime;
					if(id != -1L)
						dao.removeFromNowPlayingList(id);
					shuffleQueue.remove(playlist.get(i));
					playlist.remove(i);
					removed = true;
					break;
				}
			}
			if(!removed) {
				if(foundIndex == -1 && currentMusic != null && currentMusic.matchesTrack((MusicInfo) playlist.get(i), true)) {
					foundIndex = i;
				}
				i++;
			}
		}
		dao.endSession(false);
		if(currentIndex != foundIndex && (currentIndex < 0 || currentIndex >= playlist.size() || !((MusicInfo) playlist.get(currentIndex)).matchesTrack(currentMusic, true))) {
			currentIndex = foundIndex;
		}
	}

	/**
	 * Walks indexes from the end, so removing a later slot does not shift earlier ones; this
	 * relies on ascending order. A repeated index removes whichever track has moved into that
	 * slot. With current at 4 and indexes {1,3}, removing 3 makes it 3, then removing 1 makes it
	 * 2. Removing the current slot sets -1. A final check clears the index if it no longer points
	 * at currentMusic.
	 */
	public synchronized void removeByIndexes(int[] indexes, boolean turnOffQueue) {
		MusicInfoDao dao = new MusicInfoDao(this, true, true);
		for(int i = indexes.length - 1; i >= 0; i-- ) {
			if(indexes[i] >= 0 && indexes[i] < playlist.size()) {
				long id = ((MusicInfo) playlist.get(indexes[i])).addedTime;
				if(id != -1L)
					dao.removeFromNowPlayingList(id);
				shuffleQueue.remove(playlist.get(indexes[i]));
				playlist.remove(indexes[i]);
				if(indexes[i] == currentIndex) {
					currentIndex = -1;
				} else if(indexes[i] < currentIndex) {
					currentIndex-- ;
				}
			}
		}
		dao.endSession(false);
		if(currentIndex < 0 || currentIndex >= playlist.size() || !((MusicInfo) playlist.get(currentIndex)).matchesTrack(currentMusic, true)) {
			currentIndex = -1;
		}
		if(turnOffQueue) {
			playFromQueue = false;
		}
	}

	/**
	 * Handles the MEDIA_BUTTON intents delivered through onStartCommand. A widget intent first
	 * restores the saved playlist when no client is bound, then the key code in the
	 * MediaButtonReceiver extra picks the action. Other actions and null intents are ignored.
	 */
	void handleMediaButton(Intent intent) {
		if(intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
			String msg = "onStartCommand haha " + intent.getIntExtra("MediaButtonReceiver", 0) + " " + playState + " "
			+ intent.getBooleanExtra("FromAppWidget", false);
			if(intent.getBooleanExtra("FromAppWidget", false)) {
				// beginBroadcast must always be paired with finishBroadcast; only the returned
				// count of registered callbacks is used here.
				int count = callbackList.beginBroadcast();
				callbackList.finishBroadcast();
				if(count != 0 || widgetInitialized) ;
				else {
					try {
						serviceBinder.reloadPreferences();
					} catch(RemoteException ex) {
					}

					// Reloads the stored now-playing rows and renumbers their sequence from 1, as
					// savePlayList does, before reading the saved current item.
					MusicInfoDao dao = new MusicInfoDao(this, true, true);
					ArrayList tracks = new ArrayList();
					Cursor cursor = dao.queryNowPlayingList();
					tracks.ensureCapacity(cursor.getCount());
					while(cursor.moveToNext())
						tracks.add(dao.readMusicInfo(cursor, true));
					cursor.close();
					for(int i = 0; i < tracks.size(); i++ ) {
						MusicInfo mif = (MusicInfo) tracks.get(i);
						if(mif.trackIndex != i + 1) {
							mif.trackIndex = i + 1;
							dao.updateNowPlayingSequence(mif, mif.trackIndex);
						}
					}
					// Commits the writable dao's open transaction directly and releases the
					// helper, so dao2 then reads through a fresh read-only connection.
					if(dao.inTransaction) {
						dao.database.setTransactionSuccessful();
						dao.database.endTransaction();
					}
					MusicDbHelper.release();
					MusicInfoDao dao2 = new MusicInfoDao(this, false, false);
					MusicInfo current = dao2.getNowPlayingItem();
					dao2.endSession(false);
					// In queue mode the tracks come from the current item's queue group rather
					// than the stored list, and appendSongs records queue mode.
					playFromQueue = MainActivityV2.getAppPreferences(this).getBoolean("IsPlayMusicInMusicQueue", false);
					boolean hasSongs = false;
					if(current != null) {
						if(!playFromQueue) {
							if(tracks.size() > 0) {
								addPlayableSongs(tracks, current, false);
								hasSongs = true;
							}
						} else {
							tracks = MusicInfoDao.loadQueueGroup(this, current.rootName);
							addPlayableSongs(tracks, current, true);
							hasSongs = true;
						}
						// Restores the last position and leaves the track paused. The service-side
						// saved seconds win when present (≥ 0); otherwise the app preference is
						// used, defaulting to 0.
						if(hasSongs && prepareTrack(false)) {
							int seek = MainActivityV2.getAppPreferences(this).getInt("CurrentPlaySeekTime", 0);
							SharedPreferences previousPrefs = this.getSharedPreferences("sharedprefs_preferences2", 0);
							int previousSeek = previousPrefs.getInt("CurrentPlaySeekTime", -1);
							seekTo((double)(previousSeek >= 0 ? previousSeek : seek));
							pausePlayback();
						}
					} else if(tracks.size() > 0) {
						addPlayableSongs(tracks, null, false);
					}
					widgetInitialized = true;
				}
				if(intent.getBooleanExtra("FromAppWidgetRequestInfo", false)) {
					updateNotification(true);
				}
			}
			switch(intent.getIntExtra("MediaButtonReceiver", 0)) {
			case KeyEvent.KEYCODE_HEADSETHOOK :
				// One click toggles play and pause, two skip to the next track and three go back;
				// other counts do nothing.
				int headsetClickTimes = intent.getIntExtra("headset_click_times", 1);
				msg = "onStartCommand haha1 " + intent.getIntExtra("MediaButtonReceiver", 0) + " " + playState + " "
				+ headsetClickTimes;
				switch(headsetClickTimes) {
				case 1 :
					togglePlayPause();
					break;
				case 2 :
					playNext();
					break;
				case 3 :
					playPrevious();
					break;
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY :
				// A play request naming a file is ignored unless it names the current track. With
				// no current track, playNext starts from the list.
				String str = intent.getStringExtra("song_filepath");
				if(str != null && (currentMusic == null || !str.equals(currentMusic.filePath)))
					break;
				if(currentMusic != null) {
					startPlayback(true);
					break;
				}
				playNext();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE :
				togglePlayPause();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS :
				playPrevious();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE :
				String str3 = intent.getStringExtra("song_filepath");
				if(str3 != null && (currentMusic == null || !str3.equals(currentMusic.filePath)))
					break;
				if(playState == PlayerState.MPS_PLAYING)
					pausePlayback();
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT :
				playNext();
				break;
			// Posts the exit request once; sleepTriggered stops repeats, as in the sleep timer.
			case KeyEvent.KEYCODE_MEDIA_CLOSE :
				if(sleepTriggered)
					break;
				sleepTriggered = true;
				handler.post(new ExitRequestBroadcaster(this));
				break;
			default :
			}
		}
	}

	/**
	 * Focus is requested on the handler thread through AudioFocusRunnable, not inline.
	 */
	final void requestAudioFocus() {
		handler.post(new AudioFocusRunnable(this));
	}

	/**
	 * Posts the media-session refresh and broadcasts the lock-screen event for its activity.
	 */
	final void notifyLockScreen() {
		int sdkInt = Build.VERSION.SDK_INT;
		handler.post(new MediaSessionUpdater(this));
		sendBroadcast(new Intent("com.pelreren.simlosslessplay.LockScreenActivityEvent"));
	}

	/**
	 * From ordinal 2 it sends a stop notice before changing state, and ordinal 3 is changed
	 * silently. In every state, k() decides the return value.
	 */
	final synchronized boolean stopPlayback() {
		int ordinal = getPlayState().ordinal();
		if(ordinal == 2) {
			notifyScrobbler(false, false, true);
			setPlayState(PlayerState.MPS_STOP);
		} else if(ordinal == 3) {
			setPlayState(PlayerState.MPS_STOP);
		}
		return k();
	}

	final void postReleaseMediaSession() {
		handler.post(new MediaSessionReleaseTask(this));
	}

	final void releaseLock() {
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Below API 21 it unregisters the RemoteControlClient and the media button receiver; from API
	 * 21 it releases the MediaSessionCompat. Fields are nulled so a repeated call does nothing.
	 */
	final void releaseMediaSession() {
		if(Build.VERSION.SDK_INT < 21) {
			if(audioManager != null) {
				if(remoteControlClient != null) {
					audioManager.unregisterRemoteControlClient(remoteControlClient);
					remoteControlClient = null;
				}
				if(mediaButtonReceiver != null) {
					audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
					mediaButtonReceiver = null;
				}
			}
		} else if(mediaSession != null) {
			mediaSession.release();
			mediaSession = null;
		}
	}

	/**
	 * The lock is not reference counted, so repeated acquires need only one release.
	 */
	private void acquireLock() {
		if(wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/**
	 * Captures the state now, so the broadcast reports the state from the moment it was posted
	 * even if it changes before the runnable runs.
	 */
	final void requestPlayInfo() {
		PlayerState state = playState;
		handler.post(new PlayStateBroadcaster(this, state));
	}

	/**
	 * Setting the same state again returns early, so no duplicate broadcast is posted.
	 */
	void setPlayState(PlayerState state) {
		if(playState == state) {
			return;
		}
		String msg = "setPlayState " + state.toString();
		playState = state;
		requestPlayInfo();
	}

	/**
	 * Copies up to dest.length items starting at fromIndex and returns the count. With 10 tracks,
	 * fromIndex 7 and a dest of 5, three items are copied and 3 is returned. An out-of-range start
	 * returns 0. When dest has room to spare, toArray sets the slot after the last copied item to
	 * null.
	 */
	int copyPlaylistRange(int fromIndex, MusicInfo[] dest) {
		if(fromIndex >= 0 && fromIndex < playlist.size()) {
			int count = playlist.size() - fromIndex;
			if(count > dest.length) {
				count = dest.length;
			}

			playlist.subList(fromIndex, fromIndex + count).toArray(dest);
			return count;
		} else {
			return 0;
		}
	}

	/**
	 * Returns "" when no track is open.
	 */
	final synchronized String getStreamInfo() {
		return decoder.getStartOffset() != 0L ? decoder.getStreamInfo() : "";
	}

	/**
	 * The prefix must be lowercase, since names are lowered with Locale.US before matching. The
	 * first match in array order wins, so the caller's sort decides among several.
	 */
	private static File findFileStartingWith(File[] files, String start) {
		for(File file : files) {
			if(file.getName().toLowerCase(Locale.US).startsWith(start)) {
				return file;
			}
		}

		return null;
	}

	/**
	 * Finds an image beside a track. It lists the track's folder and, if that shows no entries,
	 * the parent folder, then prefers names starting with cover, front and back in that order.
	 * Otherwise it takes the first entry of the sorted list, whatever it is. It returns null when
	 * the track is not a file, the folder is unreadable or nothing is listed.
	 */
	public static String findCoverPath(MusicInfo currentMusic) {
		String path = null;
		File targetFile = new File(currentMusic.filePath);
		if(targetFile.isFile()) {
			File pf = targetFile.getParentFile();
			if(pf.canRead()) {
				File[] files = pf.listFiles(MainActivityV2.hiddenFilter);
				if(files.length > 0) {
					Arrays.sort(files, MainActivityV2.timeComparator);
				} else {
					pf = pf.getParentFile();
					if(pf.canRead()) {
						files = pf.listFiles(MainActivityV2.hiddenFilter);
						if(files.length > 0) {
							Arrays.sort(files, MainActivityV2.timeComparator);
						}
					}
				}

				targetFile = findFileStartingWith(files, "cover");
				if(targetFile == null) {
					targetFile = findFileStartingWith(files, "front");
				}

				if(targetFile == null) {
					targetFile = findFileStartingWith(files, "back");
				}

				if(targetFile == null && files.length > 0) {
					targetFile = files[0];
				}

				if(targetFile != null) {
					path = targetFile.getPath();
				}
			}
		}
		String msg = "updateNowPlayingImage path = " + path;
		return path;
	}

	/**
	 * Null unless a track is open and currentMusic is set.
	 */
	public String getCoverPath() {
		return this.decoder.getStartOffset() != 0L && this.currentMusic != null ? findCoverPath(this.currentMusic) : null;
	}

	final void postPlayStateChanged() {
		handler.post(new MediaSessionSetupTask(this));
	}

	/**
	 * With start true and audioFxMode 2 or native output off, it creates any missing platform
	 * effects at priority 0 on session n(). If creation throws IllegalArgumentException,
	 * everything is torn down and false is returned. Otherwise it releases the platform objects
	 * and switches to native effects when isAudioFxSupported allows. With start false, it releases
	 * all effects and clears native mode.
	 */
	boolean startAudioFx(boolean start) {
		String msg = "startAudioFx " + start;
		if(start) {
			if(audioFxMode == 2 || !nativeOutputEnabled) {
				int sessionId = n();
				try {
					if(equalizer == null) {
						equalizer = new Equalizer(0, sessionId);
					}

					if(virtualizer == null) {
						virtualizer = new Virtualizer(0, sessionId);
					}

					if(bassBoost == null) {
						bassBoost = new BassBoost(0, sessionId);
					}
				} catch(IllegalArgumentException ex) {
					String errorMessage = "startAudioFx error:" + ex;
					startAudioFx(false);
					return false;
				}
			} else {
				if(equalizer != null) {
					equalizer.release();
					equalizer = null;
				}

				if(virtualizer != null) {
					virtualizer.release();
					virtualizer = null;
				}

				if(bassBoost != null) {
					bassBoost.release();
					bassBoost = null;
				}

				if(!this.isAudioFxSupported()) {
					useNativeAudioFx = false;
					return false;
				}

				useNativeAudioFx = true;
			}
		} else {
			if(equalizer != null) {
				equalizer.release();
				equalizer = null;
			}

			if(virtualizer != null) {
				virtualizer.release();
				virtualizer = null;
			}

			if(bassBoost != null) {
				bassBoost.release();
				bassBoost = null;
			}
			useNativeAudioFx = false;
		}
		return true;
	}

	/**
	 * Applies saved effect settings. When shouldStart is false and all three effects are disabled,
	 * it only tears down. When shouldStart is true and effects are already active, it returns at
	 * once without reapplying. A preset of -1 means custom band levels.
	 */
	synchronized boolean setupAudioFx(boolean shouldStart) {
		String msg = "setupAudioFx :" + shouldStart;
		SharedPreferences currentAudioFxSource = this.getSharedPreferences(getApplication().getPackageName() + "_AudioFx", 0);
		boolean equalizerEnable = currentAudioFxSource.getBoolean("AudioFxEqualizerEnable", false);
		boolean virtualizerEnable = currentAudioFxSource.getBoolean("AudioFxVirtualizerEnable", false);
		boolean bassBoostEnable = currentAudioFxSource.getBoolean("AudioFxBassBoostEnable", false);
		short currentPreset = (short)currentAudioFxSource.getInt("AudioFxEqualizerCurrentPreset", -1);
		String customBandLevels = currentAudioFxSource.getString("AudioFxEqualizerCustomBandLevel", "");
		String encodedCustomBandLevels = currentAudioFxSource.getString("AudioFxEqualizerCustomBandLevel2", "");
		short virtualizerStrength = (short)currentAudioFxSource.getInt("AudioFxVirtualizerStrength", 0);
		short bassBoostStrength = (short)currentAudioFxSource.getInt("AudioFxBassBoostStrength", 0);
		if(!shouldStart) {
			if(!equalizerEnable && !virtualizerEnable && !bassBoostEnable) {
				startAudioFx(false);
				return true;
			}
		} else if(this.useNativeAudioFx || equalizer != null || virtualizer != null || bassBoost != null) {
			return true;
		}
		if(!this.startAudioFx(true)) {
			return false;
		}
		if(!useNativeAudioFx) {
			equalizer.setEnabled(equalizerEnable);
			msg = "setupAudioFx currentpreset:" + currentPreset + " presetcount:" + equalizer.getNumberOfPresets() + " eqenable:"
			+ equalizerEnable;
			if(currentPreset != -1) {
				equalizer.usePreset(currentPreset);
			} else {
				ArrayList bandLevels = new ArrayList();
				int presetIndex = -1;
				try {
					ArrayList presetNames = new ArrayList();
					// The limit -1 keeps trailing empty fields. For
					// "1,2,<name>,<levels>,<name>,<levels>", presetIndex 1 selects the second
					// levels map. With nothing saved, the lone empty field fails parseInt, the
					// exception is caught, and presetIndex stays -1.
					String[] splits = encodedCustomBandLevels.split(",", -1);
					presetIndex = -1;

					// layout: selected index, preset count, then alternating name / band levels
					for(int i = 0; i < splits.length; ++i) {
						if(i == 0) {
							presetIndex = Integer.parseInt(splits[i]);
						} else if(i == 1) {
							Integer.parseInt(splits[i]);
						} else if(i % 2 == 0) {
							presetNames.add(new String(Base64.decode(splits[i], Base64.NO_WRAP)));
						} else {
							HashMap defBandLevel = new HashMap();
							AudioFxActivity.decodeBandLevels(splits[i], defBandLevel);
							bandLevels.add(defBandLevel);
						}
					}

					if(presetIndex >= 0 && presetIndex >= bandLevels.size()) {
						presetIndex = -1;
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}

				short numberOfBands = equalizer.getNumberOfBands();
				if(presetIndex >= 0) {
					// A selected saved preset replaces the plain band string with its re-encoded
					// levels.
					customBandLevels = AudioFxActivity.encodeBandLevels((Map)bandLevels.get(presetIndex));
				}

				msg = "setupAudioFx2 pos:" + presetIndex;
				// Entries look like "0|300;1|-150": band 0 is set to 300 and band 1 to -150.
				// Entries without exactly two fields, or with a band outside the device's count,
				// are skipped. A non-numeric field throws NumberFormatException out of this
				// method.
				String[] bandSettings = customBandLevels.split(";");
				if(bandSettings.length > 0) {
					for(String setting : bandSettings) {
						String[] vals = setting.split("\\|");
						if(vals.length == 2) {
							short freqIndex = Short.parseShort(vals[0]);
							short level = Short.parseShort(vals[1]);
							if(freqIndex >= 0 && freqIndex < numberOfBands) {
								equalizer.setBandLevel(freqIndex, level);
							}
						}
					}
				}
			}

			// Strength and enable are applied only where the platform reports strength support.
			if(virtualizer.getStrengthSupported()) {
				virtualizer.setEnabled(virtualizerEnable);
				virtualizer.setStrength(virtualizerStrength);
			}

			if(bassBoost.getStrengthSupported()) {
				bassBoost.setEnabled(bassBoostEnable);
				bassBoost.setStrength(bassBoostStrength);
			}
		} else {
			this.setEqualizerEnable(equalizerEnable);
			msg = "setupAudioFx currentpreset:" + currentPreset + " eqenable:" + equalizerEnable;
			if(currentPreset != -1) {
				this.setEqualizerUsePreset(currentPreset);
			} else {
				// The native band count is the length of the returned array, 0 when it is null, so
				// every custom band is skipped then.
				int[] bandValues = this.getEqualizerBandValues();
				short levels = (short)(bandValues != null ? bandValues.length : 0);
				String[] split;
				if((split = customBandLevels.split(";")).length > 0) {
					for(String setting : split) {
						String[] vals = setting.split("\\|");
						if(vals.length == 2) {
							short bandIndex = Short.parseShort(vals[0]);
							short level = Short.parseShort(vals[1]);
							if(bandIndex >= 0 && bandIndex < levels) {
								this.setEqualizerBandLevel(bandIndex, level);
							}
						}
					}
				}
			}

			int[] audioFxInitValues = new int[9];
			this.getAudioFxInitValues(audioFxInitValues);
			if(audioFxInitValues[3] == 1) {
				this.setVirtualizerEnable(virtualizerEnable);
				this.setVirtualizerStrength(virtualizerStrength);
			}

			if(audioFxInitValues[6] == 1) {
				this.setBassBoostEnable(bassBoostEnable);
				this.setBassBoostStrength(bassBoostStrength);
			}
		}
		return true;
	}

	/**
	 * Seeks only with a track open and in the prepare or stop state. A non-empty error string from
	 * the decoder is posted as a message and ends the track as complete.
	 */
	synchronized boolean seekTo(double time) {
		if(decoder.getStartOffset() != 0L && (getPlayState() == PlayerState.MPS_PREPARE || getPlayState() == PlayerState.MPS_STOP)) {
			String errorMessage = decoder.seekTo(time);
			if(!errorMessage.equals("")) {
				postMessage(true, errorMessage);
				setPlayState(PlayerState.MPS_COMPLETE);
				return false;
			} else {
				String seekMessage = "seek " + time;
				setPlayState(PlayerState.MPS_SEEK);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * The second argument goes to prepareTrack as its force flag. After a transient focus loss
	 * with play false, the track is left prepared but not started.
	 */
	synchronized boolean prepareAndPlay(boolean play, boolean messageOnly) {
		if(prepareTrack(messageOnly)) {
			if(focusLossPaused && !play) {
				return true;
			} else {
				return this.startPlayback(play);
			}
		} else {
			return false;
		}
	}

	/**
	 * An invalid index falls back to the first track. An empty list stays at -1 and nothing is
	 * prepared.
	 */
	synchronized void playIndex(int index) {
		stopPlayback();
		currentIndex = index;
		setCurrentIndex(currentIndex);
		if(currentIndex == -1) {
			setCurrentIndex(0);
		}
		if(currentIndex >= 0) {
			prepareAndPlay(true, false);
		}
	}

	/**
	 * Creates the MediaNotification on first use; the refresh itself is posted, and force is
	 * passed through to the runnable.
	 */
	void updateNotification(boolean force) {
		if(notification == null) {
			notification = new MediaNotification(this.getApplicationContext(), this);
		}

		handler.post(new ServiceRefreshRunnable(this, force));
	}

	/**
	 * mode > 0 enables native output, and nothing happens when p() already matches. Outside
	 * ordinals 2 and 3 it only stores the flag and calls c(). Otherwise it records the position in
	 * seconds, stops, resets, tears down effects, reopens the track and seeks back. It resumes
	 * playing only if the old state was MPS_PLAYING, else pauses.
	 */
	private synchronized void switchOutputMode(int mode) {
		boolean enable = mode > 0;
		if(enable != p()) {
			int playSeek = g() / 1000;
			PlayerState state = this.playState;
			int ordinal = state.ordinal();
			if(ordinal != 2 && ordinal != 3) {
				nativeOutputEnabled = enable;
				c();
			} else {
				stopPlayback();
				d();
				startAudioFx(false);
				nativeOutputEnabled = enable;
				prepareTrack(false);
				if(seekTo((double) playSeek)) {
					if(state == PlayerState.MPS_PLAYING) {
						startPlayback(true);
					} else {
						pausePlayback();
					}
				}
			}
		}
	}

	/**
	 * type must be a valid ScanMode ordinal, or the array lookup throws.
	 */
	synchronized AudiotagTag readTag(int type) {
		AudiotagTag tag = new AudiotagTag(ScanMode.values()[type]);
		if(decoder.getStartOffset() != 0L) {
			decoder.readTags(tag);
		}
		return tag;
	}

	/**
	 * Builds display strings with fallbacks: an empty album title uses the track title, an empty
	 * artist and album show the unknown strings, and with no track the app name is shown.
	 * prepareTrack stores the tag title in albumTitle and the tag album in genre. remote pushes
	 * the notification, and full also broadcasts the widget update.
	 */
	void updateMetadata(boolean remote, boolean full) {
		MusicInfo currentInfo = getCurrentMusic();
		String title = currentInfo != null && currentInfo.title != null && !currentInfo.title.isEmpty() ? currentInfo.title : "";
		String albumTitle = currentInfo != null && (currentInfo.albumTitle == null || currentInfo.albumTitle.isEmpty()) ? currentInfo.title : (currentInfo
		!= null ? currentInfo.albumTitle
		: this.getResources().getString(R.string.app_name));
		String artistName = currentInfo != null && (currentInfo.artistName == null || currentInfo.artistName.isEmpty())
		? this.getResources().getString(R.string.UNKNOWN_ARTIST)
		: (currentInfo != null ? currentInfo.artistName : "");
		String albumGenre = currentInfo != null && (currentInfo.genre == null || currentInfo.genre.isEmpty())
		? this.getResources().getString(R.string.UNKNOWN_ALBUM)
		: (currentInfo != null ? currentInfo.genre : "");
		byte[] arrVal = null;
		boolean showPlayButton = this.playState != PlayerState.MPS_PLAYING;
		if(remote && notification != null) {
			notification.showNotification(activityClassName, title, albumTitle, artistName, albumGenre, showPlayButton);
		}
		if(full) {
			try {
				Bitmap icon = getAlbumArt(0);
				ByteArrayOutputStream stream = null;
				if(icon != null) {
					stream = new ByteArrayOutputStream();
					// The widget icon is sent as JPEG at quality 80, or as a null extra when there
					// is no cover.
					icon.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					stream.close();
				}
				Intent intent = new Intent("com.pelreren.simlosslessplay.APPWIDGET_UPDATE");
				intent.setClass(this, MyAppWidgetProvider.class);
				intent.putExtra("Title", albumTitle);
				intent.putExtra("Artist", artistName);
				intent.putExtra("Album", albumGenre);
				intent.putExtra("ShowPlayButton", showPlayButton);
				intent.putExtra("Icon", stream != null ? stream.toByteArray() : arrVal);
				this.sendBroadcast(intent);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void postMessage(boolean error, String text) {
		handler.post(new TextMessageBroadcaster(this, error, text));
	}

	/**
	 * Nothing is sent unless scrobbleEnabled. When it is set, currentMusic and scrobblerType must
	 * be non-null.
	 */
	void notifyScrobbler(boolean skip, boolean play, boolean stop) {
		if(!scrobbleEnabled) {
			return;
		}
		Intent intent = new Intent();

		int scroblState;
		intent.putExtra("playing", play);
		intent.putExtra("playstate", play);
		intent.putExtra("artist", currentMusic.artistName);
		String albumTitle;
		if(currentMusic.albumTitle != null && !currentMusic.albumTitle.trim().isEmpty()) {
			albumTitle = currentMusic.albumTitle;
		} else {
			// fall back to the file name without its extension
			albumTitle = currentMusic.title;
			int dotIndex = albumTitle.lastIndexOf('.');
			if(dotIndex >= 0) {
				albumTitle = albumTitle.substring(0, dotIndex);
			}
		}
		intent.putExtra("track", albumTitle);
		intent.putExtra("album", currentMusic.genre);
		intent.putExtra("secs", decoder.getDuration());
		intent.putExtra("position", (long)g());
		intent.putExtra("id", -2L);
		// The two scrobbler types differ in duration units and action. For the first type, the
		// state is 1 for play, 2 for stop, 3 when neither is set and it is not a skip, and 0 for a
		// skip. The second type multiplies the duration by 1000 and picks the action from skip
		// alone.
		if(scrobblerType.equals(this.getString(R.string.scrobbler_value_simplelastfm))) {
			intent.putExtra("duration", decoder.getDuration());
			scroblState = 0;
			if(play) {
				scroblState = 1;
			} else if(stop) {
				scroblState = 2;
			} else if(!skip) {
				scroblState = 3;
			}
			intent.putExtra("state", scroblState);
			intent.putExtra("app-package", this.getPackageName());
			intent.putExtra("app-name", this.getString(R.string.app_name));
			intent.setAction("com.adam.aslfms.notify.playstatechanged");
			sendBroadcast(intent);
			String msg = "sendScrobble " + intent.getAction() + " " + intent.getExtras();
		} else if(scrobblerType.equals(this.getString(R.string.scrobbler_value_lastfm))) {
			intent.putExtra("duration", decoder.getDuration() * 1000L);
			if(skip) {
				intent.setAction("com.android.music.metachanged");
			} else {
				intent.setAction("com.android.music.playstatechanged");
			}
			sendBroadcast(intent);
			String msg = "sendScrobble " + intent.getAction() + " " + intent.getExtras();
		}
		lastPlaying = play;
		stateNotified = true;
	}

	/**
	 * New songs go to the end of the list. In shuffle mode with an existing order, they are
	 * shuffled among themselves and queued after it. An empty shuffle queue is left for
	 * getNextShuffleIndex to build.
	 */
	synchronized void appendSongs(MusicInfo[] songs, boolean fromQueue) {
		playlist.ensureCapacity(playlist.size() + songs.length);
		Collections.addAll(playlist, songs);
		if(playMode == PlayMode.Shuffle && !shuffleQueue.isEmpty()) {
			ArrayList shuffledList = new ArrayList(Arrays.asList(songs));
			Collections.shuffle(shuffledList);
			shuffleQueue.addAll(shuffledList);
		}
		playFromQueue = fromQueue;
	}

	/**
	 * Replaces the list with only the songs whose files pass isPlayableFile. The current track is
	 * located by its position among those kept, with a strict match when it has a rootName and a
	 * non-negative size. preserveShuffle reaches appendSongs as its queue-mode flag.
	 */
	private void addPlayableSongs(ArrayList songs, MusicInfo currentTrack, boolean preserveShuffle) {
		clearPlaylist(false);
		LinkedList playableSongs = new LinkedList();
		int currentIndex = -1;
		int index = 0;

		for(int i = 0; i < songs.size(); ++i) {
			MusicInfo song = (MusicInfo)songs.get(i);
			if(MainActivityV2.isPlayableFile(new File(song.filePath))) {
				if(currentIndex == -1 && currentTrack != null && song.matchesTrack(currentTrack, !currentTrack.rootName.isEmpty() && currentTrack.fileSize >= 0L)) {
					currentIndex = index;
				}

				++index;
				playableSongs.add(song);
			}
		}

		MusicInfo[] playableArray = new MusicInfo[playableSongs.size()];
		playableSongs.toArray(playableArray);
		this.appendSongs(playableArray, preserveShuffle);
		this.setCurrentIndex(currentIndex);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		String msg = "registerMediaButtonEventReceiver onAudioFocusChange = " + focusChange;
		// A transient loss pauses and records state for the later gain. A permanent loss pauses
		// and releases the session unless ignoreFocusLoss is set. A gain may resume. Other codes
		// are ignored.
		switch(focusChange) {
		// A loss where ducking is allowed leaves playback unchanged.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
		default :
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
			focusLossPaused = true;
			if(savedFocusState == -1) {
				savedFocusState = getPlayState().ordinal();
			}
			if(this.headsetReceiver != null) {
				if(savedHeadsetState == -1) {
					savedHeadsetState = headsetReceiver.getHeadsetState();
				}
			} else {
				savedHeadsetState = -1;
			}
			if(getPlayState() == PlayerState.MPS_PLAYING) {
				pausePlayback();
			}
			postReleaseMediaSession();
			break;
		case AudioManager.AUDIOFOCUS_LOSS :
			if(!ignoreFocusLoss) {
				if(this.getPlayState() == PlayerState.MPS_PLAYING) {
					this.pausePlayback();
				}
				postReleaseMediaSession();
				focusGranted = false;
			}
			focusAvailable = false;
			break;
		case AudioManager.AUDIOFOCUS_GAIN :
			focusLossPaused = false;
			focusGranted = true;
			focusAvailable = true;
			// Resumes only when b() is true, the state saved at the loss was playing and the
			// player is still paused. A headset saved as 1 at the loss and reported as 0 now
			// blocks the resume. Saved values are reset on every gain.
			if(b() && savedFocusState != -1) {
				// no resume when the headset was unplugged while focus was lost
				boolean delayedResume = false;
				if(savedHeadsetState == 1 && this.headsetReceiver != null && this.headsetReceiver.getHeadsetState() == 0) {
					delayedResume = true;
				}

				if(savedFocusState == PlayerState.MPS_PLAYING.ordinal()) {
					if(this.getPlayState() == PlayerState.MPS_PAUSE && !delayedResume) {
						this.startPlayback(false);
					}
				}
			}
			savedFocusState = -1;
			savedHeadsetState = -1;

			this.postPlayStateChanged();
			this.notifyLockScreen();
		}

	}

	final void onPlayComplete() {
		// Track-end handling runs later on the handler through PlaybackNextTask.
		handler.post(new PlaybackNextTask(this));
	}

	/**
	 * Fills a nine-slot array; see saveAudioFxSettings for the slots this class reads.
	 */
	final native void getAudioFxInitValues(int[] vals);

	final native void setEqualizerEnable(boolean enable);

	final native void setVirtualizerEnable(boolean enable);

	final native void setBassBoostEnable(boolean enable);

	final native void setEqualizerUsePreset(short preset);

	final native void setEqualizerBandLevel(short bandNum, short level);

	final native void setBassBoostStrength(short level);

	final native void setVirtualizerStrength(short level);

	final native String[] getEqualizerPresets();

	final native int[] getEqualizerBandValues();

	final native int[] getEqualizerBandLevelRange();

	final native int[] getEqualizerCenterFreqValues();

	final synchronized MusicInfo getCurrentMusic() {
		return currentMusic;
	}

	/**
	 * Tries the next subsong inside the current file first. Otherwise it moves to the next shuffle
	 * or list index, and running off the end wraps to 0: with 5 tracks, index 4 becomes 5, which
	 * setCurrentIndex turns into -1, and then 0.
	 */
	final synchronized void playNext() {
		stopPlayback();
		double subsong = getSubsongStartTime(1);
		if(subsong > 0.0 && this.seekTo(subsong)) {
			this.startPlayback(true);
		} else {
			currentIndex = playMode == PlayMode.Shuffle ? getNextShuffleIndex(currentIndex) : currentIndex + 1;
			setCurrentIndex(currentIndex);

			if(currentIndex == -1) {
				setCurrentIndex(0);
			}

			if(currentIndex >= 0) {
				prepareAndPlay(true, false);
			}
		}
	}

	/**
	 * With no current track, play starts through playNext rather than startPlayback.
	 */
	private void togglePlayPause() {
		if(playState == PlayerState.MPS_PLAYING) {
			pausePlayback();
		} else if(currentMusic != null) {
			startPlayback(true);
		} else {
			playNext();
		}
	}

	/**
	 * Stepping back from index 0 gives -1, which wraps to the last track. prepareTrack gets force
	 * true only when the index actually changed; restarting the same track passes false.
	 */
	final synchronized void playPrevious() {
		double subsong = getSubsongStartTime(-1);
		if(subsong > 0.0) {
			stopPlayback();
			if(seekTo(subsong)) {
				startPlayback(true);
				return;
			}
		}
		int currentIndex = this.currentIndex;
		boolean playing = playState == PlayerState.MPS_PLAYING || playState == PlayerState.MPS_PAUSE;
		boolean nearTrackStart = g() < 3000;
		// past the first seconds of a track, "previous" restarts it instead
		if(!subsongSkipEnabled || !playing || nearTrackStart) {
			this.currentIndex = playMode == PlayMode.Shuffle ? getPreviousShuffleIndex(this.currentIndex) : this.currentIndex - 1;
			setCurrentIndex(this.currentIndex);
		}
		stopPlayback();
		if(this.currentIndex == -1) {
			setCurrentIndex(playlist.size() - 1);
		}
		if(this.currentIndex >= 0) {
			prepareAndPlay(true, currentIndex != this.currentIndex);
		}
	}

	/**
	 * Walks the shuffle order to the reference-equal current track and returns the next entry's
	 * list index. If current is last, or the next entry has left the list, the order is cleared
	 * and the method recurses once. On that second pass the queue is empty, so a fresh order is
	 * built with current first. It returns 0 for a single-track list and -1 for an empty one.
	 */
	int getNextShuffleIndex(int number) {
		MusicInfo currentPlay = null;
		if(number >= 0 && number < playlist.size()) {
			currentPlay = (MusicInfo) playlist.get(number);
		}
		if(currentPlay != null && !shuffleQueue.isEmpty() && shuffleQueue.contains(currentPlay)) {
			Iterator iter = shuffleQueue.iterator();
			while(iter.hasNext() && iter.next() != currentPlay) {
			}
			if(iter.hasNext()) {
				int index = playlist.indexOf(iter.next());
				if(index >= 0) {
					return index;
				}
			}
			shuffleQueue.clear();
			return getNextShuffleIndex(number);
		}
		List shuffleList = new ArrayList(playlist);
		Collections.shuffle(shuffleList);
		shuffleQueue.clear();
		if(currentPlay != null) {
			shuffleQueue.add(currentPlay);
		}
		shuffleQueue.addAll(shuffleList);
		for(MusicInfo queued : (Set<MusicInfo>) shuffleQueue) {
			if(queued != currentPlay) {
				return playlist.indexOf(queued);
			}
		}
		return playlist.isEmpty() ? -1 : 0;
	}

	/**
	 * Mirrors getNextShuffleIndex backwards. It returns the entry just before current, and a fresh
	 * order places current last so a previous entry exists. A single-track list gives 0 and an
	 * empty one -1.
	 */
	private int getPreviousShuffleIndex(int number) {
		MusicInfo lastQueue = null;
		MusicInfo currentPlay = null;
		if(number >= 0 && number < playlist.size()) {
			currentPlay = (MusicInfo) playlist.get(number);
		}
		if(currentPlay != null && !shuffleQueue.isEmpty() && shuffleQueue.contains(currentPlay)) {
			for(MusicInfo queued : (Set<MusicInfo>) shuffleQueue) {
				if(queued == currentPlay) {
					break;
				}
				lastQueue = queued;
			}
			if(lastQueue != null) {
				int index = this.playlist.indexOf(lastQueue);
				if(index >= 0) {
					return index;
				}
			}
			this.shuffleQueue.clear();
			return this.getPreviousShuffleIndex(number);
		}
		List shuffleList = new ArrayList(playlist);
		Collections.shuffle(shuffleList);
		shuffleQueue.clear();
		shuffleQueue.addAll(shuffleList);
		if(currentPlay != null) {
			shuffleQueue.remove(currentPlay);
			shuffleQueue.add(currentPlay);
		}
		for(MusicInfo queued : (Set<MusicInfo>) shuffleQueue) {
			if(queued == currentPlay) {
				break;
			}
			lastQueue = queued;
		}
		if(lastQueue != null) {
			int index = playlist.indexOf(lastQueue);
			if(index >= 0) {
				return index;
			}
		}
		return playlist.isEmpty() ? -1 : 0;
	}

	/**
	 * Opens currentMusic and reads its tags, returning true on success. It returns false at once
	 * when b() is true. A missing track, a missing file, c() returning 0, or a failed open each
	 * post a message and mark the state complete. decoder is reset on both outcomes before any
	 * copy.
	 */
	synchronized boolean prepareTrack(boolean force) {
		if(b()) {
			return false;
		} else if(currentMusic == null) {
			postMessage(true, "Ошибка чтения файла!");
			setPlayState(PlayerState.MPS_COMPLETE);
			return false;
		} else if(!(new File(currentMusic.filePath)).exists()) {
			postMessage(true, "Файл не существует!");
			setPlayState(PlayerState.MPS_COMPLETE);
			return false;
		} else {
			setPlayState(PlayerState.MPS_PREPARE);
			int deviceType = c();
			if(deviceType == 0) {
				postMessage(true, "Не удалось инициализировать аудиоустройство");
				setPlayState(PlayerState.MPS_COMPLETE);
				return false;
			} else {
				needsPrepareDelay = deviceType == 2;
				String[] errorOutput = new String[1];
				AudioDecoder opened = AudioDecoder.openFile(currentMusic, errorOutput, force);
				decoder.reset();
				if(opened != null) {
					decoder.copyFrom(opened);
					// Three tag cases. With a directory path, a lossless file with no sortKey gets
					// its cue sheet into sortKey plus lyrics, and any other file gets lyrics only.
					// Without one, the full tags overwrite title, artist, album, cue sheet and
					// unique key.
					if(currentMusic.hasDirectoryPath()) {
						if(AudioDecoder.isLosslessFile(currentMusic.directoryPath) && (currentMusic.sortKey == null
						|| currentMusic.sortKey.isEmpty())) {
							AudiotagTag title = new AudiotagTag(ScanMode.ONLYCUESHEET_WITH_LYRICS);
							decoder.readTags(title);
							currentMusic.sortKey = title.cuesheet;
							this.lyrics = title.lyrics;
						} else {
							AudiotagTag title = new AudiotagTag(ScanMode.ONLYLYRICS);
							decoder.readTags(title);
							this.lyrics = title.lyrics;
						}
					} else {
						AudiotagTag title = new AudiotagTag(ScanMode.DEFAULT_WITH_LYRICS);
						decoder.readTags(title);
						currentMusic.albumTitle = title.title;
						currentMusic.artistName = title.artist;
						currentMusic.genre = title.album;
						currentMusic.sortKey = title.cuesheet;
						currentMusic.uniqueKey = title.uniqueKey();
						String arg = "mCurrentPlayMusicInfo " + currentMusic.genre + "," + currentMusic.artistName;
						this.lyrics = title.lyrics;
					}
					String arg = "lyrics:\n" + this.lyrics;
					// Size is measured in the default charset's bytes; over 1,024,000 the lyrics
					// are dropped.
					if(this.lyrics.getBytes().length > 1024000) {
						this.lyrics = "";
					}
					j(decoder.getStartOffset());
					if(this.needsPrepareDelay || !this.delayedStartPending) {
						startAudioFx(false);
					}
					if(stateNotified) {
						notifyScrobbler(true, false, false);
					}
					return true;
				} else {
					if(errorOutput[0] != null) {
						// The message is cut after the first ')': "E(5)bad
						// header" becomes "bad header". With no ')' at all, the whole text is
						// shown.
						int openedVal = errorOutput[0].indexOf(')');
						String errorDescription = openedVal > 0 ? errorOutput[0].substring(openedVal + 1) : errorOutput[0];
						postMessage(true, errorDescription);
					}
					setPlayState(PlayerState.MPS_COMPLETE);
					return false;
				}
			}
		}
	}

	/**
	 * Registers one HeadsetReceiver for plug and becoming-noisy events; repeated calls are no-ops,
	 * as in setScreenReceiver.
	 */
	void setHeadsetReceiver(boolean register) {
		if(register) {
			if(headsetReceiver == null) {
				headsetReceiver = new HeadsetReceiver(this, null);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.intent.action.HEADSET_PLUG");
				filter.addAction("android.media.AUDIO_BECOMING_NOISY");
				this.registerReceiver(headsetReceiver, filter);
			}
		} else if(headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
	}

	/**
	 * type 1 gives the big notification icon, 2 the widget icon sized to the shorter screen side,
	 * and anything else the small notification icon. Bitmaps are decoded again only when the path
	 * or modification time changes. With no open track, the cache is cleared and null returned.
	 */
	public Bitmap getAlbumArt(int type) {
		if(decoder.getStartOffset() != 0L) {
			MusicInfo music = this.currentMusic;
			if(music != null) {
				File file = new File(music.filePath);
				boolean samePath = this.currentMusic.filePath.equals(lastArtPath);
				if(!samePath || file.lastModified() != albumIconModified) {
					LinkedList chunks = new LinkedList();
					int offset = 0;
					int totalLength = 0;
					byte[] data;
					// Reads the picture in 1,024,000-byte chunks until a short or null chunk
					// arrives. A 2,500,000-byte picture gives chunks of 1,024,000, 1,024,000 and
					// 452,000 that are joined into one array. With no picture, data stays null and
					// is passed on as such.
					do {
						data = readAudioChunk(offset, 1024000);
						if(data == null) {
							break;
						}
						totalLength += data.length;
						chunks.add(data);
						offset += 1024000;
					} while(data.length == 1024000);
					if(chunks.size() > 1) {
						data = new byte[totalLength];
						int position = 0;
						for(byte[] chunk : (LinkedList<byte[]>) chunks) {
							System.arraycopy(chunk, 0, data, position, chunk.length);
							position += chunk.length;
						}
					}
					String coverPath = getCoverPath();
					notificationIcon = MainActivityV2.decodeCoverBitmap(data, coverPath,
					getResources().getDimensionPixelOffset(R.dimen.notification_icon_height),
					getResources().getDimensionPixelOffset(R.dimen.notification_icon_height),
					true);
					notificationBigIcon = MainActivityV2.decodeCoverBitmap(data, coverPath,
					getResources().getDimensionPixelOffset(R.dimen.notification_big_icon_height),
					getResources().getDimensionPixelOffset(R.dimen.notification_big_icon_height),
					true);
					int widthPixels = getResources().getDisplayMetrics().widthPixels;
					int heightPixels = getResources().getDisplayMetrics().heightPixels;
					if(heightPixels < widthPixels) {
						widthPixels = heightPixels;
					}
					widgetIcon = MainActivityV2.decodeCoverBitmap(data, coverPath, widthPixels, widthPixels, false);
					lastArtPath = this.currentMusic.filePath;
					albumIconModified = file.lastModified();
				}
				String msg = "getAlbumIcon 2 " + (widgetIcon != null);
				if(type != 1) {
					if(type != 2) {
						return notificationIcon;
					}
					return widgetIcon;
				}
				return notificationBigIcon;
			}
		}
		widgetIcon = null;
		notificationBigIcon = null;
		notificationIcon = null;
		lastArtPath = "";
		return null;
	}

	/**
	 * Acts only when path is the current file and the state ordinal is 2 or 3. It reopens the
	 * track, seeks back to the saved second, then plays if playStateName (or, when null, the old
	 * state) is MPS_PLAYING, else pauses. A name that is no PlayerState constant makes valueOf
	 * throw IllegalArgumentException.
	 */
	public synchronized void handlePlayStateChange(String path, String playStateName) {
		if(this.currentMusic != null && path != null && this.currentMusic.filePath.equals(path)) {
			int playSeek = g() / 1000;
			PlayerState state = this.playState;
			int ordinal = state.ordinal();
			if(ordinal == 2 || ordinal == 3) {
				this.stopPlayback();
				this.prepareTrack(false);
				if(this.seekTo((double)playSeek)) {
					PlayerState newPlayState;

					if(playStateName != null) {
						newPlayState = PlayerState.valueOf(playStateName);
					} else {
						newPlayState = state;
					}

					if(newPlayState == PlayerState.MPS_PLAYING) {
						this.startPlayback(true);
					} else {
						this.pausePlayback();
					}
				}
			}
		}
	}

	public synchronized void moveSong(int fromIndex, int toIndex) {
		this.playFromQueue = false;
		if(fromIndex >= 0 && fromIndex < playlist.size() && toIndex >= 0 && toIndex < this.playlist.size()) {
			// Each track's sampleRate is overwritten with its former position so currentIndex can
			// follow the moved track. Moving 0 to 2 in [A,B,C] with current 0 gives [B,C,A], and
			// A, tagged 0, is found at 2.
			for (int i = 0; i < playlist.size(); i++) {
				((MusicInfo) playlist.get(i)).sampleRate = i;
			}
			playlist.add(toIndex, playlist.remove(fromIndex));

			for (int i = 0; i < playlist.size(); i++) {
				if (((MusicInfo) playlist.get(i)).sampleRate == currentIndex) {
					currentIndex = i;
					break;
				}
			}
		}

	}

	/**
	 * With fileSize ≤ 0, every track gets the rating. Otherwise only the first track with that
	 * rootName and size is updated, and the loop stops there.
	 */
	public void setSongRating(String filePath, long fileSize, long rating) {
		for(int i = 0; i < this.playlist.size(); ++i) {
			if(fileSize <= 0L || ((MusicInfo) this.playlist.get(i)).rootName.equals(filePath)
					&& ((MusicInfo) this.playlist.get(i)).fileSize == fileSize) {
				((MusicInfo) this.playlist.get(i)).modifiedTime = rating;
				if(fileSize > 0L) {
					break;
				}
			}
		}
	}

	public int getIntPlayState() {
		return playState.ordinal();
	}

	public MediaSessionCompat getMediaSession() {
		return mediaSession;
	}

	public PlayerState getPlayState() {
		return playState;
	}

	public boolean isMediaSessionSupported() {
		return mediaSessionSupported;
	}

	/**
	 * direction -1, 0 and 1 ask for the previous, current and next subsong start; a negative
	 * result means none. Going back more than 3000 past a subsong starting at 120.0, for example
	 * g() above 123000, returns 120.0, restarting it while skipping is enabled and the player is
	 * playing or paused.
	 */
	private double getSubsongStartTime(int direction) {
		if(decoder.getStartOffset() != 0L && currentMusic != null) {
			double subsong = decoder.subsongstarttime(direction);
			if(subsong >= 0.0 && direction < 0) {
				double currentPlayPos = decoder.subsongstarttime(0);
				if((double)g() - 1000.0 * currentPlayPos > 3000.0 && subsongSkipEnabled && (playState == PlayerState.MPS_PLAYING || playState == PlayerState.MPS_PAUSE)) {
					subsong = currentPlayPos;
				}
			}

			return subsong;
		} else {
			return -1.0;
		}
	}

	/**
	 * Offset 0 returns the embedded picture, or one read from the file's path, and only a picture
	 * larger than length is kept for the later offsets. At offset 2,048,000 of a 2,500,000-byte
	 * picture, length shrinks to the 452,000 bytes left.
	 */
	public byte[] readAudioChunk(int offset, int length) {
		if((decoder.getStartOffset() != 0L) &&
			(currentMusic != null)) {
				if(offset == 0) {
					byte[] embeddedPicture = decoder.getPicture();
					if(embeddedPicture == null) {
						embeddedPicture = MainActivityV2.getAlbumArtBytes(this, this.currentMusic.filePath);
					}
					if (embeddedPicture == null) {
						return null;
					}
					if(embeddedPicture.length <= length) {
						return embeddedPicture;
					}

					byte[] firstChunkImg = new byte[length];
					System.arraycopy(embeddedPicture, 0, firstChunkImg, 0, length);
					albumArtBytes = embeddedPicture;
					return firstChunkImg;
				}

				if(albumArtBytes.length - offset < length)
					length -= length - (albumArtBytes.length - offset);
				byte[] chunkImage = new byte[length];
				System.arraycopy(albumArtBytes, offset, chunkImage, 0, length);
				return chunkImage;
			}
		return null;
	}

	/**
	 * The binder is registered before anything else. Native setup and the decoder library path
	 * come before the handler and wake lock. Media session support is set from API 24. Numbered
	 * logs from index 40 upward are trimmed with zero sizes, and the main log with 10 MiB
	 * (10,485,760 bytes) for both size arguments.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		SimPlayApp.setPlayerService(serviceBinder);
		audioFxMode = 2;
		String msg = "mV2AudioFxCheckedNum = " + audioFxMode;
		l();
		AudioDecoder.initLibPath(this);
		c();
		h();
		handler = new Handler();
		if(this.wakeLock == null) {
			powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			// Without reference counting, one release frees it however
			// often it was acquired.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SimPlaySrv.class.getName() + " wake lock");
			wakeLock.setReferenceCounted(false);
		}
		needsPrepareDelay = false;
		delayedStartPending = false;
		this.mediaSessionSupported = Build.VERSION.SDK_INT < 24 ? false : true;
		File file = null;
		for(long i = 40L; i < LogFiles.nextIndex(this); i++) {
			file = new File(LogFiles.numberedPath(this, i, "java"));
			LogFiles.trim(file, null, 0L, 0L);
		}
		file = new File(LogFiles.mainLogPath(this));
		LogFiles.trim(file, null, 10L * (1024L * 1024L), 10L * (1024L * 1024L));
	}

	@Override
	public void onDestroy() {
		// Playback is stopped and the position saved before pending runnables are removed, so the
		// stop's own posts are discarded as well.
		stopAndRelease();
		handler.removeCallbacksAndMessages(null);
		releaseMediaSession();
		setHeadsetReceiver(false);
		if(audioManager != null) {
			audioManager.abandonAudioFocus(this);
		}
		MusicInfo currentInfo = getCurrentMusic();
		File currentFile = currentInfo != null ? new File(currentInfo.filePath) : null;
		// The now-playing item is kept only when its file still exists; otherwise it is cleared
		// before the list is saved.
		if(currentInfo != null && currentFile != null && currentFile.exists()) {
			MusicInfoDao dao = new MusicInfoDao(this, true, true);
			dao.saveNowPlayingItem(currentInfo);
			dao.endSession(false);
		} else {
			MusicInfoDao.clearNowPlayingItem(this);
		}
		savePlayList();
		if(equalizer != null)
			equalizer.release();
		if(virtualizer != null)
			virtualizer.release();
		if(bassBoost != null)
			bassBoost.release();
		useNativeAudioFx = false;
		super.onDestroy();
		// Ends the whole process, not just the service, once cleanup is done.
		System.exit(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.serviceBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start intent goes through handleMediaButton, which ignores anything that is not a
		// media-button action.
		handleMediaButton(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	static {
		// Loads the native library when the class initialises, before any of its native methods
		// can be called.
		System.loadLibrary("simplay-native-main");
	}

	/**
	 * Created on first use by updateNotification and released by stopAndRelease, which then sets
	 * it back to null.
	 */
	MediaNotification notification = null;

}
