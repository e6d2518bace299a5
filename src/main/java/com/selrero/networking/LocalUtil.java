package com.selrero.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selrero.chooseimage.customutil.ImageUtil;

import java.io.ByteArrayOutputStream;

/**
 * Compresses a picture for upload.
 */
public class LocalUtil {

    public static byte[] getCompressPic(String path, double width, double height, int quality) {
        // A ratio of 1 leaves the fitted size unscaled.
        return getCompressPic(path, width, height, 1, quality);
    }

    /**
     * Decodes the picture, shrinks it to fit width x height (a value <= 0 sets no limit), scales it
     * by ratio and writes it as JPEG at quality (1 to 100; otherwise 100). Null when the file can't
     * be decoded.
     */
    public static byte[] getCompressPic(String path, double width, double height, double ratio, int quality) {
        // A null path returns null without trying to decode.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        bitmap = ImageUtil.fit(bitmap, width, height, ratio);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A quality outside 1 to 100, for example 0 or 120, falls back to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 100, out);
        return out.toByteArray();
    }
}
