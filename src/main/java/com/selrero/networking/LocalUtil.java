package com.selrero.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Compresses a picture for upload.
 */
public class LocalUtil {

    public static byte[] getCompressPic(String path, double width, double height, int quality) {
        return getCompressPic(path, width, height, 1, quality);
    }

    /**
     * Decodes the picture, shrinks it to fit width x height (a value <= 0 sets no limit), scales it
     * by ratio and writes it as JPEG at quality (1 to 100; otherwise 100). Null when the file can't
     * be decoded.
     */
    public static byte[] getCompressPic(String path, double width, double height, double ratio, int quality) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        double scale = ratio > 0 ? ratio : 1;
        if (width > 0 && bitmap.getWidth() * scale > width) {
            scale = width / bitmap.getWidth();
        }
        if (height > 0 && bitmap.getHeight() * scale > height) {
            scale = height / bitmap.getHeight();
        }
        if (scale != 1) {
            int w = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 100, out);
        return out.toByteArray();
    }
}
