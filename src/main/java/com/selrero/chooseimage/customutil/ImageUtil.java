package com.selrero.chooseimage.customutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** The longest side a picture keeps after compressBitmap. */
    private static final int MAX_SIDE = 1920;

    /**
     * The rotation the picture's EXIF orientation asks for: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) throws IOException {
        // A missing tag reads as ORIENTATION_NORMAL. Flips and transposes also give 0.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Shrinks the picture file in place, as JPEG, when its longest side is over MAX_SIDE.
     */
    public static void compressBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= MAX_SIDE) {
            return;
        }
        // For example, 4000x3000 scales by 0.48 to 1920x1440.
        Bitmap smaller = fit(bitmap, MAX_SIDE, MAX_SIDE, 1);
        try {
            // Overwrites the original, so a PNG at this path then holds JPEG data.
            FileOutputStream out = new FileOutputStream(path);
            try {
                // compress writes no EXIF, so read the degree before compressing. Afterwards
                // readPictureDegree gives 0. Transparency is lost too.
                smaller.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture scaled by ratio (<= 0 counts as 1), then shrunk to fit width x height (a value
     * <= 0 sets no limit); the same bitmap when its size stays.
     */
    public static Bitmap fit(Bitmap bitmap, double width, double height, double ratio) {
        double scale = ratio > 0 ? ratio : 1;
        // Height is checked against the scale already cut for width, so the result fits both. For
        // example, 3000x4000 in 1920x1920 goes to 0.64, then 0.48, giving 1440x1920.
        if (width > 0 && bitmap.getWidth() * scale > width) {
            scale = width / bitmap.getWidth();
        }
        if (height > 0 && bitmap.getHeight() * scale > height) {
            scale = height / bitmap.getHeight();
        }
        // The input itself may come back, so a caller must not recycle the input while using the
        // result.
        if (scale == 1) {
            return bitmap;
        }
        // Rounded and kept at least 1 pixel, since createScaledBitmap rejects a size of 0.
        int w = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels. A degree of 0 may return the input bitmap itself.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
