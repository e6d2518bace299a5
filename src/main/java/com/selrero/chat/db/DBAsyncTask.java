/*
 * Runs an IDBTask's exec on AsyncTask's background thread with the execute arguments passed
 * through unchanged; nothing is returned or handed back to the UI thread.
 */
package com.selrero.chat.db;

import android.os.AsyncTask;

public class DBAsyncTask extends AsyncTask<Object, Void, Void> {
    IDBTask dbTask;
    public DBAsyncTask(IDBTask dbTask) {
        this.dbTask = dbTask;
    }

    @Override
    protected Void doInBackground(Object... parameters) {
        dbTask.exec(parameters);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
