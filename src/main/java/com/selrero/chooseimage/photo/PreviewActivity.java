/*
 * Pages full-screen through pictures read either from the intent's imgPaths array or, when that
 * extra is absent, from the static imgBase64 array a caller sets before starting the activity.
 * onCreate fixes the page count once, and each page decodes its bitmap through picture only when
 * the pager instantiates it. The pager opens on extra showfirst, and tapping any page finishes the
 * activity.
 */
package com.selrero.chooseimage.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages through pictures given as paths (extra imgPaths) or, without those, as base64 (imgBase64),
 * starting at extra showfirst; a tap closes it.
 */
public class PreviewActivity extends Activity {

    /**
     * Static so a caller can hand over large strings without an intent; it must be set before the
     * activity starts and is read only when imgPaths is missing.
     */
    public static String[] imgBase64;

    private String[] mPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPaths = getIntent().getStringArrayExtra("imgPaths");
        // Paths win over base64; with neither the pager has 0 pages.
        final int count = mPaths != null ? mPaths.length : imgBase64 == null ? 0 : imgBase64.length;
        ViewPager pager = new ViewPager(this);
        // ViewPager needs a view id to save and restore its state.
        pager.setId(android.R.id.list);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PreviewActivity.this);
                image.setImageBitmap(picture(position));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("showfirst", 0));
        setContentView(pager);
    }

    /**
     * Decodes anew each time a page is instantiated; no bitmap is cached.
     */
    private Bitmap picture(int position) {
        if (mPaths != null) {
            return BitmapFactory.decodeFile(mPaths[position]);
        }
        String data = imgBase64[position];
        // Only text after the first comma is decoded, so a data-URL prefix is dropped; with no
        // comma indexOf returns -1 and the whole string is decoded.
        byte[] bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
