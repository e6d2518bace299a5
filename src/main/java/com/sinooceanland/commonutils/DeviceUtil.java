package com.sinooceanland.commonutils;

import android.content.Context;

import java.util.UUID;

/**
 * The device id: made once and kept in the app's preferences, so it stays the same across calls and runs.
 */
public class DeviceUtil {

    public static synchronized String getDeviceID(Context context) {
        String deviceId = SharedPreferencesUtil.getString(context, "device", "deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferencesUtil.putString(context, "device", "deviceId", deviceId);
        }
        return deviceId;
    }
}
