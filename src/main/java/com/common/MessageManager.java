/*
 * Handles a push the user opened by posting a received-response event on the EventBus, starting a
 * launch activity and reporting the message as read to the push server. The string overload parses
 * JSON into PushInfo and delegates to the PushInfo overload. That overload reads the option params
 * through InitOptionParams and builds the report URL from YuanYangPush.address.
 */
package com.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.selrero.push.Message;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
    public static void operatingMessage(Context context, PushInfo pushInfo) {
        // Defaults used when there are no option params: badge 0 and null params, action and id,
        // which go into the event map as they are.
        int badge = 0;
        String optionParams = pushInfo.getOptionParams();
        String params = null;
        String action = null;
        String id = null;
        // The literal text "null" marks a message without option params; any other value is parsed
        // as InitOptionParams JSON, with no parse error caught here.
        if (!optionParams.equals("null")) {
            InitOptionParams initOptionParams = new Gson().fromJson(optionParams, InitOptionParams.class);
            params = initOptionParams.getPa();
            action = initOptionParams.getAc();
            badge = initOptionParams.getBadge();
            id = initOptionParams.getUn();
        }

        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("push_type", pushInfo.getType());
        writableMap.putString("title", pushInfo.getTitle());
        writableMap.putString("content", pushInfo.getContent());
        writableMap.putBoolean("is_clearable", pushInfo.isClearable());
        writableMap.putBoolean("is_vibrate", pushInfo.isVibrate());
        writableMap.putBoolean("is_ring", pushInfo.isRing());
        writableMap.putString("params", params);
        writableMap.putString("action", action);
        writableMap.putInt("badge", badge);
        writableMap.putString("id", id);
        WritableMap event = Arguments.createMap();
        event.putString("name", "didReceiveNotificationRespons");
        event.putMap("data", writableMap);
        // Posted before the launch intent is started; subscribers match on the
        // GetDidReceiveNotificationResponse key and the name inside, so both strings must stay as
        // written.
        EventBus.getDefault().post(new Message("GetDidReceiveNotificationResponse", event));

        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("access_token", null);

        String packageName = pushInfo.getPackageName();
        // An empty package name in the push falls back to this app's own package, so a launch is
        // attempted either way.
        Intent launchIntent = TextUtils.isEmpty(packageName) ? getIntentOfStartApp(context, pushInfo, context.getPackageName()) : getIntentOfStartApp(context, pushInfo, packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }

        // 上报消息已读
        OkGo.<String>post(YuanYangPush.address + "/NewPushService/messageStatistics/reading")
                .headers("Authorization", "Bearer " + token)
                .params("MessageId", id)
                .execute(new StringCallback() {
                    // The read report's result is ignored on both success and error; its MessageId
                    // is the un value, null when there were no option params.
                    @Override
                    public void onSuccess(Response<String> response) {

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * A message that is not valid JSON leaves pushInfo null, which is logged and ends the call
     * with no event, launch or report.
     */
    public static void operatingMessage(Context context, String message) {

        PushInfo pushInfo = null;
        try {
            pushInfo = new PushInfo(new JSONObject(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pushInfo == null) {
            Log.d("MessageManager", "operatingMessage : pushInfo is null");
            return;
        }
        operatingMessage(context, pushInfo);
    }

    private static Intent getIntentOfStartApp(Context context, PushInfo pushInfo, String packageName) {
        // Returns null for an empty name or when the package has no launcher activity; SINGLE_TOP
        // with CLEAR_TOP reuses a running instance of that activity and closes those above it.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            pushInfo.getOptionParams();
        }
        return intent;
    }

}
