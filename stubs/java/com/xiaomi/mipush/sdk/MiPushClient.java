/* Stand-in for the Xiaomi push SDK (it needs a Xiaomi device): it has no notifications of its own to clear. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void clearNotification(Context context) {
    }
}
