/*
 * Builds the playback notification for a SimPlaySrv and uses it to put the service in the
 * foreground. showNotification keeps its last arguments and returns early when nothing has
 * changed. Otherwise it builds one of two kinds of notification. Below API 24, or when the service
 * reports no media-session support, it builds custom RemoteViews layouts. Otherwise it builds a
 * MediaStyle notification tied to the service's session. The custom path takes its icon and text
 * colours from isLightNotificationTheme, which probes the system title colour and caches the
 * result in static fields shared by every instance.
 */
package com.pelreren.simlosslessplay;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.graphics.Palette;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

public class MediaNotification {

    private SimPlaySrv service;
    private Context context;
    /**
     * With the fields below, this holds the arguments of the last notification built, which
     * showNotification compares against to skip a rebuild.
     */
    private String activityClassName;
    private String trackKey;
    private String title;
    private String artist;
    private String album;
    private boolean showPlayButton;
    private boolean mediaSessionSupported;
    /**
     * Cached title text colour, where -2 means not yet probed. Because the field is static, the
     * probe result is shared across instances.
     */
    private static int titleTextColor = -2;
    /**
     * Set when the probe was skipped or failed and the title colour was forced to black. The
     * custom layouts then use a fixed background.
     */
    private static boolean fallbackColorUsed;

    /**
     * Created on first use by ensureNotificationChannel and reused after that. It stays null below
     * API 26.
     */
    private NotificationChannel channel;

    public MediaNotification(Context context, SimPlaySrv service) {
        this.context = context;
        this.service = service;
    }

    /**
     * Renders a drawable resource at its intrinsic size into a new ARGB_8888 bitmap, so that icons
     * can go to RemoteViews and setLargeIcon as bitmaps. Bitmap.createBitmap rejects a width or
     * height of zero or less, so the drawable needs a positive intrinsic size.
     */
    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas. A Drawable's default bounds are empty, so without this it
        // would draw nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private NotificationChannel ensureNotificationChannel() {
        // Channels exist only from API 26. Below that, callers pass a null channel id to
        // NotificationCompat.Builder.
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }
        // The channel is built and registered once per instance. Later calls return the stored
        // object.
        if (this.channel == null) {
            // Low importance with no badge, lights or vibration keeps the frequent playback
            // updates quiet.
            NotificationChannel newChannel = new NotificationChannel(this.context.getString(R.string.playing_notification_id),
                    this.context.getString(R.string.playing_notification), NotificationManager.IMPORTANCE_LOW);
            this.channel = newChannel;
            this.channel.setShowBadge(false);
            this.channel.enableLights(false);
            this.channel.enableVibration(false);
            ((NotificationManager) this.context.getSystemService("notification")).createNotificationChannel(this.channel);
        }
        return this.channel;
    }

    // Searches the view tree for the probe title text and records its color
    private static void findTitleColor(View view) {

        if (view == null) {
            return;
        }
        if ((view instanceof TextView)) {
            // Matches by text rather than by id, because the probe notification in
            // isLightNotificationTheme uses exactly this title.
            if ("notification_title".equals(((TextView) view).getText().toString())) {
                titleTextColor = ((TextView) view).getCurrentTextColor();
                return;
            }
        }
        // Depth-first recursion that keeps visiting siblings after a match, so a later match would
        // overwrite the colour. If nothing matches, titleTextColor stays -2 and the next call
        // probes again.
        if ((view instanceof ViewGroup)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findTitleColor(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Returns true when the system notification title colour lies more than 180 away from black in
     * RGB Euclidean distance. showNotification then picks the notification_dark_* colours. The
     * colour is probed only while titleTextColor is -2.
     */
    public static boolean isLightNotificationTheme(Context context) {
        boolean closeToBlack = false;
        int sdkInt;
        int redDiff;
        int blueDiff;
        int greenDiff;
        if (titleTextColor == -2) {
            fallbackColorUsed = false;
            sdkInt = Build.VERSION.SDK_INT;
            // The probe runs only below API 21, or on API 21 to 23 when RomDetector does not
            // report Flyme. Every other case falls straight back to black.
            if ((sdkInt < 24) && ((sdkInt < 21) || (RomDetector.detectVendor() != RomVendor.FLYME))) {
                // Builds a throwaway notification whose only content is a known title, inflates
                // its default contentView into a FrameLayout, and reads the title TextView's
                // colour.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
                builder.setContentTitle("notification_title");
                Notification notification = builder.build();
                try {
                    ViewGroup root = (ViewGroup) notification.contentView.apply(context, new FrameLayout(context));
                    // Tries the framework title id first. If a layout lacks that id, it searches
                    // the whole tree for the probe text instead.
                    TextView titleView = (TextView) root.findViewById(android.R.id.title);
                    if (titleView == null) {
                        findTitleColor(root);
                    } else {
                        titleTextColor = titleView.getCurrentTextColor();
                    }
                } catch (Exception e) {
                    fallbackColorUsed = true;
                    titleTextColor = Color.BLACK;
                }
            } else {
                fallbackColorUsed = true;
                titleTextColor = Color.BLACK;
            }
        }
        String.format("getNotificationColor %x %s", new Object[]{titleTextColor, RomDetector.detectVendor()});
        // Forces the alpha byte to fully opaque before the channels are compared.
        int color = titleTextColor | 0xFF000000;
        redDiff = Color.red(Color.BLACK) - Color.red(color);
        blueDiff = Color.blue(Color.BLACK) - Color.blue(color);
        greenDiff = Color.green(Color.BLACK) - Color.green(color);
        // Black's channels are all 0, so the differences are just the negated channels. White
        // gives sqrt(3·255²) ≈ 441.7, so the method returns true. Grey 0x757575 gives sqrt(3·117²)
        // ≈ 202.6, also true. 0x505050 gives ≈ 138.6, which counts as close to black, so the
        // method returns false.
        if (Math.sqrt(redDiff * redDiff + blueDiff * blueDiff + greenDiff * greenDiff) < 180.0D) {
            closeToBlack = true;
        }
        return !closeToBlack;
    }

    /**
     * Builds the notification and posts it through startForeground. A true showPlayButton shows
     * the play icon instead of pause and makes the notification dismissible in the MediaStyle
     * branch.
     */
    @SuppressLint("NewApi")
    public void showNotification(String activityClassName, String trackKey, String title, String artist, String album, boolean showPlayButton) {

        // The first call always rebuilds because activityClassName starts null. After that,
        // equals() is called on the arguments, so they must be non-null. mediaSessionSupported holds the
        // last isMediaSessionSupported() result, so a change in that also forces a rebuild.
        if ((this.activityClassName != null) && (activityClassName.equals(this.activityClassName)) && (trackKey.equals(this.trackKey)) && (title.equals(this.title)) && (artist.equals(this.artist)) && (album.equals(this.album)) && (showPlayButton == this.showPlayButton) && (this.service.isMediaSessionSupported() == this.mediaSessionSupported)) {
            return;
        }

        String subtitle = "";
        this.activityClassName = activityClassName;
        this.trackKey = trackKey;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.showPlayButton = showPlayButton;
        this.mediaSessionSupported = this.service.isMediaSessionSupported();
        // Joins artist and album for the subtitle. For example, "A" and "" give "A | ". Only the
        // MediaStyle branch shows the subtitle, while the custom layouts set artist and album
        // separately.
        if ((!artist.isEmpty()) || (!album.isEmpty())) {
            subtitle = artist + " | " + album;
        }
        Intent launchIntent = new Intent();
        launchIntent.setClassName(this.service.getPackageName(), activityClassName);
        launchIntent.setAction("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        // Tapping the notification starts the named activity as a launcher MAIN entry in a new
        // task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, launchIntent, 0);
        // A single intent object is reused for all four buttons, and each putExtra replaces the
        // key code before its PendingIntent is made. Extras are ignored when PendingIntents are
        // matched, so the distinct request codes 0 to 3 keep the four actions apart.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent.
        Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON").setClassName(this.service.getPackageName(), this.service.getClass().getName());
        PendingIntent prevIntent = PendingIntent.getService(this.context, 0, mediaButtonIntent.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playPauseIntent = PendingIntent.getService(this.context, 1, mediaButtonIntent.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent nextIntent = PendingIntent.getService(this.context, 2, mediaButtonIntent.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_NEXT), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent closeIntent = PendingIntent.getService(this.context, 3, mediaButtonIntent.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_CLOSE), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = null;

        // Uses custom RemoteViews below API 24 or without media-session support, and the system
        // MediaStyle template otherwise.
        if ((Build.VERSION.SDK_INT < 24) || (!this.service.isMediaSessionSupported())) {

            RemoteViews contentViews = new RemoteViews(this.service.getPackageName(), R.layout.notification);
            Bitmap albumArt = this.service.getAlbumArt(0);
            // Uses the bundled album icon when getAlbumArt(0) returns null.
            contentViews.setImageViewBitmap(R.id.imageAlbum, albumArt == null ? drawableToBitmap(this.context, R.drawable.ic_album_noti) : albumArt);
            contentViews.setViewVisibility(R.id.imageAlbum, View.VISIBLE);
            contentViews.setViewVisibility(R.id.imageDefault, View.GONE);
            contentViews.setTextViewText(R.id.textTitle, title);
            contentViews.setTextViewText(R.id.textArtist, artist);
            contentViews.setImageViewBitmap(R.id.imageMState, drawableToBitmap(this.context, showPlayButton ? R.drawable.ic_play_arrow : R.drawable.ic_pause));
            contentViews.setImageViewBitmap(R.id.imageMPre, drawableToBitmap(this.context, R.drawable.ic_skip_previous));
            contentViews.setImageViewBitmap(R.id.imageMNext, drawableToBitmap(this.context, R.drawable.ic_skip_next));
            contentViews.setImageViewBitmap(R.id.imageMClose, drawableToBitmap(this.context, R.drawable.ic_clear_18dp));
            contentViews.setOnClickPendingIntent(R.id.imageMPre, prevIntent);
            contentViews.setOnClickPendingIntent(R.id.imageMState, playPauseIntent);
            contentViews.setOnClickPendingIntent(R.id.imageMNext, nextIntent);
            contentViews.setOnClickPendingIntent(R.id.imageMClose, closeIntent);
            // Both colours come from the cached probe. A title colour far from black selects the
            // notification_dark_* resources. Only the first call can run the probe.
            int titleColor = this.context.getResources().getColor(isLightNotificationTheme(this.context) ? R.color.notification_dark_title : R.color.notification_title);
            int lineColor = this.context.getResources().getColor(isLightNotificationTheme(this.context) ? R.color.notification_dark_line2 : R.color.notification_line2);
            // Method name that RemoteViews.setInt invokes to tint the button icons. The close icon
            // is tinted only in the big layout.
            String s = "setColorFilter";
            contentViews.setInt(R.id.imageMPre, s, titleColor);
            contentViews.setInt(R.id.imageMState, s, titleColor);
            contentViews.setInt(R.id.imageMNext, s, titleColor);
            contentViews.setTextColor(R.id.textTitle, titleColor);
            contentViews.setTextColor(R.id.textArtist, lineColor);
            // After the black fallback, the container gets a fixed background resource instead of
            // the system one.
            if (fallbackColorUsed) {
                contentViews.setInt(R.id.container, "setBackgroundResource", R.color.notification_default_background);
            }
            // On API 26 and above, the notification joins the lazily created channel. Below that,
            // the channel id is null.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, ensureNotificationChannel() == null ? null : ensureNotificationChannel().getId());
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(artist);
            notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT < 21 ? R.mipmap.ic_launcher2 : R.drawable.ic_launcher_notifi);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContent(contentViews);
            notificationBuilder.setContentIntent(contentIntent);
            // From API 16, an expanded layout is added. It mirrors the small one but adds the
            // album line and uses getAlbumArt(1) with a larger fallback icon.
            if (Build.VERSION.SDK_INT >= 16) {
                RemoteViews bigContentViews = new RemoteViews(this.service.getPackageName(), R.layout.notificationbig);
                Bitmap bigAlbumArt = this.service.getAlbumArt(1);
                bigContentViews.setImageViewBitmap(R.id.imageAlbum, bigAlbumArt == null ? drawableToBitmap(this.context, R.drawable.ic_album_noti_big) : bigAlbumArt);
                bigContentViews.setViewVisibility(R.id.imageAlbum, View.VISIBLE);
                bigContentViews.setViewVisibility(R.id.imageDefault, View.GONE);
                bigContentViews.setTextViewText(R.id.textTitle, title);
                bigContentViews.setTextViewText(R.id.textArtist, artist);
                bigContentViews.setTextViewText(R.id.textAlbum, album);
                bigContentViews.setImageViewBitmap(R.id.imageMState, drawableToBitmap(this.context, showPlayButton ? R.drawable.ic_play_arrow : R.drawable.ic_pause));
                bigContentViews.setImageViewBitmap(R.id.imageMPre, drawableToBitmap(this.context, R.drawable.ic_skip_previous));
                bigContentViews.setImageViewBitmap(R.id.imageMNext, drawableToBitmap(this.context, R.drawable.ic_skip_next));
                bigContentViews.setImageViewBitmap(R.id.imageMClose, drawableToBitmap(this.context, R.drawable.ic_clear_18dp));
                bigContentViews.setOnClickPendingIntent(R.id.imageMPre, prevIntent);
                bigContentViews.setOnClickPendingIntent(R.id.imageMState, playPauseIntent);
                bigContentViews.setOnClickPendingIntent(R.id.imageMNext, nextIntent);
                bigContentViews.setOnClickPendingIntent(R.id.imageMClose, closeIntent);
                bigContentViews.setInt(R.id.imageMPre, s, titleColor);
                bigContentViews.setInt(R.id.imageMState, s, titleColor);
                bigContentViews.setInt(R.id.imageMNext, s, titleColor);
                bigContentViews.setInt(R.id.imageMClose, s, titleColor);
                bigContentViews.setTextColor(R.id.textTitle, titleColor);
                bigContentViews.setTextColor(R.id.textArtist, lineColor);
                bigContentViews.setTextColor(R.id.textAlbum, lineColor);
                if (fallbackColorUsed) { bigContentViews.setInt(R.id.container, "setBackgroundResource", R.color.notification_default_background); }
                notificationBuilder.setCustomBigContentView(bigContentViews);
            }
            builder = notificationBuilder;
        } else {
            android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle();
            // The compact view shows actions 0 to 2, which are previous, play/pause and next.
            // Close appears only when expanded.
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            // Without a session, the style gets no token, so media controls are not linked to one.
            if (this.service.getMediaSession() != null) { mediaStyle.setMediaSession(this.service.getMediaSession().getSessionToken()); }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, ensureNotificationChannel() == null ? null : ensureNotificationChannel().getId());
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(subtitle);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_notifi);
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setShowWhen(false);
            // The notification cannot be swiped away while the pause button is shown. It becomes
            // dismissible once the play button is shown.
            notificationBuilder.setOngoing(!showPlayButton);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setStyle(mediaStyle);

            notificationBuilder.addAction(R.drawable.ic_skip_previous_black, this.context.getString(R.string.menu_prevmusic), prevIntent);
            notificationBuilder.addAction(showPlayButton ? R.drawable.ic_play_arrow_black : R.drawable.ic_pause_black, this.context.getString(R.string.menu_playstate), playPauseIntent);
            notificationBuilder.addAction(R.drawable.ic_skip_next_black, this.context.getString(R.string.menu_nextmusic), nextIntent);
            notificationBuilder.addAction(R.drawable.ic_close_black, this.context.getString(R.string.label_close), closeIntent);
            Bitmap largeIcon = this.service.getAlbumArt(1);
            if (largeIcon != null) {
                // Tints the notification with the art's dominant colour. -1 is the default when
                // Palette finds none, and a pure white dominant colour also equals -1, so both
                // leave the notification uncolorized.
                int accentColor = Palette.from(largeIcon).generate().getDominantColor(-1);
                if (accentColor != -1) {
                    notificationBuilder.setColorized(true);
                    notificationBuilder.setColor(accentColor);
                }
            } else {
                largeIcon = drawableToBitmap(this.context, R.drawable.ic_album_noti_big);
            }
            notificationBuilder.setLargeIcon(largeIcon);
            builder = notificationBuilder;
        }


        Notification notification = builder.build();
        // The fixed id 1 means each rebuild replaces the earlier notification while the service
        // stays in the foreground.
        this.service.startForeground(1, notification);
    }

    public void stopForegroundNotification() {
        // Ends foreground status but leaves the notification showing. The cached arguments stay
        // set, so a following showNotification with identical arguments returns before
        // startForeground.
        this.service.stopForeground(false);
    }

}
