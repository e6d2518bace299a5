package com.selrero.chooseimage.customutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.facebook.react.bridge.Promise;

import java.io.ByteArrayOutputStream;

/**
 * Holds the picker's pending promise, which each result settles once, and encodes pictures.
 */
public class LocalUtil {

    /**
     * Null when no pick is pending; each result clears it, so a second result for the same pick
     * does nothing.
     */
    private static Promise promise;

    public static synchronized void setPromise(Promise pending) {
        promise = pending;
    }

    public static synchronized boolean isPromiseNull() {
        return promise == null;
    }

    /**
     * Reads and clears under one lock, so two results racing each other settle the promise only
     * once; the later one finds null.
     */
    private static synchronized Promise take() {
        Promise pending = promise;
        promise = null;
        return pending;
    }

    public static void PromiseResolve(Object value) {
        Promise pending = take();
        if (pending != null) {
            pending.resolve(value);
        }
    }

    public static void PromiseReject(String code, String message) {
        Promise pending = take();
        if (pending != null) {
            pending.reject(code, message);
        }
    }

    public static void PromiseReject(Throwable error) {
        Promise pending = take();
        if (pending != null) {
            pending.reject(error);
        }
    }

    /**
     * Base64 of the picture as JPEG: shrunk to fit width x height (a value <= 0 sets no limit), at
     * quality scale (1 to 100; otherwise 100), lowered in steps while it is over sill KB. Null when
     * the file can't be decoded.
     */
    public static String getPirBase(String filePath, double width, double height, int scale, int sill) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return null;
        }
        bitmap = ImageUtil.fit(bitmap, width, height, 1);
        int quality = scale > 0 && scale <= 100 ? scale : 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops in steps of 10 and stops at 10 even when still over sill. For example, 100
        // at sill 200 tries 90, 80 and so on while the output exceeds 204800 bytes.
        while (sill > 0 && out.size() > sill * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // NO_WRAP gives the base64 as one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
