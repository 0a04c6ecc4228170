/*
 * Shows a player screen over the keyguard and forwards button taps to the playback service.
 * onCreate sets the window flags for the running Android version, builds the pager and finds the
 * track views in the inflated main view. It then takes the player service from SimPlayApp, or
 * starts and binds SimPlaySrv, registers a broadcast receiver and posts work on a handler.
 * onResume and onDestroy both use that handler, so they depend on onCreate having created it.
 */
package com.pelreren.simlosslessplay;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LockScreenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate on the main thread; postInfoUpdate, onResume and onDestroy all
     * dereference it, so none may run before onCreate.
     */
    Handler handler;
    /**
     * Null after onCreate means the app held no service yet and a bind was started through
     * mConnection instead.
     */
    PlayerService service;
    View mainView, lyricLayout;
    ImageView albumArtView;
    LinearLayout titleArtistLayout;
    TextView titleView, artistAlbumView;
    ImageButton playPauseButton;
    LrcView lyricView;
    KeyguardManager km;

    private BroadcastReceiver receiver = new LockScreenReceiver(this);
    private ViewPager viewPager;

    ServiceConnection mConnection = new LockScreenServiceConnection(this);
    static final String TAG = LockScreenActivity.class.getSimpleName();

    // Schedules a refresh of the lock screen's track info on the activity's handler.
    static void postInfoUpdate(LockScreenActivity activity) {
        activity.handler.post(new LockScreenInfoUpdater(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen);
        km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // On 8.1 and later setShowWhenLocked replaces the window flag; 8.0 still uses the flag but
        // asks KeyguardManager to dismiss; older versions use FLAG_DISMISS_KEYGUARD.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            km.requestDismissKeyguard(this, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            km.requestDismissKeyguard(this, null);
        } else {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        }
        Window win = getWindow();
        // Lollipop and later draw a status bar with colour 0, which has alpha 0 and so is fully
        // transparent; KitKat can only mark the bar translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                win.clearFlags(bits);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(0);
            } else {
                win.addFlags(bits);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // No parent is passed, so the views below are looked up on mainView, because it is not
        // part of the activity's content view.
        mainView = getLayoutInflater().inflate(R.layout.view_lockscreen_main, null);
        LockScreenPagerAdapter adapter = new LockScreenPagerAdapter(this, null);

        viewPager.setAdapter(adapter);
        // Opens on item 1, not item 0, and the adapter only starts receiving page changes after
        // this.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(adapter);

        titleView = (TextView) mainView.findViewById(R.id.tvTitle);
        artistAlbumView = (TextView) mainView.findViewById(R.id.tvArtistalbum);
        playPauseButton = (ImageButton) mainView.findViewById(R.id.ibPlayPause);
        albumArtView = (ImageView) mainView.findViewById(R.id.ivAlbumart);
        titleArtistLayout = (LinearLayout) mainView.findViewById(R.id.llTitleArtist);

        lyricLayout = mainView.findViewById(R.id.lyricLayout);
        lyricView = (LrcView) lyricLayout.findViewById(R.id.lyricView);

        // startService before bindService keeps the service running after this activity unbinds;
        // BIND_AUTO_CREATE creates it if needed.
        service = SimPlayApp.getPlayerService();
        if (service == null) {
            Intent intent = new Intent(this, SimPlaySrv.class);
            startService(intent);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        // Debug message is built but not used
        new StringBuilder("onCreate mSrv:").append(service).toString();

        IntentFilter f = new IntentFilter();
        f.addAction("com.pelreren.simlosslessplay.LockScreenActivityEvent");
        f.addAction(Intent.ACTION_SCREEN_OFF);
        f.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver, f);
        handler = new Handler();
        // Track info is refreshed at once only when a service is already known; otherwise no
        // refresh is posted here.
        if (service != null) {
            handler.post(new LockScreenInfoUpdater(this));
        }
        handler.post(new FinishLockScreenRunnable(this));
    }

    @Override
    public void onClick(View v) {
        // Explicit intent to SimPlaySrv carrying the key code under the "MediaButtonReceiver"
        // extra; an unmatched view id still sends the intent, with no extra.
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClassName(getPackageName(), SimPlaySrv.class.getName());
        switch (v.getId()){
            case R.id.ibPlayPause:
                i.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case R.id.ibNext:
                i.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case R.id.ibPrev:
                i.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
        }
        startService(i);
    }

    @Override
    protected void onDestroy() {
        lyricView.cancelPendingMessages();
        unregisterReceiver(receiver);
        // A null token removes every pending callback and message, including delayed hide tasks
        // from onResume.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs half a second after each resume, not at once.
        handler.postDelayed(new HideSystemUiTask(this), 500);
    }

}
