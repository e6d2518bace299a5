/*
 * Posts system notifications under a caller's tag and cancels them later by that tag. init stores
 * the context; show creates the manager and the tag-to-id map on first use and gives each new tag
 * the next id from a shared counter. show then posts the notification and, for a timed one, starts
 * a NotificationTaskCancel. A tag that still maps to an id is refused with an empty string.
 */
package com.selrero.yuanxinkit.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;

import com.selrero.yuanxinkit.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationUtil  {

    /**
     * Used both as the receiver's filter action and as the intent action, so the click broadcast
     * matches the registered receiver.
     */
    public static final String NOTIFICATION_ONCLICK = "100";

    static Context mContext;

    //The notificationID
    static int notificationID=0;

    // Notification Manager
    static NotificationManager notificationManager;

    //Init the Context
    public static void init(Context context){
        mContext=context;
    }

    static Map<String,Integer> notificationMap;

    //Init notificationMap and notificationManager
    static void getNotificationManager(){
        if (notificationMap==null){
            notificationMap=new HashMap<String, Integer>();
        }
        if (notificationManager==null){
            notificationManager=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Returns the tag used, or an empty string when that tag is still in the map. An empty tag is
     * replaced by a random UUID with its dashes removed, 32 hex digits.
     */
    public static String show(String tag,String title,String message,int timeInterval){
        getNotificationManager();
        if (tag.length()==0){
            tag=UUID.randomUUID().toString().replace("-","");
        }
        // Only on API 23 or later can the active notifications be checked; below that an entry
        // stays until cancelNotification, so its tag keeps being refused.
        if (notificationMap.containsKey(tag) && Build.VERSION.SDK_INT >= 23 && !shown(notificationMap.get(tag))) {
            notificationMap.remove(tag); // tapped or swiped away meanwhile
        }
        if (notificationMap.containsKey(tag)){
            return "";
        }
        // The counter is raised before use, so the first id is 1 and no id is given out twice in
        // the process.
        notificationID++;
        notificationMap.put(tag,notificationID);
        showNotification(title,message,tag,timeInterval);
        return tag;
    }
    /** Whether the notification with this id is still on show. */
    @TargetApi(23)
    static boolean shown(int id) {
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }

    //Show Notification
    static void showNotification(String title,
                                 String message,
                                 String id,
                                 int timeInterval){
        Bundle bundle =new Bundle();
        bundle.putString("id", id);
        //Create a notificationBuilder
        NotificationCompat.Builder builder =new NotificationCompat.Builder(mContext);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSubText(message);
        builder.setNumber(2);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.selrero_icon);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_ONCLICK);
        // The receiver is registered once: an earlier registration goes first.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onClickReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(onClickReceiver, intentFilter);
        Intent intentButton = new Intent(NOTIFICATION_ONCLICK);
        intentButton.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // whose extras are replaced with the latest tag.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(mContext,
                0,
                intentButton,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Build Notification with Notification Manager
        Notification noti = builder.build();
        // The static counter still holds the id just stored for this tag in show.
        notificationManager.notify(notificationID ,noti);
        // An interval of -1 leaves the notification until it is tapped or cancelled by tag.
        if (timeInterval!=-1){
            // On the pool, so timers of several notifications run side by side.
            new NotificationTaskCancel(timeInterval,id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static BroadcastReceiver onClickReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NOTIFICATION_ONCLICK)) {

            }
        }
    };

    /**
     * Expects show to have run, since it creates the map and manager; an unknown tag does nothing.
     */
    public static void cancelNotification(String id){
        if (notificationMap.containsKey(id)){
            int notificationId=notificationMap.get(id);
            notificationManager.cancel(notificationId);
            notificationMap.remove(id);
        }
    }
}
