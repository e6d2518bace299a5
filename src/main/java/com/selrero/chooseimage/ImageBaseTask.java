/*
 * Converts a batch of image descriptions into result maps on a background thread and resolves a
 * React Native promise with them. Each input map must carry filePath, and its optional width,
 * height, scale and sill go with the path to LocalUtil.getPirBase. That string becomes imageData,
 * and output order matches input order.
 */
package com.selrero.chooseimage;

import android.os.AsyncTask;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.selrero.chooseimage.customutil.LocalUtil;

import java.lang.ref.WeakReference;

public class ImageBaseTask extends AsyncTask<ReadableArray, Void, WritableArray> {
    /**
     * Held weakly so a pending task does not keep the promise alive; if it is collected, the
     * result is dropped.
     */
    private final WeakReference<Promise> promiseWeakReference;

    public ImageBaseTask(Promise promise) {
        promiseWeakReference = new WeakReference<>(promise);
    }

    @Override
    protected WritableArray doInBackground(ReadableArray... readableArrays) {
        WritableArray array = Arguments.createArray();
        // Only the first varargs array is read, so execute must be given one ReadableArray.
        for (int i = 0; i < readableArrays[0].size(); i++) {
            ReadableMap map = readableArrays[0].getMap(i);
            String filePath = map.getString("filePath");
            // Minus one marks an absent width, height or scale for getPirBase.
            double width = -1;
            double height = -1;
            int scale = -1;
            if (map.hasKey("width")) {
                width = map.getDouble("width");
            }
            if (map.hasKey("height")) {
                height = map.getDouble("height");
            }
            if (map.hasKey("scale")) {
                // Scale becomes an integer percentage, truncated: 0.5 gives 50.
                scale = (int) (map.getDouble("scale") * 100);
            }
            int sill = 100;
            if (map.hasKey("sill")) {
                sill = map.getInt("sill");
            }
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("filePath", filePath);
            writableMap.putString("imageData", LocalUtil.getPirBase(filePath, width, height, scale, sill));
            array.pushMap(writableMap);
        }
        return array;
    }

    @Override
    protected void onPostExecute(WritableArray writableArray) {
        if (promiseWeakReference != null) {
            Promise promise = promiseWeakReference.get();
            // Resolves nothing when the promise is gone or no array was produced.
            if (promise != null && writableArray != null) {
                promise.resolve(writableArray);
            }
        }
    }
}
