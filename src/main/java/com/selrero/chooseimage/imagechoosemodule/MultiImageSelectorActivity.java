/*
 * Hosts the image or video picker. It reads limits, mode, camera and crop settings from the
 * launching Intent and hands them, with any preselected images, to a MultiImageSelectorFragment.
 * It drives the done button from Handler messages the fragment sends. On submit it checks each
 * chosen image, dropping unreadable files, rotating by the degree ImageUtil reports, rewriting the
 * file and recording width and height, then returns the list; for video it returns the first path
 * under "filePath". Camera and crop results arrive in onActivityResult, which reads the fragment's
 * static mTmpFile, can send the photo through UCrop, and ends in onCameraShot.
 */
package com.selrero.chooseimage.imagechoosemodule;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.selrero.chooseimage.R;
import com.selrero.chooseimage.customutil.ImageUtil;
import com.selrero.chooseimage.customutil.LocalUtil;
import com.selrero.chooseimage.imagechoosemodule.bean.Image;
import com.selrero.chooseimage.imagechoosemodule.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends FragmentActivity {

    /**
     * These extras carry the crop flag, the 0 image / 1 video switch and the requested crop size,
     * where a size of 0 means not given.
     */
    public static final String EXTRA_IS_CUT = "is_cut";
    public static final String EXTRA_SHOW_PIC_VIDEO = "show_pic_video";
    public static final String EXTRA_CUT_HEIGHT = "cut_height";
    public static final String EXTRA_CUT_WIDTH = "cut_width";
    // 是否显示摄像头按钮
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    // 最大可选多厚图片的上限
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * Read with MODE_MULTI as the default; only in that mode is EXTRA_DEFAULT_SELECTED_LIST taken
     * as the starting selection.
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";




    /**
     * Key for the ArrayList of Image set with RESULT_OK by the submit button and by onCameraShot;
     * videos use the "filePath" key instead.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Default image set of selected images.
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    // 单选
    public static final int MODE_SINGLE = 0;
    // 多选
    public static final int MODE_MULTI = 1;


    // 裁剪图片
    public static final int PIC_CUT = 3;
    // 标签
    public final String TAG = "MultiActivity";

    /**
     * 0 picks images and 1 picks videos; it decides which list the submit button returns and how a
     * camera result is handled.
     */
    private int isPicVideo;

    private Button mSubmitButton;

    /**
     * Selection limit shown in the done text and passed to the fragment: 9 unless the Intent sets
     * it, and forced to 1 for video.
     */
    private int mDefaultCount;

    private TextView tv_pic_video;

    /**
     * Requested crop size, 0 when absent; startCropImageIntent doubles each nonzero value to get
     * the largest crop output.
     */
    private int cutHeight;
    private int cutWidth;

    // fragment
    MultiImageSelectorFragment fragment;

    // 结果集
    private ArrayList<Image> resultImageList = new ArrayList<>();
    /**
     * Video paths; only the first element is returned on submit.
     */
    private ArrayList<String> resultVideoList= new ArrayList<>();
    /**
     * Set from EXTRA_IS_CUT; when true a camera photo goes through UCrop before it is returned.
     */
    private boolean isCut = false;

    /**
     * Receives selection changes from the fragment: obj holds the button text and arg1 the count,
     * where 0 disables the button.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);

        // 处理fragment返回的信息
        handler = new Handler(){
            // Runs on the main thread; mSubmitButton is assigned below, before the fragment is
            // added, so it is set by the time a message can arrive.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mSubmitButton.setText(msg.obj.toString());
                // The fragment's text is shown first; a count of 0 then replaces it with the plain
                // done label and disables the button, so an empty selection cannot be submitted.
                if (msg.arg1 == 0){
                    mSubmitButton.setText(R.string.action_done);
                    mSubmitButton.setEnabled(false);
                }else{
                    if (!mSubmitButton.isEnabled())
                    mSubmitButton.setEnabled(true);
                }
            }
        };


        // 初始化按钮
        mSubmitButton = (Button) findViewById(R.id.commit);
        mSubmitButton.setText(R.string.action_done);

        // 取出是否需要裁剪的标志
        Intent intent = getIntent();
        // 默认最大选择9张图片
        mDefaultCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        // 获取是否裁剪
        isCut = intent.getBooleanExtra(EXTRA_IS_CUT,false);
        // 默认是多选
        final int mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        // 默认显示摄像头按钮
        final boolean isShow = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        // 默认显示图片
        isPicVideo = intent.getIntExtra(EXTRA_SHOW_PIC_VIDEO,0);
        // 裁剪尺寸
        cutHeight = intent.getIntExtra(EXTRA_CUT_HEIGHT,0);
        cutWidth = intent.getIntExtra(EXTRA_CUT_WIDTH,0);

        Log.e("MultiActivity","isShow-1--"+isShow+"---isPicVideo-1--"+isPicVideo);

        // 多选情况下且具有上次结果集合(查看大图，点击确认的数据回传)
        if(mode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            // Replaces the empty list with the caller's selection, so the fragment starts from it
            // and a camera shot appends to it; the extra must be an ArrayList of Image.
            resultImageList = (ArrayList<Image>) intent.getSerializableExtra(EXTRA_DEFAULT_SELECTED_LIST);
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back always ends with RESULT_CANCELED and discards the selection.
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        tv_pic_video = (TextView) findViewById(R.id.tv_pic_video);

        // 根据不同的参数产生不同的数据 ...初始化的数据只管弹起时，UI的显示；没有图片视频选择的问题
        if (isPicVideo == 0){
            // 默认是图片
            tv_pic_video.setText("图片");
            // With a preselected list the button opens enabled and counted, e.g. label(2/9) for
            // two images at the default limit.
            if (resultImageList != null && resultImageList.size() > 0) {
                // 初始化文本
                updateDoneText(resultImageList.size());
                // 打开按钮
                mSubmitButton.setEnabled(true);
            } else {
                mSubmitButton.setEnabled(false);
            }
        }else if (isPicVideo == 1){
            // 是视频，次数都为1
            tv_pic_video.setText("视频");

            // Video allows exactly one item, and this value is also the limit the fragment
            // receives.
            mDefaultCount = 1;
            if (resultVideoList != null && resultVideoList.size() > 0) {
                updateDoneText(resultVideoList.size());
                mSubmitButton.setEnabled(true);
            } else {
                mSubmitButton.setEnabled(false);
            }
        }

        // 完成按钮监听事件
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 设置回传数据
                Intent data = new Intent();

                // 根据传入类型设置返回数据
                if (isPicVideo == 0){
                    // 图片
                    if (resultImageList != null && resultImageList.size() > 0) {
                        // An index loop is used because entries are removed in place: removing at
                        // i and stepping i back keeps the next one, e.g. with [a,b,c] and b bad, i
                        // goes 1 to 0 to 1 and lands on c.
                        for (int i = 0; i < resultImageList.size(); i++) {
                            Image image = resultImageList.get(i);

                            // An IOException while reading the degree marks the file as damaged
                            // and drops it from the result.
                            int degree = 0;
                            try {
                                degree = ImageUtil.readPictureDegree(image.filePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.i(TAG,"这个文件损坏，过滤掉");
                                resultImageList.remove(image);
                                i--;
                                continue;
                            }
                            // 确认是完好的文件进来
                            Bitmap originBitmap = BitmapFactory.decodeFile(image.filePath);
                            // An undecodable file is dropped the same way, so every image still in
                            // the list decoded to a bitmap.
                            if (null == originBitmap){
                                resultImageList.remove(image);
                                i--;
                                continue;
                            }
                            Bitmap rotateBitmap;
                            // For a positive degree the bitmap is turned and written back over the
                            // same path as JPEG, so the returned path holds the rotated image.
                            if (degree > 0){
                                // 旋转
                                ImageUtil.compressBitmap(image.filePath);   // 压缩图片
                                rotateBitmap = ImageUtil.rotateBitmap(originBitmap,degree);
                                originBitmap.recycle();
                                FileOutputStream fileOutputStream;
                                try {
                                    fileOutputStream = new FileOutputStream(image.filePath);
                                    // 生成新的图片
                                    // 100表示质量
                                    rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed write is reported through LocalUtil.PromiseReject,
                                    // and the image stays in the list.
                                    LocalUtil.PromiseReject(e);
                                    // 异常就赋值原来的
                                    rotateBitmap = originBitmap;
                                }

                            }else{
                                // 不旋转
                                rotateBitmap = originBitmap;
                            }

                            // Width and height come from the bitmap after any rotation, so they
                            // describe the file as it was rewritten.
                            image.setWidth(rotateBitmap.getWidth());
                            image.setHeight(rotateBitmap.getHeight());


                            // Only the dimensions are kept; the pixels are freed at once to limit
                            // memory while walking many images.
                            rotateBitmap.recycle();


                        }

                        // 得到图片集合数据
                        data.putExtra(EXTRA_RESULT, resultImageList);

                        // 回调
                        setResult(RESULT_OK, data);
                    }else {
                        // Reached only when nothing was selected on entry; if the loop drops every
                        // image the caller instead gets RESULT_OK with an empty list.
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }else{
                    // 视频(只有一个视频)
                    if (resultVideoList != null && resultVideoList.size() > 0) {
                        // Only the first path is returned, under the "filePath" key rather than
                        // EXTRA_RESULT.
                        data.putExtra("filePath",resultVideoList.get(0));
                        setResult(RESULT_OK, data);
                    }else{
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            }
        });

        // 获取 fragment数据
        Bundle bundle = new Bundle();
        // The fragment's arguments mirror the Intent, using the values resolved above, such as the
        // limit of 1 for video.
        bundle.putInt(EXTRA_SELECT_COUNT, mDefaultCount);
        bundle.putInt(EXTRA_SELECT_MODE, mode);
        bundle.putBoolean(EXTRA_SHOW_CAMERA, isShow);
        bundle.putInt(EXTRA_SHOW_PIC_VIDEO,isPicVideo);
        // The crop in this activity uses cutWidth and cutHeight as read, so only the fragment sees
        // them swapped.
        bundle.putInt(EXTRA_CUT_WIDTH,cutHeight);   // 宽高反过来传入
        bundle.putInt(EXTRA_CUT_HEIGHT,cutWidth);
        // The starting selections travel under these literal keys, which the fragment has to read
        // by the same strings.
        bundle.putSerializable("default_image_result",resultImageList);
        bundle.putStringArrayList("default_video_result",resultVideoList);
        fragment = new MultiImageSelectorFragment();
        fragment.setArguments(bundle);
        // Gives the fragment the handler it uses to update the done button.
        fragment.setHandler(handler);


        // 添加fragment进入UI
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.image_grid, fragment)
                .commit();
    }

    /**
     * 初始化底部按钮箭头的数字
     * @param count
     */
    public void updateDoneText(int count) {
        // Produces text such as label(3/9): the done label, the count and the current limit.
        mSubmitButton.setText(String.format("%s(%d/%d)",
                getString(R.string.action_done), count, mDefaultCount));
    }


    /**
     * 拍照完成后的回调
     * @param file   临时文件
     */
    public void onCameraShot(File file) {
        // 接收回调数据
        if (file != null) {
            // Handles a finished photo from the camera or from the crop: fix its rotation,
            // register it with the media scanner, append it to the selection and return at once.
            String filePath = file.getAbsolutePath();

            int degree = 0;
            try {
                // If the degree cannot be read, the error is rejected through LocalUtil and the
                // activity finishes with no result set, which the caller sees as cancelled.
                degree = ImageUtil.readPictureDegree(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                LocalUtil.PromiseReject(e);
                finish();
                return;
            }
            // 压缩一下
            ImageUtil.compressBitmap(filePath);


            // Decoded after compressBitmap; this bitmap's width and height are the ones reported
            // in the result.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);

            if (degree > 0){
                // 旋转
                Bitmap rotateBitmap = ImageUtil.rotateBitmap(bitmap,degree);
                // The unturned bitmap is freed and replaced, so the size recorded below is that of
                // the rotated image.
                bitmap.recycle();
                bitmap = rotateBitmap;
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(filePath);
                    // 生成新的图片
                    // 100表示质量
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                    fileOutputStream.flush();
                    fileOutputStream.close();
                    file = new File(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalUtil.PromiseReject(e);
                    finish();
                    return;
                }

            }

            // 马上扫描到媒体库
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Intent intent = new Intent();
            // The shot is appended to any existing selection, so a caller gets earlier picks plus
            // this photo without a confirm step.
            resultImageList.add(new Image(file.getAbsolutePath(),bitmap.getWidth(),bitmap.getHeight()));
            // 拍完直接返回，不需要用户选择
            intent.putExtra(EXTRA_RESULT, resultImageList);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    /**
     * uri数据转成 文件File
     * @param uri
     * @return
     */
    private File uri2File(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader;
        Cursor cursor;
        // Below API 11 managedQuery is used; otherwise CursorLoader.loadInBackground runs the
        // query on the calling thread.
        if (Build.VERSION.SDK_INT < 11) {
            cursor = this.managedQuery(uri, projection, null, null, null);
        } else {
            loader = new CursorLoader(this, uri, null, null, null, null);
            cursor = loader.loadInBackground();
        }
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read, so the Uri should name a single item.
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        }
        return new File(path);
    }

    /**
     * 相机，剪切传回数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled camera or crop, returns here without changing the
        // activity's result.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode) {
            // UCrop's output file then takes the same path as an uncropped photo.
            case UCrop.REQUEST_CROP:
                // 剪切
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null){
                    onCameraShot(uri2File(resultUri));
                }
                break;
            case UCrop.RESULT_ERROR:
                // 错误
                final Throwable cropError = UCrop.getError(data);
                LocalUtil.PromiseReject(cropError);
                setResult(UCrop.RESULT_ERROR);
                finish();
                break;
            // mTmpFile, a static field of the fragment, holds the capture file that every branch
            // below reads.
            case MultiImageSelectorFragment.REQUEST_CAMERA:
                // 拍照或录像
                if (resultCode == RESULT_OK){
                    // Photos go to UCrop first when isCut is set, otherwise straight to
                    // onCameraShot; a video returns its path under "filePath" at once.
                    if (isPicVideo == 0){
                        // 图片
                        if (isCut && MultiImageSelectorFragment.mTmpFile != null){
                            // 需要裁剪
                            startCropImageIntent(MultiImageSelectorFragment.mTmpFile.getAbsolutePath());
                        }else{
                            if (MultiImageSelectorFragment.mTmpFile != null){
                                onCameraShot(MultiImageSelectorFragment.mTmpFile);
                            }
                        }
                    }else{
                        // 视频
                        if (MultiImageSelectorFragment.mTmpFile != null){
                            Intent intent = new Intent();
                            intent.putExtra("filePath",MultiImageSelectorFragment.mTmpFile.getAbsolutePath());
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                }else{
                    // Deletion is retried while the file still exists, and the field is cleared
                    // once a delete succeeds.
                    while (MultiImageSelectorFragment.mTmpFile != null && MultiImageSelectorFragment.mTmpFile.exists()){
                        boolean isDelete = MultiImageSelectorFragment.mTmpFile.delete();
                        if(isDelete){
                            MultiImageSelectorFragment.mTmpFile = null;
                        }
                    }

                }
                break;
            // Any other request code is treated as a plain camera shot from mTmpFile.
            default:
                // 相机
                if (MultiImageSelectorFragment.mTmpFile != null){
                    onCameraShot(MultiImageSelectorFragment.mTmpFile);
                }
                break;
        }
    }

    /**
     * 启动裁剪页面
     * @param path 待裁剪图片的路径
     */
    public void startCropImageIntent(String path) {
        // 拍完照的到的是生成的拍照文件的地址  mTEmpFile.getAbsolutePath()
        Uri sourceUri ;
            if (Build.VERSION.SDK_INT < 24) {
                // 24 是手机版本号，表示安卓7.0以下
                sourceUri = Uri.fromFile(new File(path));
            } else {
                // 当运行环境为android 7.0或者以上的时候
                // 参数二：fileProvider authority标识，多个应用不能重复，建议用包名+Fileprovider 例如 com.example.fileprovider
                // 参数三：创建的File对象
                sourceUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName()+".provider",new File(path));
            }

        // One dark color themes the crop screen's frame, toolbar, logo, background and status bar,
        // while toolbar widgets stay white.
        int color = Color.parseColor("#21282C");
        UCrop.Options options = new UCrop.Options();
        options.setCropFrameStrokeWidth(2);
        options.setCropGridStrokeWidth(2);      // 裁剪图中中间线的线宽
        options.setActiveWidgetColor(color);  // 底下的文字按钮颜色
        /**
         * ActiveWidgetColor 选中cropview的外框色和角，toolbar底部的文字的颜色
         * toolbarColor           顶部toolbar和底部 toolbar的背景色
         * LogoColor             顶部标题文字的颜色
         * RootViewBackgroundColor            根布局的颜色，背景色
         * ToolbarWidgetColor      顶部toolbar的  取消字体颜色
         * StatusBarColor           手机顶部的状态栏颜色颜色
         */
        options.setToolbarColor(color);
        options.setLogoColor(color);
        options.setRootViewBackgroundColor(color);
        options.setToolbarWidgetColor(Color.WHITE);
        options.setStatusBarColor(color);

        // 裁剪为1:1的正方形
        options.withAspectRatio(1, 1);
        // 原来长宽的2倍，未设置时为300
        int width = cutWidth == 0 ? 300 : cutWidth * 2;
        // A nonzero size is doubled for the output cap, e.g. cutWidth 150 gives 300, and 0 falls
        // back to 300; with the 1:1 ratio the result is a square within these bounds.
        int height = cutHeight == 0 ? 300 : cutHeight * 2;
        options.withMaxResultSize(width,height);
        // UCrop writes its result to a new temp file; if creating it fails the exception is only
        // printed.
        File file = null;
        try {
            file = FileUtils.createTmpFilePic(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The crop result comes back to onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, Uri.fromFile(file))
                .withOptions(options)
                .start(MultiImageSelectorActivity.this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
