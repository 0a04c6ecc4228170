/*
 * Keeps the home-screen widget in step with playback. A custom APPWIDGET_UPDATE broadcast carries
 * title, artist, album, cover bytes and a play-button flag, and onReceive turns them into one
 * RemoteViews pushed to every placed instance of this provider. The widget's buttons fire
 * PendingIntents that start SimPlaySrv with a media key code, and tapping the body opens
 * MainActivityV2. onUpdate draws nothing itself; it only starts SimPlaySrv flagged as a widget
 * info request, so content appears only once an APPWIDGET_UPDATE broadcast is received.
 */
package com.pelreren.simlosslessplay;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

public class MyAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String actionMessage = "OnReceive:Action: " + action;
        // Only this custom action is handled here; every other action goes straight to
        // super.onReceive at the end.
        if ("com.pelreren.simlosslessplay.APPWIDGET_UPDATE".equals(action))
        {
            // 拿titile内容
            String titleStr = intent.getStringExtra("Title");
            // 拿artist内容
            String artistStr = intent.getStringExtra("Artist");
            String albumStr = intent.getStringExtra("Album");
            boolean showPlayButton = intent.getBooleanExtra("ShowPlayButton", false);
            // Cover art arrives as encoded image bytes; a missing or empty array, or bytes that
            // fail to decode, leave bitmap null so the default image is shown below.
            byte[] cover = intent.getByteArrayExtra("Icon");
            Bitmap bitmap = null;
            if (cover != null && cover.length > 0)
                bitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);

            // 刷新appwidget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // 获取小插件的appWidgetId
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider.class));
            String updateMessage = "updateAppWidget " + appWidgetIds.length + " " + showPlayButton;
            // 获取小插件的布局文件
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            // 构建一个打开播放Activity的PendingIntent
            Intent intent1 = new Intent();
            // A launcher-style intent with NEW_TASK, which is required when starting an activity
            // from a non-activity context, so a tap opens the player the way its launcher icon
            // does.
            intent1.setClass(context, MainActivityV2.class);
            intent1.setAction(Intent.ACTION_MAIN);
            intent1.addCategory(Intent.CATEGORY_LAUNCHER);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            PendingIntent pt1=PendingIntent.getActivity(context, 0, intent1, 0);

            // One intent serves all three buttons: only the MediaButtonReceiver key code extra
            // changes, and FromAppWidget marks the press as coming from the widget.
            Intent mi=new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(context, SimPlaySrv.class);
            mi.putExtra("FromAppWidget", true);
            PendingIntent pt2, pt3, pt4=null;
            // Distinct request codes 4, 5 and 6 keep the three PendingIntents apart; extras are
            // ignored when the system matches PendingIntents, so with one shared code every button
            // would carry the first key code. From Android O, getForegroundService lets the widget
            // start the service while the app is in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pt4 = PendingIntent.getForegroundService(context, 4, mi.putExtra("MediaButtonReceiver",
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS), 0);
                pt3 = PendingIntent.getForegroundService(context, 5,
                        mi.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), 0);
                pt2 = PendingIntent.getForegroundService(context, 6, mi.putExtra("MediaButtonReceiver",
                        KeyEvent.KEYCODE_MEDIA_NEXT), 0);
            } else {
                pt4 = PendingIntent.getService(context, 4, mi.putExtra("MediaButtonReceiver",
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS), 0);
                pt3 = PendingIntent.getService(context, 5,
                        mi.putExtra("MediaButtonReceiver", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), 0);
                pt2 = PendingIntent.getService(context, 6, mi.putExtra("MediaButtonReceiver",
                        KeyEvent.KEYCODE_MEDIA_NEXT), 0);
            }

            // 设置布局文件中各个控件显示的内容    内容来自intent的内容
            views.setTextViewText(R.id.textTitle, titleStr);
            // The subtitle is blank only when both artist and album are empty; otherwise they are
            // joined, e.g. artist "A" and album "B" give "A | B".
            String subtitleStr = TextUtils.isEmpty(artistStr) && TextUtils.isEmpty(albumStr)
                    ?"":artistStr + " | " + albumStr;
            views.setTextViewText(R.id.textSubTitle, subtitleStr);
            // True shows the play arrow and false the pause icon; drawables are turned into
            // bitmaps before being set on the RemoteViews.
            views.setImageViewBitmap(R.id.imageMState, MediaNotification.drawableToBitmap(context,
                    showPlayButton ? R.drawable.ic_play_arrow : R.drawable.ic_pause));
            views.setImageViewBitmap(R.id.imageMPre, MediaNotification.drawableToBitmap(context, R.drawable.ic_skip_previous));
            views.setImageViewBitmap(R.id.imageMNext, MediaNotification.drawableToBitmap(context, R.drawable.ic_skip_next));
            // The album image and the default image are toggled as a pair, so exactly one of them
            // is visible.
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.imageAlbum, bitmap);
                views.setViewVisibility(R.id.imageDefault, View.GONE);
                views.setViewVisibility(R.id.imageAlbum, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.imageDefault, View.VISIBLE);
                views.setViewVisibility(R.id.imageAlbum, View.GONE);
            }
            // 设置点击启动PendingIntent  主activity  服务
            views.setOnClickPendingIntent(R.id.container, pt1);
            views.setOnClickPendingIntent(R.id.imageMPre, pt4);
            views.setOnClickPendingIntent(R.id.imageMState, pt3);
            views.setOnClickPendingIntent(R.id.imageMNext, pt2);

            // 更新appwidget
            appWidgetManager.updateAppWidget(appWidgetIds, views);
            String showPlayButtonMessage = "OnReceive: showplaybutton=" + showPlayButton;
        }
        // Called last so that standard widget actions still reach onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
    }

    /**
     * 删除appwidget时执行
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        String message = "onDeleted(): appWidgetIds.length=" + appWidgetIds.length;
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 最后一个appwidget删除时执行
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * 第一个appwidget添加时执行
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        String message = "onRestored " + oldWidgetIds.length + " " + newWidgetIds.length;
    }

    /**
     * 创建appwidget 或者更新appwidget 设置周期的时候也会执行
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String message = "onUpdate(): appWidgetIds.length=" + appWidgetIds.length;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // 开启服务
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(context, SimPlaySrv.class);
        // FromAppWidgetRequestInfo sets this start apart from the button intents built in
        // onReceive, which carry only FromAppWidget and a key code.
        intent.putExtra("FromAppWidget", true);
        intent.putExtra("FromAppWidgetRequestInfo", true);
        // From Android O, a background app must use startForegroundService, and the started
        // service is then expected to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
