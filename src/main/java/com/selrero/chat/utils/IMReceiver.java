/*
 * Declares a broadcast receiver whose onReceive takes no action for any intent it gets.
 */
package com.selrero.chat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
