package com.sinooceanland.commonutils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.UUID;

/**
 * The device id: made once and kept in the app's preferences, so it stays the same across calls and runs.
 */
public class DeviceUtil {

    /**
     * This is synchronized so that two racing first calls cannot each make and store a different
     * id.
     */
    public static synchronized String getDeviceID(Context context) {
        String deviceId = SharedPreferencesUtil.getString(context, "device", "deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtil.putString(context, "device", "deviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * Whether the device's storage is nearly full (under 10 MB free).
     */
    public static boolean isFullStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long comes before multiplying: 3,000,000 blocks of 4096 bytes is about 12
        // GB, past int range. The 10 MB limit is 10,485,760 bytes.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() < 10L * 1024 * 1024;
    }
}
