package com.selrero.aliyunoss.utils;

public class LocalUtil {

    /**
     * The file name at the end of a path.
     */
    public static String formatFileNamme(String path) {
        // A path with no '/' comes back whole, since -1 + 1 is 0; "a/b.jpg" gives "b.jpg".
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
