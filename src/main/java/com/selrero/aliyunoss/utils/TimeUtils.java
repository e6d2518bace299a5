package com.selrero.aliyunoss.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The day of the time, as yyyy-MM-dd.
     */
    public static String formatPhotoDate(long time) {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe. The day is in the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
