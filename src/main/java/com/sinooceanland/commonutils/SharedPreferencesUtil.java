package com.sinooceanland.commonutils;

import android.content.Context;

/**
 * Reads and writes one string in a named private preferences file.
 */
public class SharedPreferencesUtil {

    public static String getString(Context context, String file, String key, String defValue) {
        // This answers defValue when the key has never been written.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply() writes to disk in the background, but a following getString already sees the new
        // value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
