/* Stand-in for uCrop (not served by any registry): the members this project calls; UCropActivity crops for real. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** Crop settings; the colours and strokes only style the real screen, which this one has not. */
    public static class Options {
        static final String ASPECT_X = "com.yalantis.ucrop.AspectRatioX";
        static final String ASPECT_Y = "com.yalantis.ucrop.AspectRatioY";
        static final String MAX_WIDTH = "com.yalantis.ucrop.MaxSizeX";
        static final String MAX_HEIGHT = "com.yalantis.ucrop.MaxSizeY";
        final Bundle bundle = new Bundle();

        public void setCropFrameStrokeWidth(int width) { bundle.putInt("com.yalantis.ucrop.CropFrameStrokeWidth", width); }
        public void setCropGridStrokeWidth(int width) { bundle.putInt("com.yalantis.ucrop.CropGridStrokeWidth", width); }
        public void setActiveWidgetColor(int color) { bundle.putInt("com.yalantis.ucrop.UcropColorWidgetActive", color); }
        public void setToolbarColor(int color) { bundle.putInt("com.yalantis.ucrop.ToolbarColor", color); }
        public void setLogoColor(int color) { bundle.putInt("com.yalantis.ucrop.UcropLogoColor", color); }
        public void setRootViewBackgroundColor(int color) { bundle.putInt("com.yalantis.ucrop.UcropRootViewBackgroundColor", color); }
        public void setToolbarWidgetColor(int color) { bundle.putInt("com.yalantis.ucrop.UcropToolbarWidgetColor", color); }
        public void setStatusBarColor(int color) { bundle.putInt("com.yalantis.ucrop.StatusBarColor", color); }

        public void withAspectRatio(float x, float y) {
            bundle.putFloat(ASPECT_X, x);
            bundle.putFloat(ASPECT_Y, y);
        }

        public void withMaxResultSize(int width, int height) {
            bundle.putInt(MAX_WIDTH, width);
            bundle.putInt(MAX_HEIGHT, height);
        }
    }
}
