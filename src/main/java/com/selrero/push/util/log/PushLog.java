/*
 * Debug logging for push code, passed straight to Log.d.
 */
package com.selrero.push.util.log;

import android.util.Log;

public class PushLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
