/* Stand-in for Huawei's HMS push agent (it needs a Huawei device and a vendor account): starts nothing. */
package com.huawei.android.hms.agent;

import android.app.Application;
import android.util.Log;

public class HMSAgent {
    public static boolean init(Application application) {
        Log.d("HMSAgent", "HMS push is not available here");
        return false;
    }
}
