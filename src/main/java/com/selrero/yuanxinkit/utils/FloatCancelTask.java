package com.selrero.yuanxinkit.utils;

import android.os.AsyncTask;

/**
 * Waits the given number of milliseconds off the main thread, then removes the float view on the
 * main thread.
 */
public class FloatCancelTask extends AsyncTask<Void, Void, Void> {
    private final int time;

    public FloatCancelTask(int time) {
        this.time = time;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An interrupted sleep ends early and is only logged, so onPostExecute still removes the
        // float view.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the main thread, which view removal needs.
        FloatViewUtil.cancelFloatView();
    }
}
