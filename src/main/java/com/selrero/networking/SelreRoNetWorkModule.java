/*
 * Exposes two promise-based upload methods to React Native JavaScript. Each reads options from a
 * JS map, compresses every image through LocalUtil.getCompressPic and wraps the bytes in
 * FileInfoBean entries with fresh 32-character hex ids. It then hands them, with bucket, resource
 * and storage fields, to HttpManager.uploadAsyn. The callbacks share one shape: a JSON array reply
 * is turned into a JS string array that resolves the promise. A transport failure, an unparseable
 * reply or an IOException thrown while starting the upload rejects it.
 */
package com.selrero.networking;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONArray;

public class SelreRoNetWorkModule extends ReactContextBaseJavaModule {
  public SelreRoNetWorkModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript looks this module up under this name, so renaming it breaks every JS caller.
    return "SelreRoNetworkingManager";
  }

  @ReactMethod
  public void putFile(
    ReadableMap options, final Promise promise){
    Log.e("TAG","putFile---"+options);
    String fileName=options.getString("filePath");
    // Width defaults to -1 and only serves to fill height. For example, width 300 without height
    // gives height 300, and with neither key height is -1.
    double width = -1;
    double height;
    int scale=-1;
    if(options.hasKey("width")){
      width =options.getDouble("width");
    }
    // 未指定高度时使用宽度
    if(options.hasKey("height")){
      height =options.getDouble("height");
    }else{
      height=width;
    }
    if(options.hasKey("scale")){
      // Scale arrives as a fraction and is truncated to an integer percentage, so 0.8 becomes 80.
      // Without the key it stays -1.
      scale = (int)(options.getDouble("scale")*100);
    }
    List<FileInfoBean> fileList=new ArrayList<>();
    // Only height and the percentage reach the compressor here; the second dimension is passed as
    // -1.
    byte[] picBytes = LocalUtil.getCompressPic(fileName, height, -1,scale);
    FileInfoBean fileInfoBean = new FileInfoBean(fileName, picBytes, UUID.randomUUID().toString().replace("-",""));
    fileList.add(fileInfoBean);

    Map<String,String> uploadParams = new HashMap<String,String>();
    // Unlike uploadFiles, these three keys have no defaults, so callers must supply bucketName,
    // resourceID and storageType.
    uploadParams.put("bucketName", options.getString("bucketName"));
    uploadParams.put("resourceID", options.getString("resourceID"));
    uploadParams.put("storageType",String.valueOf(options.getInt("storageType")));
    HttpManager.StringCallback cb = new HttpManager.StringCallback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.i("NewWorking", "onFailure===>" + e.getLocalizedMessage());
        promise.reject(e.getLocalizedMessage(), e);
      }

      @Override
      public void onResponse(String response) {
        Log.i("NewWorking", "onResponse===>" + response);
        WritableArray arr = Arguments.createArray();
        try{
          // The reply body must be a JSON array. A parse error or a bad element rejects the
          // promise, and the return skips resolve.
          JSONArray imgurls = new JSONArray(response);
          for (int i = 0; i < imgurls.length(); i++) {
            arr.pushString(imgurls.getString(i));
          }
        }catch (Exception e){
          promise.reject(e.getLocalizedMessage(), e);
          return;
        }
        promise.resolve(arr);
      }
    };
    try {
      HttpManager.uploadAsyn("https://upload.example/MobileBusiness/FileUploadService/api/upload", cb, fileList,uploadParams);

    } catch (IOException e) {
      e.printStackTrace();
      promise.reject(e.getLocalizedMessage(), e);
    }

  }

  @ReactMethod
  public void uploadFiles(
    ReadableMap options, final Promise promise){
    // The defaults are a random dashless UUID of 32 hex characters as resource id, storage type
    // "0", bucket "Office" and the fixed upload URL. Each is replaced only when its key is
    // present.
    String resourceID = UUID.randomUUID().toString().replace("-","");
    String storageType= "0";
    String bucket = "Office";
    String urlString = "https://upload.example/MobileBusiness/FileUploadService/api/upload";

    if(options.hasKey("resourceID")){
       resourceID =options.getString("resourceID");
    }
    if(options.hasKey("storageType")){
      storageType =String.valueOf(options.getInt("storageType"));
    }
    if(options.hasKey("urlString")){
      urlString =options.getString("urlString");
    }
    if(options.hasKey("bucket")){
      bucket =options.getString("bucket");
    }
    List<FileInfoBean> fileList=new ArrayList<>();
    String fileName ;
    byte[] picBytes;
    // The files array is required. Each entry needs filePath and may carry scale, width, height
    // and quality.
    ReadableArray filesArr=options.getArray("files");
    for(int i=0;i<filesArr.size();i++){
      ReadableMap item =filesArr.getMap(i);
      fileName=item.getString("filePath");
      double width = -1;
      double height = -1;
      double ratio =1;
      double quality =0;
      if(item.hasKey("scale")){
        ratio = item.getDouble("scale");
      }
      if(item.hasKey("width")){
        width = item.getDouble("width");
      }
      // 指定了高度时以高度为准
      if(item.hasKey("height")){
        height = item.getDouble("height");
      }
      if(item.hasKey("quality")){

        // Quality is a fraction turned into a percentage and truncated at the call, so 0.75 gives
        // 75. A missing key leaves 0, and a missing scale leaves ratio 1.
        quality = item.getDouble("quality")*100;
      }
      picBytes = LocalUtil.getCompressPic(fileName, width, height,ratio,(int) quality);
      // Each file gets its own fresh id, independent of the shared resourceID.
      String id =UUID.randomUUID().toString().replace("-","");
      FileInfoBean fileInfoBean = new FileInfoBean(fileName, picBytes, id);
      fileList.add(fileInfoBean);
      System.out.println(item);
    }
    Map<String,String> uploadParams = new HashMap<String,String>();
    uploadParams.put("bucketName",bucket );
    uploadParams.put("resourceID",resourceID);
    uploadParams.put("storageType",storageType);
    HttpManager.StringCallback cb = new HttpManager.StringCallback() {
      @Override
      public void onFailure(Call call, IOException e) {
        Log.i("NewWorking", "onFailure===>" + e.getLocalizedMessage());
        promise.reject(e.getLocalizedMessage(), e);
      }

      @Override
      public void onResponse(String response) {
        Log.i("NewWorking", "onResponse===>" + response);
        WritableArray arr = Arguments.createArray();
        try{
          // Replies are handled as in putFile: each array element becomes one string in the
          // resolved JS array, in order.
          JSONArray imgurls = new JSONArray(response);
          for (int i = 0; i < imgurls.length(); i++) {
            arr.pushString(imgurls.getString(i));
          }
        }catch (Exception e){
          promise.reject(e.getLocalizedMessage(), e);
          return;
        }
        promise.resolve(arr);
      }
    };
    try {
      // Upload failures arrive later through cb, while an IOException raised while starting the
      // call rejects the promise at once.
      HttpManager.uploadAsyn(urlString, cb, fileList,uploadParams);

    } catch (IOException e) {
      e.printStackTrace();
      promise.reject(e.getLocalizedMessage(), e);
    }

  }

}
