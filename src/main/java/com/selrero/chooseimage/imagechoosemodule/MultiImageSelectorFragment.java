/*
 * Shows the device's picture or video files, newest first, in a grid and records the user's
 * choices in the selection lists read from the fragment arguments. onCreateView reads the
 * arguments, fills mItems through loadMedia, then builds the grid; a tap goes to openCamera for
 * the optional leading camera cell or to choose for a file. choose edits the selection lists and
 * reports the new count through sendCount to the handler given by setHandler, so setHandler must
 * be called before the first choice. GridAdapter reads the same lists to draw check marks, so
 * choose ends every tap with notifyDataSetChanged.
 */
package com.selrero.chooseimage.imagechoosemodule;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrero.chooseimage.R;
import com.selrero.chooseimage.imagechoosemodule.bean.Image;
import com.selrero.chooseimage.imagechoosemodule.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the device's pictures (or videos), with a camera cell first when asked. Choices go
 * into the lists the activity passed in the arguments; each change sends the handler the done
 * label (obj) and the count (arg1).
 */
public class MultiImageSelectorFragment extends Fragment {

    /** The file the camera writes to; the activity reads it when the camera returns. */
    public static File mTmpFile;
    /**
     * startActivityForResult is called on the activity, so the activity's onActivityResult
     * receives camera results under this code.
     */
    static final int REQUEST_CAMERA = 100;

    private Handler mHandler;
    /**
     * Chosen pictures, from argument default_image_result; choose adds and removes entries, and
     * the adapter tests membership to draw check marks.
     */
    private ArrayList<Image> mImages;
    /**
     * Chosen video paths; choose clears it before adding, so after a video tap it holds exactly
     * one path.
     */
    private ArrayList<String> mVideos;
    /**
     * Every media row whose file exists, newest first; grid positions map onto it shifted by one
     * when the camera cell is shown.
     */
    private final List<Image> mItems = new ArrayList<>();
    private int mMaxCount;
    /**
     * Compared with MODE_SINGLE: in single mode a picture tap goes straight to cropping and never
     * enters mImages.
     */
    private int mMode;
    /**
     * 0 means pictures; any other value means videos, for the query, the camera action and how
     * cells are drawn.
     */
    private int mIsPicVideo;
    private boolean mShowCamera;
    private BaseAdapter mAdapter;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mMaxCount = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_COUNT);
        mMode = args.getInt(MultiImageSelectorActivity.EXTRA_SELECT_MODE);
        mShowCamera = args.getBoolean(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA);
        mIsPicVideo = args.getInt(MultiImageSelectorActivity.EXTRA_SHOW_PIC_VIDEO);
        mImages = (ArrayList<Image>) args.getSerializable("default_image_result");
        mVideos = args.getStringArrayList("default_video_result");
        // Runs before the adapter is made, so the grid's first getCount already sees every loaded
        // row.
        loadMedia();
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_multi_image, container, false);
        mAdapter = new GridAdapter(inflater);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mShowCamera && position == 0) {
                    openCamera();
                } else {
                    // Skips the camera cell: with the camera shown, position 3 is mItems.get(2).
                    choose(mItems.get(position - (mShowCamera ? 1 : 0)));
                }
            }
        });
        return grid;
    }

    private void loadMedia() {
        Uri uri = mIsPicVideo == 0 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        // A null cursor leaves mItems empty, so the grid shows only the camera cell when it is
        // enabled.
        Cursor cursor = getActivity().getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Rows whose file no longer exists are left out, so every cell's path can be opened.
            if (new File(cursor.getString(0)).exists()) {
                mItems.add(new Image(cursor.getString(0), cursor.getInt(1), cursor.getInt(2)));
            }
        }
        cursor.close();
    }

    private void choose(Image item) {
        // Video mode is single choice with no limit check: the list is replaced and the count sent
        // is always 1.
        if (mIsPicVideo != 0) {
            mVideos.clear();
            mVideos.add(item.filePath);
            sendCount(1);
        } else if (mMode == MultiImageSelectorActivity.MODE_SINGLE) {
            ((MultiImageSelectorActivity) getActivity()).startCropImageIntent(item.filePath);
        } else if (mImages.contains(item)) {
            // Image.equals compares paths, so this finds the chosen entry even when it is a
            // different object from the grid's item.
            mImages.remove(item);
            sendCount(mImages.size());
        } else if (mImages.size() >= mMaxCount) {
            Toast.makeText(getActivity(), getString(R.string.msg_amount_limit, mMaxCount), Toast.LENGTH_SHORT).show();
        } else {
            mImages.add(item);
            sendCount(mImages.size());
        }
        // Redraws check marks after every branch, including the crop hand-off, where nothing
        // changed.
        mAdapter.notifyDataSetChanged();
    }

    private void sendCount(int count) {
        Message message = mHandler.obtainMessage();
        message.arg1 = count;
        // Builds the done text plus "(count/max)", e.g. "(2/9)" after two of nine picks.
        message.obj = String.format("%s(%d/%d)", getString(R.string.action_done), count, mMaxCount);
        mHandler.sendMessage(message);
    }

    /**
     * Starts the system camera (video camera in video mode) through the activity, writing to mTmpFile.
     */
    private void openCamera() {
        try {
            mTmpFile = mIsPicVideo == 0 ? FileUtils.createTmpFilePic(getActivity())
                    : File.createTempFile("VID_" + System.currentTimeMillis(), ".mp4", getActivity().getExternalCacheDir());
        } catch (IOException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mIsPicVideo == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        Uri output = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(mTmpFile)
                : FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", mTmpFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write into the content URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getActivity().startActivityForResult(intent, REQUEST_CAMERA);
    }

    private class GridAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        GridAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown.
            return mItems.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than an Image.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.list_item_image, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            TextView label = (TextView) view.findViewById(R.id.checkmark);
            if (mShowCamera && position == 0) {
                label.setText(mIsPicVideo == 0 ? R.string.take_photo : R.string.take_video);
                return view;
            }
            Image item = mItems.get(position - (mShowCamera ? 1 : 0));
            if (mIsPicVideo == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes about one cell's size: a 4000x3000 picture gives 4000/256 = 15, which
                // BitmapFactory rounds down to a power of two, 8, yielding 500x375; sides under
                // 512 give 1.
                options.inSampleSize = Math.max(1, Math.max(item.width, item.height) / 256);
                image.setImageBitmap(BitmapFactory.decodeFile(item.filePath, options));
                label.setText(mImages.contains(item) ? "\u2713" : "");
            } else {
                image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.filePath, MediaStore.Images.Thumbnails.MICRO_KIND));
                // Video cells show a check mark when chosen, followed by the file name.
                label.setText((mVideos.contains(item.filePath) ? "\u2713 " : "") + new File(item.filePath).getName());
            }
            return view;
        }
    }
}
