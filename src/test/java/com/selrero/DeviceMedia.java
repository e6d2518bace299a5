package com.selrero;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore, for the example and the picker tests: it answers the pictures and
 * videos put on the device with their path, width and height.
 */
public class DeviceMedia extends ContentProvider {
    /** What is on the device: {"image" or "video", path, width, height}. */
    public static final List<String[]> MEDIA = new ArrayList<>();

    /** Registers the MediaStore with the device. */
    public static void install() {
        ProviderInfo media = new ProviderInfo();
        // Registered under the MediaStore authority, so MediaStore queries from the code under
        // test land in query below.
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(DeviceMedia.class).create(media);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT});
        for (String[] item : MEDIA) {
            // A uri whose path has "/video/" gets only the video rows; any other uri gets every
            // non-video row. Projection, selection and order are ignored.
            if (uri.getPath().contains("/video/") == item[0].equals("video")) {
                // Width and height are kept as strings in MEDIA. A non-numeric one throws here.
                cursor.addRow(new Object[]{item[1], Integer.valueOf(item[2]), Integer.valueOf(item[3])});
            }
        }
        return cursor;
    }
}
