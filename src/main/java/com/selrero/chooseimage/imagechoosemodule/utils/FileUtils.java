package com.selrero.chooseimage.imagechoosemodule.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * A new empty picture file in the app's external cache (its cache when there is none).
     */
    public static File createTmpFilePic(Context context) throws IOException {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // createTempFile adds a random part to the name, so two calls in the same millisecond
        // still get distinct files.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }
}
