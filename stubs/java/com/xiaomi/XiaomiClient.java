/* Stand-in for the Xiaomi push client (it needs a Xiaomi device and a vendor account): starts nothing. */
package com.xiaomi;

import android.content.Context;
import android.util.Log;

public class XiaomiClient {
    public static void init(Context context) {
        Log.d("XiaomiClient", "Xiaomi push is not available here");
    }
}
