/*
 * Waits the given number of milliseconds on a background thread, then on the main thread cancels
 * the notification under its tag through NotificationUtil.
 */
package com.selrero.yuanxinkit.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class NotificationTaskCancel extends AsyncTask<Void, Void, Void> {
    private final int time;
    private final WeakReference<String> weakReferenceTagID;

    public NotificationTaskCancel(int time,String tagID){
        this.time=time;
        weakReferenceTagID=new WeakReference<>(tagID);
    }
    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {

        // When the reference has been cleared, nothing is cancelled.
        String tagID=weakReferenceTagID.get();
        if (tagID!=null){
            NotificationUtil.cancelNotification(tagID);
        }
    }
}
