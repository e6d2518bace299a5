/*
 * Posts a status-bar notification for a push through one cached instance bound to the application
 * context. Each notification gets a new id that is also the request code of its broadcast
 * PendingIntent, so every notification keeps its own payload. A tap delivers that payload string
 * to ClickReceiver, which hands it to MessageManager.operatingMessage.
 */
package com.selrero.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.common.MessageManager;
import com.common.PushInfo;
import com.selrero.yuanxinkit.R;

/**
 * Shows a push in the status bar; tapping it hands the payload to MessageManager.operatingMessage.
 */
public class SmartPushNotification {

    private static final String CHANNEL_ID = "push";
    private static final String EXTRA_MESSAGE = "message";
    /**
     * Rebuilt when a different application context is passed.
     */
    private static SmartPushNotification instance;
    /**
     * Static counter shared by every instance; each new id keeps earlier notifications on screen
     * instead of replacing them.
     */
    private static int notificationId;
    private final Context context;

    private SmartPushNotification(Context context) {
        // Keeps the application context, never an activity, since the instance outlives callers.
        this.context = context.getApplicationContext();
    }

    public static synchronized SmartPushNotification getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SmartPushNotification(context);
        }
        return instance;
    }

    public void showNotification(PushInfo pushInfo, int badge) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so this runs on every
            // call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // PendingIntents that differ only in extras are treated as equal, so a distinct request
        // code stops FLAG_UPDATE_CURRENT from overwriting an earlier notification's payload.
        int id = ++notificationId;
        Intent tap = new Intent(context, ClickReceiver.class).putExtra(EXTRA_MESSAGE, pushInfo.toString());
        // Vibrate and ring flags combine bitwise; with both off no default sound or vibration is
        // used.
        int defaults = (pushInfo.isVibrate() ? Notification.DEFAULT_VIBRATE : 0) | (pushInfo.isRing() ? Notification.DEFAULT_SOUND : 0);
        builder.setSmallIcon(R.drawable.selrero_icon)
                .setContentTitle(pushInfo.getTitle())
                .setContentText(pushInfo.getContent())
                .setNumber(badge)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setOngoing(!pushInfo.isClearable())
                .setContentIntent(PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    /**
     * Receives the tap on a push notification.
     */
    public static class ClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageManager.operatingMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
        }
    }
}
