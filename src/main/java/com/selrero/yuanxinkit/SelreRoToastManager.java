/*
 * Bridges three promise-based calls from React Native to a floating in-app banner and a status-bar
 * notification. The constructor initialises NotificationUtil and FloatViewUtil with the React
 * context, so both are set up before any call arrives. showNavigationBar and showNotifications
 * copy the bridge map into a SelreRoToastBean through getToastBean and hand it, with the promise,
 * to FloatViewUtil. showStatusBar reads four keys itself and resolves with what
 * NotificationUtil.show returns. Any exception while reading the map rejects the promise with code
 * "error".
 */
package com.selrero.yuanxinkit;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.selrero.yuanxinkit.bean.SelreRoToastBean;
import com.selrero.yuanxinkit.utils.FloatViewUtil;
import com.selrero.yuanxinkit.utils.NotificationUtil;

public class SelreRoToastManager extends ReactContextBaseJavaModule {
    public SelreRoToastManager(ReactApplicationContext reactContext) {
        super(reactContext);
        NotificationUtil.init(reactContext);
        FloatViewUtil.init(reactContext);
    }

    @ReactMethod
    public void showNavigationBar(ReadableMap data, Promise promise) {

        try {
            // A wrong-typed value in data throws here and rejects.
            SelreRoToastBean selreRoToastBean = getToastBean(data);
            //目前只有FloatView
            FloatViewUtil.showFloatView(selreRoToastBean, promise);
        } catch (Exception e) {
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void showNotifications(ReadableMap data, Promise promise) {
        try {
            SelreRoToastBean selreRoToastBean = getToastBean(data);
            //目前只有FloatView
            FloatViewUtil.showFloatView(selreRoToastBean, promise);
        } catch (Exception e) {
            promise.reject("error", e.getMessage());
        }
    }

    @ReactMethod
    public void showStatusBar(ReadableMap data, Promise promise) {
        try {
            // Missing keys fall back to empty strings and a timeInterval of -1; a given
            // timeInterval is in seconds and becomes truncated milliseconds, so 2.5 becomes 2500.
            String id = data.hasKey("tagID") ? data.getString("tagID") : "";
            String title = data.hasKey("title") ? data.getString("title") : "";
            String body = data.hasKey("message") ? data.getString("message") : "";
            int timeInterval = data.hasKey("timeInterval") ? (int)(data.getDouble("timeInterval")*1000) : -1;
            promise.resolve(NotificationUtil.show(id, title, body, timeInterval));
        } catch (Exception e) {
            promise.reject("error", e.getMessage());
        }
    }

    /**
     * Copies only the keys present in data and leaves every other bean field at its default; a key
     * with the wrong type makes the getter throw, which the callers turn into a rejection. Title
     * and description styles come from the nested textFont and desTextFont maps, and timeInterval
     * goes from seconds to milliseconds by the same truncating cast as in showStatusBar.
     */
    SelreRoToastBean getToastBean(ReadableMap data){
        //封装数据在ToastBean中
        SelreRoToastBean selreRoToastBean = new SelreRoToastBean();
        //封装标题数据
        if (data.hasKey("textAlignment")) selreRoToastBean.setTextAlignment(data.getInt("textAlignment"));
        if (data.hasKey("textColor")) selreRoToastBean.setTextColor(data.getString("textColor"));

        if (data.hasKey("textFont")){
            ReadableMap textFont = data.getMap("textFont");
            if(textFont.hasKey("fontSize")) selreRoToastBean.setTitleFontSize((float)textFont.getDouble("fontSize"));
            if(textFont.hasKey("fontWeight")) selreRoToastBean.setTitleFontWeight(textFont.getString("fontWeight"));
        }
        //封装描述数据
        if (data.hasKey("desTextAlignment")) selreRoToastBean.setDesTextAlignment(data.getInt("desTextAlignment"));
        if (data.hasKey("desTextColor")) selreRoToastBean.setDesTextColor(data.getString("desTextColor"));

        if (data.hasKey("desTextFont")){
            ReadableMap textFont = data.getMap("desTextFont");
            if(textFont.hasKey("fontSize")) selreRoToastBean.setDesFontSize((float)textFont.getDouble("fontSize"));
            if(textFont.hasKey("fontWeight")) selreRoToastBean.setDesFontWeight(textFont.getString("fontWeight"));
        }
        if (data.hasKey("timeInterval")) selreRoToastBean.setTimeInterval((int)(data.getDouble("timeInterval")*1000));
        if (data.hasKey("padding")) selreRoToastBean.setPadding(data.getInt("padding"));
        if (data.hasKey("forceUserInteraction")) selreRoToastBean.setForceUserInteraction(data.getBoolean("forceUserInteraction"));
        if (data.hasKey("backgroundColor")) selreRoToastBean.setBackgroundColor(data.getString("backgroundColor"));
        if (data.hasKey("title")) selreRoToastBean.setTitle(data.getString("title"));
        if (data.hasKey("description")) selreRoToastBean.setDescription(data.getString("description"));
        //属性
        if (data.hasKey("style")) selreRoToastBean.setStyle(data.getString("style"));
        if (data.hasKey("showActivityIndicator")) selreRoToastBean.setShowActivityIndicator(data.getBoolean("showActivityIndicator"));
        if (data.hasKey("imageAlignment")) selreRoToastBean.setImageAlignment(data.getInt("imageAlignment"));
        if (data.hasKey("imageUrl")) selreRoToastBean.setImageUrl(data.getString("imageUrl"));
        //唯一识别ID
        if (data.hasKey("tagID")) selreRoToastBean.setTagID(data.getString("tagID"));
        if (data.hasKey("activityIndicatorAlignment")) selreRoToastBean.setActivityIndicatorAlignment(data.getInt("activityIndicatorAlignment"));

        // Runs after the imageUrl key, so imageSource.uri wins when both are sent.
        if (data.hasKey("imageSource")) {
            ReadableMap imageSource = data.getMap("imageSource");
            selreRoToastBean.setImageUrl(imageSource.getString("uri"));
        }
        return selreRoToastBean;
    }


    /**
     * 获取使用模块的名称
     *
     * @return 模块名称
     */
    @Override
    public String getName() {
        // React Native code reaches this module under this name.
        return "SelreRoToastManager";
    }
}
