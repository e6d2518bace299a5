/*
 * Push client setup and incoming-message handling. init stores the Application, starts the vendor
 * push SDK on Xiaomi or Huawei devices, reads the server address and app id from manifest
 * meta-data, then sends device and app details to the server unless the same details were already
 * accepted. SavePushToken binds a vendor token to the device id and logged-in user.
 * notificationAndBadger posts a received event on the EventBus for each message; for messages with
 * app_params it also saves a snapshot, sets the launcher badge and reports delivery, and it then
 * shows a system notification or hands type 5 to the context. The static fields are shared state,
 * so init must run before the other calls.
 */
package com.common;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import me.leolin.shortcutbadger.ShortcutBadger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.huawei.android.hms.agent.HMSAgent;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.sinooceanland.commonutils.DeviceUtil;
import com.sinooceanland.commonutils.SharedPreferencesUtil;
import com.xiaomi.XiaomiClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.selrero.push.SmartPushNotification;
import com.selrero.push.bean.DeviceInfo;
import com.selrero.push.bean.PushTokenInfo;
import com.selrero.push.util.Utils;
import com.selrero.push.util.log.PushLog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class YuanYangPush {

    /**
     * Base server URL from the SELRERO_ADDRESS meta-data; every request URL here and in
     * MessageManager is this value plus a path, so it is null until init has run.
     */
    public static String address;
    /**
     * Set in init and used by notificationAndBadger to show notifications instead of its own
     * context argument.
     */
    private static Application application;
    //app_id
    private static String appID = "";
    private final static String TAG = "YuanYangPush";
    /**
     * Filled by SaveDeviceInfo during init; deviceId is also read by SavePushToken, which sends a
     * null device id if called before init.
     */
    private static String systemName;
    private static String systemVersion;
    private static String model;
    private static String brand;
    private static String deviceId;
    private static String deviceLanguage;
    private static String systemManufacturer;
    private static String timezone;
    private static String deviceCountry;
    private static String packageName;
    private static String versionName;
    private static int versionCode;
    private static String ReactNativeVersion = "33";
    /**
     * Paths appended to address; DeviceInfoUrl is posted by SaveDeviceInfo and PushTokenUrl by
     * SavePushToken.
     */
    public static String DeviceInfoUrl = "/NewPushService/deviceInfo/coll";
    public static String PushTokenUrl = "/NewPushService/push/BingdingPushInfo";

    /**
     * 初始化
     *
     * @param context context.getApplicationContext()
     */
    public static void init(Application context) {
        application = context;
        // Build.MANUFACTURER is compared ignoring case, and it cannot match both names, so at most
        // one vendor SDK is started.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            XiaomiClient.init(context);
            MiPushClient.clearNotification(context); //清空小米推送的notification
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            HMSAgent.init(context);
        }

        // Order matters: SaveDeviceInfo builds its URL from address and puts appID in the payload,
        // both of which loadMeta sets.
        loadMeta(context);
        SaveDeviceInfo(context);
    }

    /**
     * 从 meta-data 加载服务地址和 appID
     */
    private static void loadMeta(Application application) {
        // Failures here throw Error rather than an exception, so a missing package entry or a
        // missing SELRERO_ADDRESS or SELRERO_APPID key stops the app at init instead of letting it
        // run with no server address.
        ApplicationInfo appInfo = null;
        try {
            appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Error(e);
        }
        if (!appInfo.metaData.containsKey("SELRERO_ADDRESS")) {
            throw new Error
                    ("meta-data SELRERO_ADDRESS not found in AndroidManifest.xml");
        }
        if (!appInfo.metaData.containsKey("SELRERO_APPID")) {
            throw new Error
                    ("meta-data SELRERO_APPID not found in AndroidManifest.xml");
        }
        // toString is used instead of getString, so a value the manifest stores as a number still
        // reads as its digits.
        address = appInfo.metaData.get("SELRERO_ADDRESS").toString();
        appID = appInfo.metaData.get("SELRERO_APPID").toString();
    }


    public static void SavePushToken(final Context context, final String token) {
        // Combines appID and deviceId set during init, the given vendor token and the open_id from
        // the login preferences into one JSON body.
        PushTokenInfo pushTokenInfo = new PushTokenInfo();
        pushTokenInfo.setAppid(appID);
        pushTokenInfo.setDeviceId(deviceId);
        pushTokenInfo.setPushToken(token);
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Defaults to an empty string, so a user who has not logged in is sent with an empty user
        // id rather than null.
        String userId = sharedPreferences.getString("open_id", "");
        pushTokenInfo.setUserId(userId);
        Gson gson = new Gson();
        String json = gson.toJson(pushTokenInfo);
        PushLog.d(TAG, "SavePushToken--json---" + json);
        PushLog.d(TAG, "SavePushToken--url---" + address + PushTokenUrl);
        OkGo.<String>post(address + PushTokenUrl)
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        PushLog.d(TAG, "SavePushToken--response---" + response.body());
                        // The token is cached under Push/token only after the server accepts it;
                        // an error leaves any earlier cached value in place.
                        SharedPreferencesUtil.putString(context, "Push", "token", token);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        PushLog.d(TAG, "SavePushToken--onError---" + response.message());
                    }
                });
    }

    /*
     * 收集设备信息和应用信息并提交服务器
     * */
    private static void SaveDeviceInfo(Context context) {
        // Each device field is reassigned on every call, so the JSON built below reflects the
        // device and app as they are now.
        systemName = "Android";
        systemVersion = android.os.Build.VERSION.RELEASE;
        model = android.os.Build.MODEL;
        brand = Build.BRAND;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = DeviceUtil.getDeviceID(context);
        deviceLanguage = getCurrentLanguage(context);
        systemManufacturer = android.os.Build.MANUFACTURER.toUpperCase();
        timezone = TimeZone.getDefault().getID();
        deviceCountry = getCurrentCountry(context);
        PackageManager packageManager = context.getPackageManager();
        packageName = context.getPackageName();
        // If the package lookup fails, versionName and versionCode keep their earlier values, null
        // and 0 on a first call, and the payload is still built and sent.
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceName(brand);
        deviceInfo.setSystemName(systemName);
        deviceInfo.setSystemVersion(systemVersion);
        deviceInfo.setModel(model);
        deviceInfo.setBrand(brand);
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setDeviceLanguage(deviceLanguage);
        deviceInfo.setSystemManufacturer(systemManufacturer);
        deviceInfo.setTimeZone(timezone);
        deviceInfo.setAppClientVersion(versionName);
        deviceInfo.setBuildNumber(String.valueOf(versionCode));
        deviceInfo.setPackName(packageName);
        deviceInfo.setAppId(appID);
        deviceInfo.setReactNativeVersion(ReactNativeVersion);
        Gson gson = new Gson();
        final String messageinfo = gson.toJson(deviceInfo);
        PushLog.d(TAG, "DeviceInfo:" + messageinfo);
        final SharedPreferences sp = context.getSharedPreferences("Message", Context.MODE_PRIVATE);
        // The hash of the last JSON the server accepted is kept in the Message preferences, and
        // the post runs only when the new JSON hashes differently. Example: after an update
        // changes versionName, the JSON and its hash change, so the details are sent again; on a
        // first run the stored default 0 differs unless the hash itself is 0.
        int codemessage = sp.getInt("codemessageinfo", 0);
        if (codemessage != messageinfo.hashCode()) {
            //登录后的token
            SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            // An empty default means a device with no saved login sends the header value "Bearer "
            // with nothing after it.
            String token = sharedPreferences.getString("access_token", "");
            //提交服务器
            OkGo.<String>post(address + DeviceInfoUrl)
                    .headers("Authorization", "Bearer " + token)
                    .upJson(messageinfo)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            PushLog.d(TAG, "SaveDeviceInfo--response---" + response.body());
                            SharedPreferences.Editor edit = sp.edit();
                            // Saving the hash only on success means a failed post is retried at
                            // the next init, while unchanged details are not sent twice.
                            edit.putInt("codemessageinfo", messageinfo.hashCode());
                            edit.apply();
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            PushLog.d(TAG, "SaveDeviceInfo--onError---" + response.message());
                        }
                    });
        } else {
            PushLog.d(TAG, "手机信息相同");
        }
    }

    private static String getCurrentLanguage(Context context) {
        Locale l = context.getResources().getConfiguration().locale;
        String result = "";
        // On Android 5.0 and later toLanguageTag gives a BCP 47 tag, e.g. a Chinese-China locale
        // yields "zh-CN"; the older branch assembles the same language-country shape by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = l.toLanguageTag();
        } else {
            // getCountry returns "" for a locale without a country, which gives just the language.
            result = new StringBuilder().append(l.getLanguage()).append(!l.getCountry().isEmpty() ? "-" + l.getCountry() : "").toString();
        }
        return result;
    }

    private static String getCurrentCountry(Context context) {
        // ISO country code of the configured locale, or an empty string when the locale has none.
        Locale l = context.getResources().getConfiguration().locale;
        return l.getCountry();
    }

    /**
     * 收到消息展示通知  角标
     *
     * @param context              context
     * @param message              json数据
     * @param showNotificationFlag 不收到通知，可设置false
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void notificationAndBadger(Context context, final String message, boolean showNotificationFlag) {
        WritableMap m = Arguments.createMap();
        m.putString("name", "remoteNotificationReceived");
        // A null message only posts an event with null data; no badge, report or notification
        // follows.
        if (message == null) {
            m.putMap("data", null);
            EventBus.getDefault().post(new com.selrero.push.Message("GetRemoteNotificationReceived", m));
        } else {
            // Computed once and put into both event maps of the non-null branch.
            boolean isBackgroundMessage = Utils.getAppIsBackground(context);
            PushLog.d(TAG, "onShowNotification-isBackgroundMessage-" + isBackgroundMessage);
            PushLog.d(TAG, "onShowNotification---" + message);
            // hasCmd, when true, suppresses the system notification; badge starts at 1 and is
            // replaced only when app_params parses, so a message without it shows its notification
            // with count 1.
            boolean hasCmd = false;
            int badge = 1;
            JSONObject jsonObject = null;
            try {
                // A message that is not JSON is dropped.
                jsonObject = new JSONObject(message);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Built from the whole message and used for the type check and notification at the
            // end, whether or not app_params is present.
            PushInfo pushInfo = new PushInfo(jsonObject);
            if (jsonObject.has("app_params")) {
                Gson gson = new Gson();
                InitShowNotification initShowNotification = gson.fromJson(message, InitShowNotification.class);
                try {
                    // Content that is not JSON text throws and is ignored, leaving hasCmd false;
                    // only JSON content with a cmd key sets it.
                    JSONObject contentJson = new JSONObject(initShowNotification.getContent());
                    hasCmd = contentJson.has("cmd");
                } catch (JSONException ignored) {
                }
                // The key can be present with a JSON null value, which Gson leaves as null and
                // which leads to the else branch.
                if (initShowNotification.getApp_params() != null) {
                    InitOptionParams initOptionParams = gson.fromJson(initShowNotification.getApp_params(), InitOptionParams.class);
                    // Replaces the default 1; app_params without a badge key gives 0, which both
                    // the notification and the launcher badge then use.
                    badge = initOptionParams.getBadge();
                    PushLog.d(TAG, "onShowNotification: initShowNotification-" + initOptionParams.toString());
                    WritableMap data = Arguments.createMap();
                    data.putInt("push_type", initShowNotification.getPush_type());
                    data.putString("title", initShowNotification.getTitle());
                    data.putString("content", initShowNotification.getContent());
                    data.putBoolean("is_clearable", initShowNotification.is_clearable());
                    data.putBoolean("is_vibrate", initShowNotification.is_vibrate());
                    data.putBoolean("is_ring", initShowNotification.is_ring());
                    data.putString("params", initOptionParams.getPa());
                    data.putString("action", initOptionParams.getAc());
                    data.putInt("badge", initOptionParams.getBadge());
                    data.putString("id", initOptionParams.getUn());
                    data.putBoolean("isBackgroundMessage", isBackgroundMessage);
                    m.putMap("data", data);
                    EventBus.getDefault().post(new com.selrero.push.Message("GetRemoteNotificationReceived", m));

                    // Each message overwrites the single snapshot in the AppBadge preferences, so
                    // only the latest received message is kept there.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("AppBadge", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("push_type", initShowNotification.getPush_type());
                    editor.putString("title", initShowNotification.getTitle());
                    editor.putString("content", initShowNotification.getContent());
                    editor.putBoolean("is_clearable", initShowNotification.is_clearable());
                    editor.putBoolean("is_vibrate", initShowNotification.is_vibrate());
                    editor.putBoolean("is_ring", initShowNotification.is_ring());
                    editor.putString("pa", initOptionParams.getPa());
                    editor.putString("ac", initOptionParams.getAc());
                    editor.putInt("badge", initOptionParams.getBadge());
                    editor.putString("id", initOptionParams.getUn());
                    editor.apply();

                    //桌面气泡显示
                    ShortcutBadger.applyCount(context, initOptionParams.getBadge());

                    //成功通知服务器
                    SharedPreferences loginPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
                    // May be null when no login is stored; the log line shows only whether a token
                    // exists, not its value.
                    String token = loginPreferences.getString("access_token", null);
                    PushLog.d(TAG, "onShowNotification-token-" + (token != null));
                    // Delivery is reported per message with un as MessageId; the result is only
                    // logged.
                    OkGo.<String>post(address + "/NewPushService/messageStatistics/successSend")
                            .headers("Authorization", "Bearer " + token)
                            .params("MessageId", initOptionParams.getUn())
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    PushLog.d(TAG, "onShowNotification-onResponse-" + response);
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    PushLog.d(TAG, "onShowNotification-onError-" + response.message());
                                }
                            });
                } else {
                    // Without usable app_params the event carries only isBackgroundMessage, and a
                    // content cmd brings the app to the front in place of a notification.
                    PushLog.d(TAG, "消息通知！---2");
                    WritableMap params = Arguments.createMap();
                    WritableMap wm = Arguments.createMap();
                    wm.putBoolean("isBackgroundMessage", isBackgroundMessage);
                    if (hasCmd) {
                        showJumpFront(context);
                    }
                    params.putString("name", "remoteNotificationReceived");
                    params.putMap("data", wm);
                    EventBus.getDefault().post(new com.selrero.push.Message("GetRemoteNotificationReceived", params));
                }

            } else {
                // Messages without app_params post no event but still reach the type check and
                // notification step below.
                PushLog.d(TAG, "没有app_params");
            }

            // 类型 5 交由 context 的 sendDeliverMsg 处理
            if (pushInfo.getType() == 5) {
                // Type 5 content goes by reflection to a public sendDeliverMsg(String) on the
                // context's runtime class; if there is none, the exception is printed, and type 5
                // never reaches the notification step.
                try {
                    //  调用发送的实现
                    context.getClass().getMethod("sendDeliverMsg", String.class).invoke(context, pushInfo.getContent());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                //显示通知栏
                if (!hasCmd && showNotificationFlag) {
                    //通知栏展示通知
                    SmartPushNotification.getInstance(application).showNotification(pushInfo, badge);
                }
            }
        }
    }


    /**
     * 点击推送跳到前台
     */
    private static void showJumpFront(Context context) {
        try {
            // getRunningTasks returns at most 20 tasks; from Android 5.0 it returns only the
            // caller's own tasks, which is enough since only this package is matched.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(20);
            for (int i = 0; i < list.size(); i++) {
                // 找到本应用所在任务，直接唤醒到前台
                if (context.getPackageName().equals(list.get(i).topActivity.getPackageName())) {
                    // The activity on top is started again with REORDER_TO_FRONT, which brings its
                    // existing instance forward; the loop does not stop, so each matching task is
                    // started.
                    String className = list.get(i).topActivity.getClassName();
                    Intent newIntent = new Intent();
                    newIntent.setAction(Intent.ACTION_MAIN);
                    newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Class.forName needs the top class to be loadable in this process; any
                    // failure here or in startActivity is swallowed by the empty catch.
                    ComponentName componentName = new ComponentName(context, Class.forName(className));
                    newIntent.setComponent(componentName);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(newIntent);
                }
            }
        } catch (Exception e) {
        }
    }
}
