/*
 * Bridges React Native to Android image and video capture, a gallery picker, cropping, a swipeable
 * preview and base64 encoding. Each picking entry point registers this module as an activity
 * listener, stores its promise through LocalUtil, and then calls showCameraActivity. That method
 * asks for runtime permissions through AndPermission and then starts a camera, the picker or a
 * crop screen for a result. onActivityResult switches on the request code, post-processes the
 * returned file and settles the stored promise. Fields such as picFilePath, videoFile, the crop
 * size, showChoosePath, resultType and tag are written before a launch and read when the result
 * arrives, so only one request should be in flight at a time.
 */
package com.selrero.chooseimage;

import android.Manifest;
import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.selrero.chooseimage.camera.VideoCameraActivity;
import com.selrero.chooseimage.customutil.ImageUtil;
import com.selrero.chooseimage.customutil.LocalUtil;
import com.selrero.chooseimage.customutil.VideoUtil;
import com.selrero.chooseimage.imagechoosemodule.MultiImageSelectorActivity;
import com.selrero.chooseimage.imagechoosemodule.bean.Image;
import com.selrero.chooseimage.imagechoosemodule.utils.FileUtils;
import com.selrero.chooseimage.photo.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives activity results. Each entry point registers it again, and most result branches
 * unregister it once they have settled the promise.
 */
public class ImageChooseModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Besides tagging logs, this value is the default tag in launchImageLibrary and the map key
     * under which showImagePicker returns the tag.
     */
    private static String TAG = "ImageChooseModule";
    /**
     * 摄像权限
     */
    private final int REQUEST_CAMERA_PERMISSION = 300;
    /**
     * Request code for the picker in image mode. Video picks use CAMERA_VIDEO instead, so picked
     * and recorded videos share one result branch.
     */
    private final int REQUEST_IMAGE = 2;
    /**
     * 拍视频
     */
    private final int CAMERA_VIDEO = 200;
    /**
     * 拍照
     */
    private final int CAMERA_PIC = 100;
    /**
     * 拍照裁剪
     */
    private final int CAMERA_PIC_CUT = 400;
    /**
     * Set by showPhoto and read by the CAMERA_PIC and CAMERA_PIC_CUT branches. The result branches
     * take the photo path from here, not from the returned intent.
     */
    String picFilePath;
    /**
     * Either "showImagePicker" or "launchImageLibrary". The REQUEST_IMAGE branch picks the result
     * shape from it, and any other value resolves nothing there.
     */
    private String showChoosePath;
    /**
     * When this is "" or "object", results go to JS as bridge maps and arrays. Any other value
     * turns the result into a Gson JSON string.
     */
    private String resultType;
    private String tag;
    /**
     * Set only by showVideo. The CAMERA_VIDEO branch falls back to it when the result has no
     * "filePath", and it is not cleared afterwards.
     */
    File videoFile;//视频地址
    /**
     * Set only in showPhoto and read in CAMERA_PIC_CUT, where it caps the crop output at twice
     * this size. For example, 150 gives 300.
     */
    private int cutWidth;//裁剪宽
    private int cutHeight;//裁剪高

    public ImageChooseModule(ReactApplicationContext context) {
        super(context);
    }


    /**
     * 获取SD卡上的缓存目录，不存在则创建
     *
     * @return 目录绝对路径，SD卡不可用时返回空字符串
     */
    public static String getSDCacheDir(String name) {
        // When no external storage is mounted this stays "", so callers that append "/" and a file
        // name end up with a path at the filesystem root.
        String dir = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {

            dir = Environment.getExternalStorageDirectory() + File.separator + name;
            File yuanxinpic = new File(dir);
            if (!yuanxinpic.exists()) {
                //如果文件夹不存在，则创建新的的文件夹
                yuanxinpic.mkdir();
            }
            return yuanxinpic.getAbsolutePath();
        }
        return "";
    }

    /**
     * Saves the route, result type and tag for onActivityResult, then dispatches on cameraType.
     * Capture needs CAMERA plus the storage permissions, while selecting needs storage only. Both
     * select types reach the same chooseImage call, and isPicVideo alone decides between images
     * and videos. A denial rejects with code "-100". A cameraType outside the four CameraType
     * codes launches nothing and leaves the promise pending. The crop size is stored only on the
     * capture-photo path, inside showPhoto.
     */
    void showCameraActivity(final int total, boolean isCut, String tag, String resultType, final boolean isShowCamera, final int isPicVideo, String showChoosePath, final int cameraType, final int maxSecond, final int cutWidth, final int cutHeight) {
        this.showChoosePath = showChoosePath;
        this.resultType = resultType;
        this.tag = tag;
        if (cameraType == CameraType.CapturePhoto || cameraType == CameraType.CaptureVideo) {
            AndPermission.with(getCurrentActivity())
                    .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            try {
                                // A launch exception is only printed here, and the stored promise
                                // is not settled in that case.
                                if (cameraType == CameraType.CapturePhoto) {
                                    showPhoto(isCut, cutWidth, cutHeight);
                                } else if (cameraType == CameraType.CaptureVideo) {
                                    showVideo(maxSecond);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            LocalUtil.PromiseReject("-100", "授权失败");
                        }
                    })
                    .start();
        } else if (cameraType == CameraType.SelectPhoto) {
            AndPermission.with(getCurrentActivity())
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            try {
                                chooseImage(total, isCut, isShowCamera, isPicVideo, cutWidth, cutHeight);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            LocalUtil.PromiseReject("-100", "授权失败");
                        }
                    })
                    .start();
        } else if (cameraType == CameraType.SelectVideo) {
            AndPermission.with(getCurrentActivity())
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            try {
                                chooseImage(total, isCut, isShowCamera, isPicVideo, cutWidth, cutHeight);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            LocalUtil.PromiseReject("-100", "授权失败");
                        }
                    })
                    .start();
        }
    }

    /**
     * Launches the system camera writing to a timestamped .png under the yuanxinpic folder. isCut
     * chooses CAMERA_PIC_CUT so the crop step runs on return.
     */
    void showPhoto(boolean isCut, int cutWidth, int cutHeight) {
        // The crop branch runs later from onActivityResult and has no access to these arguments,
        // so they are kept on the instance.
        this.cutHeight = cutHeight;
        this.cutWidth = cutWidth;
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A millisecond timestamp gives each capture its own name under the yuanxinpic folder.
        File yuanxinpic = new File(getSDCacheDir("yuanxinpic") + "/" + System.currentTimeMillis() + ".png");
        picFilePath = String.valueOf(yuanxinpic);
        //兼容7.0
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(yuanxinpic));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getApplicationContext().getPackageName() + ".provider", yuanxinpic));
        }
        // 开启一个带有返回值的Activity，请求码为CAMERA_PIC_CUT或CAMERA_PIC
        getCurrentActivity().startActivityForResult(intent, isCut ? CAMERA_PIC_CUT : CAMERA_PIC);
    }

    /**
     * EXTRA_DURATION_LIMIT is in seconds, and an EXTRA_VIDEO_QUALITY of 1 selects high quality.
     * The recording goes to a timestamped .mp4 under yuanxinvideo.
     */
    void showVideo(int maxSecond) {
        Intent intent = new Intent();
        // 指定开启系统视频的Action
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSecond);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Kept in a field because the camera may return no usable path, and the CAMERA_VIDEO
        // branch then uses this file.
        videoFile = new File(getSDCacheDir("yuanxinvideo") + "/" + System.currentTimeMillis() + ".mp4");
        //兼容7.0
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getApplicationContext().getPackageName() + ".provider", videoFile));
        }
        // 开启一个带有返回值的Activity，请求码为CAMERA_VIDEO
        getCurrentActivity().startActivityForResult(intent, CAMERA_VIDEO);
    }

    /**
     * @param maxCount       最大选择数量
     * @param isCut          单选为true多选为false
     * @param showCamera     是否显示拍照键
     * @param showPicVideo   0 显示图片，其他值显示视频
     */
    void chooseImage(int maxCount, boolean isCut, boolean showCamera, int showPicVideo, int cutWidth, int cutHeight) {
        // Cropping forces single-select mode (select_count_mode 0), and otherwise the picker
        // allows multiple picks (mode 1) up to maxCount.
        Intent intent = new Intent(getCurrentActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", showCamera);
        //显示视频或图片
        intent.putExtra("show_pic_video", showPicVideo);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", maxCount);
        // 选择模式
        intent.putExtra("select_count_mode", !isCut ? 1 : 0);
        //是否裁剪
        intent.putExtra("is_cut", isCut);
        //裁剪宽高
        intent.putExtra("cut_width", cutWidth);
        intent.putExtra("cut_height", cutHeight);

        // An image picker returns under REQUEST_IMAGE. Any nonzero showPicVideo uses CAMERA_VIDEO,
        // whose branch reads the picker's "filePath" extra.
        getCurrentActivity().startActivityForResult(intent, showPicVideo == 0 ? REQUEST_IMAGE : CAMERA_VIDEO, null);
    }

    /**
     * 调起相册权限
     */
    @ReactMethod
    public void launchImageLibrary(ReadableMap options, Promise callback) {
        getReactApplicationContext().addActivityEventListener(this);
        //存储Promise并传入 各回调方法
        LocalUtil.setPromise(callback);
        // isCut stays false here, so library picks never crop.
        int total = 0;//最大长传
        boolean isCut = false;//是否切图
        boolean isShowCamera = false;//是否显示拍照按钮
        String tag = TAG;
        // With null options nothing is launched, and the promise stored above is never settled.
        if (options != null) {
            if (options.hasKey("maxCount")) {
                total = options.getInt("maxCount");
            }
            if (options.hasKey("isShowCamera")) {
                isShowCamera = options.getBoolean("isShowCamera");
            }
            // Without "IsChoose" this stays CapturePhoto, so the call opens the camera rather than
            // the library. IsChoose 0 selects photos, and any other value selects videos.
            int cameraType = CameraType.CapturePhoto;
            if (options.hasKey("IsChoose")) {
                if (options.getInt("IsChoose") == 0) {
                    cameraType = CameraType.SelectPhoto;
                } else {
                    cameraType = CameraType.SelectVideo;
                }
            }

            // The same IsChoose value also switches the picker. For example, IsChoose 1 gives
            // SelectVideo and isPicVideo 1, so the result returns under CAMERA_VIDEO.
            int isPicVideo = options.hasKey("IsChoose") ? options.getInt("IsChoose") : 0;
            String resultType = "object";
            if (options.hasKey("resultType")) {
                resultType = options.getString("resultType");
            }
            // The video length and crop size are passed as 0 because the select flows do not use
            // them.
            showCameraActivity(total, isCut, tag, resultType, isShowCamera, isPicVideo, "launchImageLibrary", cameraType, 0, 0, 0);
        }
    }

    /**
     * 启动相机
     *
     * @param options
     * @param callback
     */
    @ReactMethod
    public void launchCamera(ReadableMap options, Promise callback) {
        getReactApplicationContext().addActivityEventListener(this);
        //存储Promise并传入 各回调方法
        LocalUtil.setPromise(callback);
        //type  0为拍照 1为摄像
        int type = 0;
        if (options.hasKey("IsCamera")) {
            type = options.getInt("IsCamera");
        }
        //指定视频长度set
        int maxSecond = options.hasKey("maxSecond") ? options.getInt("maxSecond") : 10;
        // An IsCamera value other than 0 or 1 launches nothing.
        if (type == 0) {
            //是否剪切
            boolean isCut = options.hasKey("isEdite") ? options.getBoolean("isEdite") : false;
            //裁剪宽高
            int cutWidth = options.hasKey("cutWidth") ? options.getInt("cutWidth") : 150;
            // With the default 150×150, the crop output is capped at 300×300 in CAMERA_PIC_CUT.
            int cutHeight = options.hasKey("cutHeight") ? options.getInt("cutHeight") : 150;
            showCameraActivity(0, isCut, "", "", false, 0, "", CameraType.CapturePhoto, maxSecond, cutWidth, cutHeight);
        } else if (type == 1) {
            showCameraActivity(0, false, "", "", false, 0, "", CameraType.CaptureVideo, maxSecond, 0, 0);
        }
    }

    /**
     * 自定义显示框 图片和视频
     *
     * @param options  maxCount 总数 ，isEdite 是否切图，加水印 resultType 选择图片类型 ，isShowCamera 是否显示拍照按钮
     * @param callback
     */
    @ReactMethod
    public void showImagePicker(ReadableMap options, Promise callback) {
        // "CameraType" takes the raw 0–3 codes of the CameraType class. isEdite acts as the crop
        // flag: with CapturePhoto it routes through the crop step, and with SelectPhoto it makes
        // the picker single-select and cropping.
        getReactApplicationContext().addActivityEventListener(this);
        //存储Promise并传入 各回调方法
        LocalUtil.setPromise(callback);
        if (options != null) {
            int maxCount = 0;//图片总数
            boolean isEdite = false;//是否切图，加水印 resultType 选择图片类型 ，isShowCamera 是否显示拍照按钮
            String tag = "";
            String resultType = "object";//选择图片类型
            boolean isShowCamera = false;//是否显示拍照按钮
            if (options.hasKey("maxCount")) {
                maxCount = options.getInt("maxCount");
            }
            if (options.hasKey("isEdite")) {
                isEdite = options.getBoolean("isEdite");
            }
            if (options.hasKey("tagString")) {
                tag = options.getString("tagString");
            }
            if (options.hasKey("resultType")) {
                resultType = options.getString("resultType");
            }
            if (options.hasKey("isShowCamera")) {
                isShowCamera = options.getBoolean("isShowCamera");
            }
            int cameraType = CameraType.CapturePhoto;

            if (options.hasKey("CameraType")) {
                cameraType = options.getInt("CameraType");
            }
            int isPicVideo = 0;

            // Only SelectVideo turns the picker to videos. The capture types ignore isPicVideo.
            if (cameraType == CameraType.SelectVideo) {
                isPicVideo = 1;
            }
            int cutWidth = options.hasKey("cutWidth") ? options.getInt("cutWidth") : 150;
            int cutHeight = options.hasKey("cutHeight") ? options.getInt("cutHeight") : 150;
            // The "showImagePicker" route makes the result carry the tag alongside the data.
            showCameraActivity(maxCount, isEdite, tag, resultType, isShowCamera, isPicVideo, "showImagePicker", cameraType, 0, cutWidth, cutHeight);
        }
    }

    /**
     * 滑动的图片展示（不支持视频
     */
    @ReactMethod
    public void showPhotoList(ReadableMap options, Promise callback) {
        // No promise is stored, and callback is used only for the empty-input rejection. The
        // preview is started without a request code, so onActivityResult takes no part.
        getReactApplicationContext().addActivityEventListener(this);

        //图片地址
        ReadableArray urls = null;
        if (options.hasKey("imageList")) {
            urls = options.getArray("imageList");
        }
        //base64图片
        ReadableArray imgbase64 = null;
        if (options.hasKey("imgBase64List")) {
            imgbase64 = options.getArray("imgBase64List");
        }
        // Rejects when both lists are missing or empty, so at least one list has an item beyond
        // this point.
        if ((urls == null || urls.size() == 0) && (imgbase64 == null || imgbase64.size() == 0)) {
            callback.reject(new Throwable("请输入正确的参数key:imageList|key:imgBase64List，或者数组为空"));
            return;
        }
        // Each non-empty list clamps the start index in turn, so it ends below both sizes. For
        // example, with 5 URLs, 2 base64 images and showfirst 4, the first check passes and the
        // second sets the index to 1.
        int showfirst = options.hasKey("showfirst") ? options.getInt("showfirst") : 0;
        if (urls != null && urls.size() > 0 && showfirst >= urls.size()) {
            showfirst = urls.size() - 1;
        }
        if (imgbase64 != null && imgbase64.size() > 0 && showfirst >= imgbase64.size()) {
            showfirst = imgbase64.size() - 1;
        }
        String[] imgpath = new String[0];
        if (urls != null && urls.size() > 0) {
            imgpath = new String[urls.size()];
            for (int i = 0; urls.size() > i; i++) {
                imgpath[i] = urls.getString(i);
            }
        }
        if (imgbase64 != null && imgbase64.size() > 0) {
            // The base64 images reach PreviewActivity through its static field rather than the
            // bundle, and the field is assigned only when this call has some.
            PreviewActivity.imgBase64 = new String[imgbase64.size()];
            for (int i = 0; imgbase64.size() > i; i++) {
                PreviewActivity.imgBase64[i] = imgbase64.getString(i);
            }
        }
        Bundle bundle = new Bundle();
        //显示选中哪一张
        bundle.putInt("showfirst", showfirst);
        //图片地址
        if (imgpath.length > 0) {
            // The "imgPaths" key is added only when URLs were given, so the preview can tell which
            // source it has.
            bundle.putStringArray("imgPaths", imgpath);
        }
        Intent intent = new Intent(getCurrentActivity(), PreviewActivity.class);
        intent.putExtras(bundle);
        getCurrentActivity().startActivity(intent);
    }


    /**
     * Emits a named event to JS listeners through RCTDeviceEventEmitter. params may be null.
     */
    public void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * Each {filePath, width?, height?, scale?, sill?} to its base64 JPEG, off the main thread.
     */
    @ReactMethod
    public void getImageBase64(ReadableArray images, Promise promise) {
        // The array and the promise go to ImageBaseTask, and this method returns at once.
        new ImageBaseTask(promise).execute(images);
    }

    /**
     * 拍摄视频
     *
     * @param callback
     */
    @ReactMethod
    public void captureVideo(Promise callback) {
        //存储Promise并传入 各回调方法
        LocalUtil.setPromise(callback);
        // Unlike the system-camera path, this also asks for RECORD_AUDIO. VideoCameraActivity is
        // started without a request code and the module is not registered as a listener here, so
        // onActivityResult does not handle this flow.
        AndPermission.with(getCurrentActivity())
                .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            Intent intent = new Intent(getCurrentActivity(), VideoCameraActivity.class);
                            getCurrentActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LocalUtil.PromiseReject("-100", "授权失败");
                    }
                })
                .start();

    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // With no stored promise there is nowhere to send data, so only a toast is shown.
        if (LocalUtil.isPromiseNull()) {
            Toast.makeText(getCurrentActivity(), "无法返回数据", Toast.LENGTH_SHORT).show();
            return;
        }

        // Any non-OK result, such as a cancel, rejects with "error". The listener stays registered
        // on this path.
        if (Activity.RESULT_OK != resultCode && !LocalUtil.isPromiseNull()) {
            LocalUtil.PromiseReject("error", "resultCode not is ok");
            return;
        }
        //回调选择图片的方法
        switch (requestCode) {
            case REQUEST_IMAGE: {
                //保存返回
                final ArrayList<Image> paths = (ArrayList<Image>) data.getSerializableExtra("select_result");
                if (showChoosePath.equals("showImagePicker")) {
                    if (resultType.equals("") || resultType.equals("object")) {
                        WritableMap resultParams = Arguments.createMap();
                        // The key is TAG's value, so JS receives {"ImageChooseModule": tag,
                        // "data": [...]}.
                        resultParams.putString(TAG, tag);

                        WritableArray objects = Arguments.createArray();
                        for (Image entity : paths) {
                            WritableMap imageMap = Arguments.createMap();
                            imageMap.putString("filePath", entity.filePath);
                            imageMap.putInt("height", entity.height);
                            imageMap.putInt("width", entity.width);
                            imageMap.putInt("type", entity.type);
                            objects.pushMap(imageMap);
                        }
                        resultParams.putArray("data", objects);
                        LocalUtil.PromiseResolve(resultParams);
                    } else {
                        // Gson serializes the fields of ResultData, giving a string of the form
                        // {"tag":...,"data":[...]}.
                        final String result = new Gson().toJson(new ResultData(tag, paths));
                        LocalUtil.PromiseResolve(result);
                    }
                } else if (showChoosePath.equals("launchImageLibrary")) {
                    if (resultType.equals("") || resultType.equals("object")) {
                        WritableArray objects = Arguments.createArray();
                        for (Image entity : paths) {
                            WritableMap imageMap = Arguments.createMap();
                            imageMap.putString("filePath", entity.filePath);
                            imageMap.putInt("height", entity.height);
                            imageMap.putInt("width", entity.width);
                            imageMap.putInt("type", entity.type);
                            objects.pushMap(imageMap);
                        }
                        // The launchImageLibrary route resolves with the bare array, without a
                        // tag.
                        LocalUtil.PromiseResolve(objects);
                    } else {
                        final String result = new Gson().toJson(paths);
                        LocalUtil.PromiseResolve(result);
                    }
                }
                getReactApplicationContext().removeActivityEventListener(this);
                break;
            }
            //裁剪
            case UCrop.REQUEST_CROP: {
                // This is the destination Uri that CAMERA_PIC_CUT passed to UCrop. When it is null
                // nothing is resolved, but the listener is still removed.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    // uri2File falls back to the Uri's own path when no cursor is returned.
                    File file = uri2File(activity, resultUri);
                    String filePath = file.getAbsolutePath();
                    int degree = 0;
                    try {
                        // The EXIF orientation decides below whether the image must be rotated.
                        degree = ImageUtil.readPictureDegree(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LocalUtil.PromiseReject(e);
                    }
                    // The file is decoded after ImageUtil.compressBitmap has run on the same path,
                    // so the reported size matches the file as it stands after that call.
                    ImageUtil.compressBitmap(filePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // Only a positive angle triggers a rotation. The rotated bitmap replaces the
                    // file as JPEG at quality 100 and becomes the reported bitmap, so a 90° turn
                    // of 4000×3000 reports 3000×4000.
                    if (degree > 0) {
                        Bitmap bmp = ImageUtil.rotateBitmap(bitmap, degree);
                        // The original bitmap is no longer needed once the rotated copy exists.
                        bitmap.recycle();
                        File file1 = new File(filePath);
                        try {
                            FileOutputStream out = new FileOutputStream(file1);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            bitmap = bmp;
                        } catch (Exception e) {
                            e.printStackTrace();
                            LocalUtil.PromiseReject(e);
                        }
                    }
                    WritableMap resultParams = Arguments.createMap();
                    resultParams.putString("filePath", filePath);
                    resultParams.putInt("type", 0);
                    resultParams.putInt("height", bitmap.getHeight());
                    resultParams.putInt("width", bitmap.getWidth());
                    LocalUtil.PromiseResolve(resultParams);
                }
                getReactApplicationContext().removeActivityEventListener(this);
                break;
            }
            case CAMERA_PIC://相机
            {
                // Same rotation and compression pipeline as the crop branch, applied to the
                // captured file at picFilePath.
                int degree = 0;
                try {
                    degree = ImageUtil.readPictureDegree(picFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    LocalUtil.PromiseReject(e);
                }
                ImageUtil.compressBitmap(picFilePath);
                Bitmap bitmap = BitmapFactory.decodeFile(picFilePath);
                if (degree > 0) {
                    Bitmap bmp = ImageUtil.rotateBitmap(bitmap, degree);
                    bitmap.recycle();
                    File file = new File(picFilePath);
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        bitmap = bmp;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LocalUtil.PromiseReject(e);
                    }
                }
                //返回参数
                WritableMap resultParams = Arguments.createMap();
                resultParams.putString("filePath", picFilePath);
                resultParams.putInt("type", 0);
                resultParams.putInt("height", bitmap.getHeight());
                resultParams.putInt("width", bitmap.getWidth());
                LocalUtil.PromiseResolve(resultParams);
                getReactApplicationContext().removeActivityEventListener(this);
            }
            break;
            case CAMERA_PIC_CUT: {
                // Nothing is resolved here. The captured photo goes to UCrop, whose result
                // re-enters onActivityResult as REQUEST_CROP, so the listener must stay
                // registered.
                final Uri resultUri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(new File(picFilePath)) : FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(picFilePath));
                final int color = Color.parseColor("#21282C");
                UCrop.Options options = new UCrop.Options();
                options.setCropFrameStrokeWidth(2);
                options.setCropGridStrokeWidth(2);
                options.setActiveWidgetColor(color);
                options.setToolbarColor(color);
                options.setLogoColor(color);
                options.setRootViewBackgroundColor(color);
                options.setToolbarWidgetColor(Color.WHITE);
                options.setStatusBarColor(color);
                // The crop is always square. cutWidth and cutHeight only cap the output size.
                options.withAspectRatio(1, 1);
                // A value of 0 becomes 300, and any other value is doubled. For example, a 150×200
                // request caps the output at 300×400, while the 1:1 ratio keeps it square.
                options.withMaxResultSize(this.cutWidth == 0 ? 300 : this.cutWidth * 2, this.cutHeight == 0 ? 300 : this.cutHeight * 2);
                File file = null;
                try {
                    // A temporary file from FileUtils receives the cropped image.
                    file = FileUtils.createTmpFilePic(activity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                UCrop.of(resultUri, Uri.fromFile(file)).withOptions(options).start(activity);
            }
            break;
            case CAMERA_VIDEO:
                // With neither a result intent nor a recorded file there is no video path to
                // report.
                if (data == null && videoFile == null) {
                    LocalUtil.PromiseReject("error", "data is null");
                    return;
                }
                // The picker supplies "filePath"; the system camera usually does not, and may send
                // no data at all, so videoFile is the fallback.
                String uri = data == null ? null : data.getStringExtra("filePath");

                // An empty "filePath" also falls back to the file chosen by showVideo.
                if (uri == null || uri.equals("")) {
                    if (videoFile != null) {
                        uri = videoFile.getAbsolutePath();
                    }
                }

                if (uri == null || uri.equals("")) {
                    LocalUtil.PromiseReject("ERROR", "没有获取到地址");
                } else {
                    try {
                        int duration = VideoUtil.getVideoDuration(uri);
                        // The thumbnail is saved as a timestamped JPEG at quality 90 next to the
                        // recordings.
                        File yuanxinvideo = new File(getSDCacheDir("yuanxinvideo") + "/" + System.currentTimeMillis() + ".jpg");
                        Bitmap bitmap = VideoUtil.getVideoThumbnail(uri);
                        if (yuanxinvideo.exists()) {
                            yuanxinvideo.delete();
                        }
                        FileOutputStream out = new FileOutputStream(yuanxinvideo);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();
                        String uriPic = yuanxinvideo.getAbsolutePath();
                        WritableMap resultParams = Arguments.createMap();
                        resultParams.putString("filePath", uri);
                        resultParams.putString("thumbnail", uriPic);
                        // The width and height are taken from the thumbnail bitmap, not read from
                        // the video stream.
                        resultParams.putInt("height", bitmap.getHeight());
                        resultParams.putInt("width", bitmap.getWidth());
                        resultParams.putInt("duration", duration);
                        LocalUtil.PromiseResolve(resultParams);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LocalUtil.PromiseReject(e);
                    }
                }
                getReactApplicationContext().removeActivityEventListener(this);
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * 将Uri转化为File
     *
     * @param activity
     * @param uri
     * @return
     */
    private File uri2File(Activity activity, Uri uri) {
        // Resolves a Uri to a file path by reading the MediaStore DATA column. It uses
        // managedQuery below API 11 and otherwise CursorLoader.loadInBackground, which runs
        // synchronously on the calling thread.
        String imagePath;
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor;
        if (Build.VERSION.SDK_INT < 11)
            cursor = activity.managedQuery(uri, proj, null, null, null);

//SDK >= 11
        else {
            CursorLoader cursorLoader = new CursorLoader(activity, uri, null, null, null, null);
            cursor = cursorLoader.loadInBackground();
        }

// Get image’s absolute path
        if (cursor == null) {
            imagePath = uri.getPath();
        } else {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read. With no cursor at all, the Uri's path is used instead.
            cursor.moveToFirst();
            imagePath = cursor.getString(columnIndex);
        }
        return new File(imagePath);
    }

    /**
     * ImageChooseModule类的getName 方法返回的模块名称在JavaScript中使用
     *
     * @return
     */
    @Override
    public String getName() {
        // JS reaches this module through NativeModules under this name.
        return "SelreRoImagePickerManager";
    }

    /**
     * Exists for Gson serialization: its field names tag and data become the JSON keys.
     */
    class ResultData {
        private String tag;
        private List<Image> data;

        public ResultData(String tag, List<Image> data) {
            this.tag = tag;
            this.data = data;
        }
    }

    /**
     * These codes are the values JS passes as "CameraType" to showImagePicker, and
     * launchImageLibrary derives them from "IsChoose".
     */
    private class CameraType {
        private static final int CapturePhoto = 0;  //拍照
        private static final int CaptureVideo = 1;  //拍视频
        private static final int SelectPhoto = 2;   //相册拍照
        private static final int SelectVideo = 3;   //相册视频

    }
}
