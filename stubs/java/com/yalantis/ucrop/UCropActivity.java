/* Stand-in for uCrop (not served by any registry): the members this project calls; UCropActivity crops for real. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/** Crops the input to the aspect ratio around its centre, scales it within the max size and writes the output as JPEG. */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT))) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                throw new IllegalArgumentException("The input is no picture");
            }
            float ratio = intent.getFloatExtra(UCrop.Options.ASPECT_X, 0) > 0
                    ? intent.getFloatExtra(UCrop.Options.ASPECT_X, 1) / intent.getFloatExtra(UCrop.Options.ASPECT_Y, 1)
                    : (float) source.getWidth() / source.getHeight();
            int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
            int height = Math.min(source.getHeight(), Math.round(width / ratio));
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min((float) intent.getIntExtra(UCrop.Options.MAX_WIDTH, width) / width,
                    (float) intent.getIntExtra(UCrop.Options.MAX_HEIGHT, height) / height));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The result holds only the output Uri, written at once; uCrop's own screen first lets
            // the user move and zoom the crop, and its result also carries the crop's aspect
            // ratio, width, height and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
