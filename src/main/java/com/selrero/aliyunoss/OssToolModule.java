/*
 * Bridges React Native JavaScript to Aliyun OSS through an OssTool client built from three
 * AndroidManifest meta-data values read once in the constructor. Downloads and uploads run
 * asynchronously, and each reports back through the OssAsynCallBack methods success, failure or
 * onUploading. UploadFiles collects its results into a shared array and resolves when the number
 * of successes reaches the input size. putFile, putFiles and UploadFiles11111111 all go through
 * UpLoadFile, which uploads local files and hands remote URLs back as given. For videos,
 * UpLoadFile also extracts a frame, saves it as a PNG on external storage and uploads it under the
 * same key base. Batch progress lives in instance fields (count, num, current, type, objectkey),
 * so calls that overlap share them.
 */
package com.selrero.aliyunoss;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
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
import com.selrero.aliyunoss.utils.CallBackBean;
import com.selrero.aliyunoss.utils.LocalUtil;
import com.selrero.aliyunoss.utils.OssAsynCallBack;
import com.selrero.aliyunoss.utils.OssTool;
import com.selrero.aliyunoss.utils.TimeUtils;
import com.selrero.aliyunoss.utils.UploadBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * The fields below carry per-call and per-item state from the JavaScript call into the upload
 * callbacks, which run later.
 */
public class OssToolModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext;
    private OssTool ossTool;
    private Gson gson;
    private long totalFileSize = 0;
    private long curentFileSize = 0;
    private ArrayList<CallBackBean> mapArrayList;
    private int total;
    /**
     * Counts UploadFiles successes. It is reset when a call starts and again after the promise
     * resolves.
     */
    private int current = 0;
    /**
     * Result list for UploadFiles. It is recreated on each call, and success callbacks push into
     * whichever list is current.
     */
    private WritableArray fileList;
    /**
     * Completions in UpLoadFile. Each main upload, URL or path-less entry adds one through
     * entryDone, and each thumbnail success adds one directly.
     */
    int count = 0;
    /**
     * Thumbnail successes in the current UpLoadFile batch, used by entryDone to offset count.
     */
    int num = 0;
    /**
     * Default bucket. Any item carrying "bucket" overwrites it, and the new value stays for later
     * items and calls.
     */
    String bucket ="sampleapp";//存储空间
    String filePath=null;//本地文件路径
    String ossFolder =null;//存储空间里文件夹名称
    String objectkey =null;//上传图片存储空间文件名
    String objectkeySlt =null;//上传缩率图存储空间文件名
    /**
     * Also rewritten in the main upload's success callback from the uploaded name's ending, so
     * later items without "type" inherit that result.
     */
    int type = 0;//传过来的文件类型：1视频，0图片
    int width = 90;//缩率图宽度默认90*90（可以传值）
    int height = 90;//缩率图高度
    double scale = 0;//比例


    public OssToolModule(ReactApplicationContext reactContext) {
        super(reactContext);

        ApplicationInfo app = null;
        // GET_META_DATA is needed, or app.metaData would not be filled in.
        try {
            app = reactContext.getPackageManager().getApplicationInfo(
                    reactContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

            // Errors are thrown instead of checked exceptions, so a missing package or missing key
            // fails construction of the module outright.
            throw new Error(e);
        }

        // The empty branch means the key is present. Each of the three keys must exist, or an
        // Error naming the missing key is thrown.
        if (app.metaData.containsKey("OSS_URL")) {
        } else {
            throw new Error("meta-data " + "OSS_URL" + " not found in AndroidManifest.xml");
        }
        if (app.metaData.containsKey("OSS_Access_Key_ID")) {
        } else {
            throw new Error("meta-data " + "OSS_Access_Key_ID" + " not found in AndroidManifest.xml");
        }
        if (app.metaData.containsKey("OSS_Access_Key_Secret")) {
        } else {
            throw new Error("meta-data " + "OSS_Access_Key_Secret" + " not found in AndroidManifest.xml");
        }

        // toString is used because a meta-data value can come back as a non-String object, for
        // example a number.
        String url = app.metaData.get("OSS_URL").toString();
        String accessKeyId = app.metaData.get("OSS_Access_Key_ID").toString();
        String accessKeySecret = app.metaData.get("OSS_Access_Key_Secret").toString();


        Log.e("TAG","OSS_URL--"+url+"--OSS_Access_Key_ID--"+accessKeyId);

        Log.e("TAG","num---"+1);

        // Every download and upload in this module goes through this one client, built with the
        // endpoint and key pair read above.
        ossTool = new OssTool(reactContext, url, accessKeyId, accessKeySecret);
        gson = new Gson();
        this.reactContext=reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "AliyunOSS";
    }


    /**
     * ios / android获取存储空间资源
     *
     * @param objectKey
     * @param localPath
     * @param tag
     * @param callback
     */
    @ReactMethod
    public void download(String objectKey, String localPath, String tag, final Callback callback) {

        // All three outcomes give the same JavaScript callback the bean as JSON, stamped with the
        // caller's tag. Only the bean's own fields tell success, failure and progress apart.
        ossTool.download(objectKey, localPath, new OssAsynCallBack() {
            @Override
            public void success(CallBackBean callBackBean) {
                callBackBean.setTag(tag);
                callback.invoke(gson.toJson(callBackBean));
            }

            @Override
            public void failure(CallBackBean callBackBean) {
                callBackBean.setTag(tag);
                callback.invoke(gson.toJson(callBackBean));
            }

            @Override
            public void onUploading(CallBackBean callBackBean) {
                callBackBean.setTag(tag);
                callback.invoke(gson.toJson(callBackBean));
            }
        });
    }

    /**
     * 获取文件上传信息
     *
     * @param callBackBean 文件信息
     * @return WritableMap
     */
    WritableMap getFileInfo(CallBackBean callBackBean) {
        // Every value is stored as a string. The numeric sizes go through String.valueOf, so
        // JavaScript receives "1024" rather than 1024.
        WritableMap map = Arguments.createMap();
        //上传成功返回的url
        map.putString("UpdateLoadUrl", callBackBean.getUpdateLoadUrl());
        //存入服务器的文件名
        map.putString("OssFileName", callBackBean.getOssFileName());
        //上传后返回的文件大小
        map.putString("OssFileSize", String.valueOf(callBackBean.getOssFileSize()));
        //文件的上传格式
        map.putString("Suffix", callBackBean.getSuffix());
        //单个文件的上传百分比
        map.putString("Persent", callBackBean.getPersent());
        //返回的消息。成功还是上传失败
        map.putString("Msg", callBackBean.getMsg());
        //文件目前的大小
        map.putString("CurrentSize", String.valueOf(callBackBean.getCurrentSize()));

        //前端自定义的一些信息
        //1 文件类型
        map.putString("FileType", callBackBean.getFileType());
        //2 本地文件路径
        map.putString("FilePath", callBackBean.getFilePath());
        //3 排序字段
        map.putString("SortNo", callBackBean.getSortNo());
        //4 标记
        map.putString("Tag", callBackBean.getTag());
        //5 bucket
        map.putString("Bucket", callBackBean.getBucket());
        //6 存储文件夹
        map.putString("OssFolder", callBackBean.getOssFolder());
        return map;
    }


    @ReactMethod
    public void UploadFiles(final ReadableArray fileinfo, final Promise promise) {

        // The list and the counter are reset per call, not per file, so a batch's completion is
        // judged against this call's input size.
        fileList = Arguments.createArray();
        current = 0;

        //循环上传每一个文件
        for (int i = 0; i < fileinfo.size(); i++) {
            // The keys used to read each item are not literals. Each is looked up from the
            // UploadBean singleton, so getFilePath() there names the map key, not the path itself.
            final ReadableMap fileInfo = fileinfo.getMap(i);
            Log.e("TAG","UploadFiles---"+fileInfo);

            // Every upload is started inside the loop without waiting for earlier ones. The object
            // name is the item's folder, a slash, a formatted timestamp, then the formatted local
            // file name.
            ossTool.picMultipartUpload(
                    //1 bucket 空间名称（上传到阿里云的存储空间的名字）
                    UploadBean.getInstance().getBucket(),
                    //2 阿里云的存储空间文件夹名称/图片名字
                    fileInfo.getString(UploadBean.getInstance().getOssFolder())
                            + "/" +
                            //以时间区分存储的图片名字
                            TimeUtils.formatPhotoDate(new Date().getTime())
                            + LocalUtil.formatFileNamme(fileInfo.getString(UploadBean.getInstance().getFilePath())),

                    //3 本地图片路径
                    fileInfo.getString(UploadBean.getInstance().getFilePath()),
                    new OssAsynCallBack() {
                        @Override
                        public void success(CallBackBean callBackBean) {
                            // current is a field shared across calls and goes back to zero when a
                            // batch starts, so two batches running at once count toward the same
                            // total.
                            current = current + 1;
                            //1 callBackBean 中的属性：UpdateLoadUrl[上传地址] + OssFileName[文件名] + OssFileSize[文件大小] +
                            // Persent[上传进度] + Suffix[格式后缀] + Msg[成功/失败信息] + CurrentSize[当前大小]
                            //2 Tag[标识]+FileType[文件类型]+SortNo[排序字段]+FilePath[图片路径]+OssFolder[文件夹名称]+Bucket[]

                            //标识字段
                            if (fileInfo.hasKey(UploadBean.getInstance().getTag())) {
                                callBackBean.setTag(fileInfo.getString(UploadBean.getInstance().getTag()));
                            }
                            //文件类型。视频还是图片
                            callBackBean.setFileType(fileInfo.getString(UploadBean.getInstance().getFileType()));
                            //排序字段
                            if (fileInfo.hasKey(UploadBean.getInstance().getSortNo())) {
                                // The sort number arrives as an int and is stored as a string on
                                // the bean.
                                callBackBean.setSortNo(String.valueOf(fileInfo.getInt(UploadBean.getInstance().getSortNo())));
                            }
                            //将信息存入数组中
                            fileList.pushMap(getFileInfo(callBackBean));
                            Log.e("TAG","fileList1---"+fileList+"");

                            // The batch resolves once successes reach the input size. With three
                            // items it resolves on the third success, whichever file finishes
                            // last.
                            if (current >= fileinfo.size()) {
                                WritableMap fillMap = Arguments.createMap();
                                fillMap.putString("data", gson.toJson(fileList));
                                fillMap.putString("status", "success");

                                // The array is in completion order, not input order. SortNo is
                                // what lets the caller restore the original order.
                                promise.resolve(fileList);
                                current = 0;
                            }
                        }

                        @Override
                        public void failure(CallBackBean callBackBean) {
                            if (fileInfo.hasKey(UploadBean.getInstance().getTag())) {
                                callBackBean.setTag(fileInfo.getString(UploadBean.getInstance().getTag()));
                            }
                            Log.e("TAG", "failure--" + gson.toJson(callBackBean));
                            WritableMap fillMap = Arguments.createMap();
                            fillMap.putString("data", gson.toJson(callBackBean));
                            fillMap.putString("status", "failure");

                            // The first failure rejects the batch with code "555" and the failed
                            // bean as JSON.
                            promise.reject("555",gson.toJson(callBackBean));
                        }

                        @Override
                        public void onUploading(CallBackBean callBackBean) {
                        }
                    });
        }
    }

    /**
     * 上传文件
     * @param imageArray 数组：本地图地址 objectKey 存储空间名 bucket 阿里空间存储的文件夹名字 ossFolder
     * @param promise
     */
    @ReactMethod
    public void putFile(final ReadableArray imageArray,
                        final Promise promise) {

        // Mode 0: the promise settles with the single entry map of the completion that finishes
        // the batch.
        UpLoadFile(imageArray,promise,0);
    }

    /**
     * 上传文件1
     * @param imageArray 数组：本地图地址 objectKey 存储空间名 bucket 阿里空间存储的文件夹名字 ossFolder
     * @param promise
     */
    @ReactMethod
    public void putFiles(final ReadableArray imageArray,
                        final Promise promise) {
        // Mode 1: every entry's map is collected and the promise settles with the whole array.
        UpLoadFile(imageArray,promise,1);
    }

    /**
     * 上传文件
     * @param imageArray 数组：本地图地址 objectKey 存储空间名 bucket 阿里空间存储的文件夹名字 ossFolder
     * @param promise
     */
    @ReactMethod
    public void UploadFiles11111111(final ReadableArray imageArray,
                        final Promise promise) {
        UpLoadFile(imageArray,promise,1);
    }



    public void UpLoadFile(final ReadableArray array,
                                       final Promise promise,final int isMapArray) {
        Log.e("TAG","UpLoadFile-array-"+array.size());

        Log.e("TAG","objectkey---"+objectkey+"---objectkeySlt---"+objectkeySlt);


        final WritableArray writableArray = Arguments.createArray(); //返回的多图路径数组
        // count and num restart for each call. The result array is local to the call, but these
        // counters are shared fields.
        count = 0;
        num = 0;
        //保存objectkey
        SharedPreferences sp = this.getCurrentActivity().getSharedPreferences("objectkeyname", Context.MODE_PRIVATE);
        SharedPreferences.Editor spname = sp.edit();


        //对数组发法循环遍历追加到字典中  即:[{key: value},{key: value},{key: value},{key: value}]
        for (int i = 0; i < array.size(); i++) {
            final ReadableMap imageInfo = array.getMap(i);
            Log.e("TAG","putFile: "+imageInfo);


            // These settings are fields, not locals. An item that leaves out a key reuses the
            // value left by the previous item or call, e.g. type 1 stays in force for the next
            // entry without "type". Only the path and the object key belong to each item alone.
            if (imageInfo.hasKey("bucket")) {
                bucket = imageInfo.getString("bucket");
            }
            filePath = imageInfo.hasKey("filePath") ? imageInfo.getString("filePath") : null;
            if (imageInfo.hasKey("type")) {
                type = imageInfo.getInt("type");
            }
            if (imageInfo.hasKey("scale")) {
                scale = imageInfo.getDouble("scale");
            }
            if (imageInfo.hasKey("ossFolder")) {
                ossFolder = imageInfo.getString("ossFolder");
            }
            objectkey = imageInfo.hasKey("objectKey") ? imageInfo.getString("objectKey") : null;

            if (imageInfo.hasKey("width")) {
                width = imageInfo.getInt("width");
            }
            if (imageInfo.hasKey("height")) {
                height = imageInfo.getInt("height");
            }
            // Each entry defaults to 0. The input key is the capitalised "SortNo".
            int sortNo = 0;
            if (imageInfo.hasKey("SortNo")) {
                sortNo = imageInfo.getInt("SortNo");
            }
            // One result map per entry, captured by that entry's upload callbacks and later pushed
            // or resolved by entryDone.
            final WritableMap writableMap = Arguments.createMap();//返回的单个对象



            //filePath路径存在的情况下
            if (filePath != null) {
                //是网络图片
                if(filePath.toLowerCase().indexOf("http")>-1){

                    // The input entry's keys are copied into the result as they are, and the entry
                    // counts as done at once.
                    writableMap.merge(imageInfo);
                    entryDone(array, promise, isMapArray, writableMap, writableArray);

                }else{
                    //本地图片
                    //拿到视频或者图片的objectkey
                    //以字符/截取
                    String[] splitNames = filePath.split("/");
                    String fileNames = null;//用来取名字
                    File filepathSlt = null;

                    StringTokenizer st1 = null;
                    //用于截取名字
                    if(splitNames.length>1){
                        //获取视频或图片名称的最后一段
                        String fileName = splitNames[splitNames.length-1];
                        //切割
                        st1 = new StringTokenizer(fileName, ".");
                        // Only the part before the first dot is kept. For example,
                        // "/storage/clip.v2.mp4" gives "clip". With no "/" in the path, fileNames
                        // stays null.
                        fileNames = st1.nextToken();
                        Log.e("TAG","putFile---名称---fileName---"+fileName+"-fileNames-"+fileNames);

                    }

                    //视频上传生成缩率图
                    if(type==1){
                        // MICRO_KIND asks for a small frame. The call can yield null when no frame
                        // can be read, and saveMyBitmap then returns null.
                        Bitmap bitmap = getVideoThumbnail(filePath, width, height,
                                MediaStore.Images.Thumbnails.MICRO_KIND);

                        // The thumbnail is saved as "<fileNames>.png" in the "sample" folder on
                        // external storage.
                        filepathSlt = saveMyBitmap(fileNames, bitmap);
                        Log.e("TAG","filepathSlt---"+filepathSlt);

                        // Without a thumbnail file its upload of "null" fails and rejects the batch.
                        String[] splitNamesSlt = String.valueOf(filepathSlt).split("/");

                        if(splitNamesSlt.length>1){
                            //获取视频或图片名称的最后一段
                            String fileNameSlt = splitNamesSlt[splitNamesSlt.length-1];

                        }
                    }

                    //用uuid生成存储空间文件名
                    String uuid = UUID.randomUUID().toString();
                    Log.e("TAG","randomuuid---" + uuid);
                    //如果上传的是视频
                    if (type == 1) {
                        // A video always gets a fresh key, even when the entry gives objectKey.
                        // The thumbnail reuses the same base, so a video stored as "<base>.mp4"
                        // gets a thumbnail stored as "<base>.png".
                        objectkey = uuid.replaceAll("-","");
                       objectkeySlt = objectkey;
                        spname.putString("videoobjectkey", objectkey);
                        spname.apply();

                        objectkey += ".mp4";
                        Log.e("TAG","视频objectkey-null--"+objectkey);

                    }else{
                        //如果是图片
                        if(objectkey==null){
                            objectkey = uuid.replaceAll("-","");
                            spname.putString("picobjectkey", objectkey);
                            spname.apply();

                            objectkey += ".png";
                            Log.e("TAG","图片objectkey-null--"+objectkey);
                        }else{
                            objectkey += ".png";
                            Log.e("TAG","图片objectkey---"+objectkey);
                        }

                    }

                    // Loop values are copied into finals so the callbacks below can capture them.
                    // finalI is used to reread this entry's tag from the input array.
                    final File finalFilepathSlt = filepathSlt;
                    int finalSortNo = sortNo;
                    final int finalI = i;
                    // The stored name is folder + "/" + key. For example, ossFolder "img" and key
                    // "ab12.png" give "img/ab12.png".
                    ossTool.picMultipartUpload(

                            bucket,
                            //2 阿里云的存储空间文件夹名称/图片名字
                            ossFolder
                                    + "/" +
                                    //这里用uuid的方式
                                    objectkey,
                            //3 本地图片路径
                            filePath,


                            new OssAsynCallBack() {
                                @Override
                                //成功
                                public void success(CallBackBean callBackBean) {
                                    //获取文件名
                                    String ossFileName = callBackBean.getOssFileName();
                                    //获取文件大小
                                    long ossFileSize = callBackBean.getOssFileSize();
                                    long currentSize = callBackBean.getCurrentSize();
                                    //获取消息
                                    String msg = callBackBean.getMsg();
                                    String persent = callBackBean.getPersent();
                                    String suffix = callBackBean.getSuffix();
                                    //获取上传路径
                                    String updateLoadUrl = callBackBean.getUpdateLoadUrl();

                                    Log.e("TAG","原地址success---map---"+callBackBean+"-ossFileName-"+ossFileName+
                                            "-ossFileSize-"+ossFileSize+"-currentSize-"+currentSize+"-msg-"+msg+"-persent-"+persent+"-suffix-"+suffix+
                                            "-updateLoadUrl-"+updateLoadUrl);

                                   //读取保存的objectkeyname
                                    SharedPreferences sp = getCurrentActivity().getSharedPreferences("objectkeyname", Context.MODE_PRIVATE);
                                    if(type==1){
                                        objectkey = sp.getString("videoobjectkey",null);
                                    }else{
                                        objectkey = sp.getString("picobjectkey",null);
                                    }


                                    writableMap.putString("OssFileName",ossFileName);//传空间存储的路径和名字
                                    // Name and suffix are taken from the name OSS returns. For
                                    // example, "img/ab12.png" gives ObjectKey "ab12" and, at the
                                    // second token below, Suffix "png".
                                    String[] splitName = ossFileName.split("/");
                                    String fileName = "";//用来取名字
                                    String objectKeyName = null;
                                    StringTokenizer stt = null;
                                    //用于截取名字
                                    if(splitName.length>1){
                                        //获取视频或图片名称的最后一段
                                         fileName = splitName[splitName.length-1];
                                        //切割
                                         stt = new StringTokenizer(fileName, ".");
                                        objectKeyName = stt.nextToken();
                                        Log.e("TAG","ObjectKey---名称---fileName---"+fileName+"-fileNames-"+objectKeyName);

                                    }

                                    writableMap.putString("ObjectKey",objectKeyName);//存储空间文件名
                                    // The size is cast to int because this map has no long setter.
                                    // A file above about 2 GiB wraps around to a wrong value.
                                    writableMap.putInt("OssFileSize",(int)ossFileSize);//传上传的文件大小
                                    writableMap.putString("OssFolder",ossFolder);//存储空间的文件夹名称

                                    String suffix1 = stt.nextToken();
                                    Log.e("TAG","suffix---"+suffix1);

                                    writableMap.putString("Suffix",suffix1);//格式后缀

                                    writableMap.putString("UpdateLoadUrl",updateLoadUrl);//上传链接

                                    // The type reported to JavaScript is derived from the stored
                                    // name, not from the input. A name ending in "mp4" gives 1,
                                    // anything else gives 0.
                                    if (fileName.endsWith("mp4")) {
                                        type = 1;
                                        Log.e("TAG","type--1--"+type);
                                    }else{
                                        type=0;
                                        Log.e("TAG","type--0--"+type);
                                    }

                                    writableMap.putInt("type",type);//文件的类型  1视频  0图片
                                    //排序字段
                                    writableMap.putInt("SortNo", finalSortNo);
                                    //判断map中包含这个key值
                                    if(array.getMap(finalI).hasKey("tag")){
                                        writableMap.putString("Tag",array.getMap(finalI).getString("tag"));
                                    }

                                    // Only the main upload goes through entryDone. A video's
                                    // thumbnail reports separately through its own callback.
                                    entryDone(array, promise, isMapArray, writableMap, writableArray);
                                }


                                @Override
                                public void failure(CallBackBean callBackBean) {
                                    // The failed entry is marked and pushed in array mode. The
                                    // promise is then rejected with the string form of the entry
                                    // map in mode 0, or of all entries collected so far in mode 1.
                                    writableMap.putString("error", "上传失败");
                                    if(isMapArray==1){
                                        //如果传过来的是一个数组，将map存入仓库
                                        writableArray.pushMap(writableMap);
                                    }
                                    if (isMapArray == 0) {
                                        promise.reject(String.valueOf(writableMap));
                                    } else {
                                        promise.reject(String.valueOf(writableArray));
                                    }
                                    Log.e("TAG", "failure---map---"+callBackBean);

                                    // The shared keys are cleared so the next entry or call starts
                                    // without a leftover key.
                                    objectkey =null;
                                    objectkeySlt =null;

                                }

                                @Override
                                public void onUploading(CallBackBean callBackBean) {
                                }
                            });

                    // For a video, the thumbnail upload starts right after the main upload,
                    // without waiting for it. The two can finish in either order.
                    if(type==1){
                        //上传缩略图
                        objectkeySlt += ".png";

                        Log.e("TAG","视频缩率图objectkeySlt---"+objectkeySlt);

                        ossTool.picMultipartUpload(
                                bucket,
                                //2 阿里云的存储空间文件夹名称/图片名字
                                ossFolder
                                        + "/" +
                                        //这里用uuid的方式
                                        objectkeySlt,

                                //3 本地图片路径
                                String.valueOf(finalFilepathSlt),


                                new OssAsynCallBack() {
                                    @Override
                                    //成功
                                    public void success(CallBackBean callBackBean) {
                                        //获取文件名
                                        String ossFileNameSlt = callBackBean.getOssFileName();
                                        //获取文件大小
                                        long ossFileSizeSlt = callBackBean.getOssFileSize();
                                        long currentSizeSlt = callBackBean.getCurrentSize();
                                        //获取消息
                                        String msgSlt = callBackBean.getMsg();
                                        String persentSlt = callBackBean.getPersent();
                                        String suffixSlt = callBackBean.getSuffix();
                                        //获取上传路径
                                        String updateLoadUrlSlt = callBackBean.getUpdateLoadUrl();
                                        Log.e("TAG","缩率图success---map---"+callBackBean+"-ossFileNameSlt-"+ossFileNameSlt+
                                                "-ossFileSizeSlt-"+ossFileSizeSlt+"-currentSizeSlt-"+currentSizeSlt+"-msgSlt-"+msgSlt+"-persentSlt-"+persentSlt+"-suffixSlt-"+suffixSlt+
                                                "-updateLoadUrlSlt-"+updateLoadUrlSlt);

                                        // The thumbnail's stored name and URL are added to the
                                        // same entry map that the main upload fills in.
                                        writableMap.putString("ThumbKey",ossFileNameSlt);//传空间存储的路径和名字
                                        writableMap.putString("ThumbURL",updateLoadUrlSlt);//上传链接


                                        // Both counters rise together, so count minus num always
                                        // equals the number of main completions. A thumbnail
                                        // therefore never meets the test in entryDone on its own,
                                        // and entryDone is not called from here.
                                        count++;
                                        num++;
                                        objectkey =null;
                                        objectkeySlt =null;
                                    }

                                    @Override
                                    public void failure(CallBackBean callBackBean) {
                                        // This mirrors the main upload's failure path, so a failed
                                        // thumbnail rejects the batch in the same way.
                                        writableMap.putString("error", "上传失败");
                                        if(isMapArray==1){
                                            //如果传过来的是一个数组，将map存入仓库
                                            writableArray.pushMap(writableMap);
                                        }
                                        if (isMapArray == 0) {
                                            promise.reject(String.valueOf(writableMap));
                                        } else {
                                            promise.reject(String.valueOf(writableArray));
                                        }
                                        Log.e("TAG", "failure---map---"+callBackBean);

                                        objectkey =null;
                                        objectkeySlt =null;

                                    }

                                    @Override
                                    public void onUploading(CallBackBean callBackBean) {
                                    }
                                });

                    }else{
                        Log.e("TAG", "选择的是图片，不需要生成缩率图");
                    }

                }
            } else {
                // An entry without a path is handed back as given, as a URL is.
                writableMap.merge(imageInfo);
                entryDone(array, promise, isMapArray, writableMap, writableArray);
            }
        }
    }

    /**
     * One entry is in: a URL or an entry without a path at once, a local file when its upload
     * succeeds. The batch settles
     * when every entry and every thumbnail is in.
     */
    private synchronized void entryDone(ReadableArray array, Promise promise, int isMapArray,
                                        WritableMap writableMap, WritableArray writableArray) {
        // In mode 0 nothing is collected, and only the map of the entry that completes the batch
        // is resolved.
        if(isMapArray==1){
            //如果传过来的是一个数组，将map存入仓库
            writableArray.pushMap(writableMap);
        }


        count++;
        // Completion needs one main success (or URL) per item plus one for each
        // thumbnail. The thumbnail callback bumps both count and num,
        // so each thumbnail adds to both sides. For two videos: 2 main
        // + 2 thumb successes give count 4, num 2, and 4 == 2 + 2
        // resolves. A lone image resolves at count 1 == 1 + 0.
        if (count == array.size()+num) {
            // Mode 0 resolves with the map passed into this call. With several entries, that is
            // the entry whose completion met the test.
            if(isMapArray==0){
                //如果传过来的是一个字典
                Log.e("TAG","单个-writableMap---"+String.valueOf(writableMap));
                promise.resolve(writableMap);
                objectkey =null;
                objectkeySlt =null;
            }else{
                Log.e("TAG","多个-writableArray---"+String.valueOf(writableArray));
                promise.resolve(writableArray);

                objectkey =null;
                objectkeySlt =null;
            }
            // The counters are reset after resolving so that the next call starts from zero.
            count = 0;
            num=0;
        }
    }

    //获取视频帧图片作为缩率图
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // The frame's size is printed only when a bitmap was produced. A null result is returned
        // unchanged.
        if (bitmap != null) {
            System.out.println("w"+bitmap.getWidth());
            System.out.println("h"+bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a full-quality PNG named "<bitName>.png" in the "sample" folder on
     * external storage and returns that file, or null without a bitmap or a file to write.
     */
    public File saveMyBitmap(String bitName, Bitmap mBitmap) {
        if (mBitmap == null) {
            return null;
        }
        // When storage is not mounted, getSDCacheDir returns an empty string and the path becomes
        // "/<bitName>.png".
        File f = new File(getSDCacheDir("sample") + "/" + bitName + ".png");
        try {
            // A failure here is only logged. Opening the stream below is the step that decides
            // whether null is returned.
            f.createNewFile();
        } catch (IOException e) {
            Log.e("TAG", "在保存图片时出错：" + e.toString());
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // PNG is lossless, so the quality value of 100 does not change the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Flush and close errors are only printed, and the file is still returned.
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Returns the absolute path of a folder directly under external storage, creating that one
     * level if needed. Returns an empty string when storage is not mounted.
     */
    public static String getSDCacheDir(String cacheDir) {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + File.separator + cacheDir;
            File file = new File(path);
            if (!file.exists()) {
                // The result of mkdir is not checked, so the path is returned even if the folder
                // could not be made.
                file.mkdir();
            }
            return file.getAbsolutePath();
        }

        return path;
    }

    /**
     * 进度回调
     * @param reactContext
     * @param eventName
     * @param params
     */
    public void sendEvent(ReactContext reactContext,
                          String eventName,
                          @Nullable WritableMap params) {
        // Emits through DeviceEventManagerModule, so JavaScript DeviceEventEmitter listeners
        // registered for eventName receive params. params may be null.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


}
