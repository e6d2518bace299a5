/* Stand-in for React Native (the host runtime needs a device): only the members this project calls. */
package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Finds a drawable of the app by its resource name. */
public class ResourceDrawableIdHelper {
    private static final ResourceDrawableIdHelper INSTANCE = new ResourceDrawableIdHelper();

    public static ResourceDrawableIdHelper getInstance() {
        return INSTANCE;
    }

    public Drawable getResourceDrawable(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        int id = context.getResources().getIdentifier(name.toLowerCase().replace("-", "_"), "drawable", context.getPackageName());
        return id > 0 ? context.getResources().getDrawable(id) : null;
    }
}
