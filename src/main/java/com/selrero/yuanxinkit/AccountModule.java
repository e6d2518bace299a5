/*
 * Exposes sign-in, token refresh and sign-out to React Native under the name AccountManager,
 * calling endpoints under the configured address through OkGo. A password login or a refresh posts
 * to the token endpoint and writes the returned tokens to the private "login" SharedPreferences
 * file. It then calls the imKey endpoint, stores the IM profile, and resolves JavaScript with a
 * map read back from that file, so a caller never receives the token response alone. The
 * constructor installs a TokenInterceptor, handed this module, into the shared OkHttp client once;
 * the Promise-free methods at the end can run without a JavaScript caller. The preferences file is
 * the state every call shares: RefreshToken and loginOut read their tokens from it, so they only
 * have something to send after a login has stored one.
 */
package com.selrero.yuanxinkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.sinooceanland.commonutils.DeviceUtil;
import com.sinooceanland.commonutils.SharedPreferencesUtil;
import com.selrero.yuanxinkit.bean.IMLogin;
import com.selrero.yuanxinkit.bean.Login;
import com.selrero.yuanxinkit.bean.LoginError;
import com.selrero.yuanxinkit.bean.LoginResponseError;
import com.selrero.yuanxinkit.utils.TokenInterceptor;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * RN Native Bridge
 * Module 认证
 */
public class AccountModule extends ReactContextBaseJavaModule {
    /**
     * Context used for the network check, the device id, the push preferences and, in the Sync
     * methods, for opening the "login" preferences again.
     */
    private ReactApplicationContext reactContext;
    private static String TAG = "AccountModule";
    /**
     * Copies of the last token response handled by Login or RefreshToken; later calls read the
     * preferences file, not these fields, so the file is what counts.
     */
    private String access_token;
    private String refresh_token;
    private String token_type;
    private int expires_in;
    /**
     * Base URL read from SELRERO_ADDRESS; every endpoint path in this module is appended to it.
     */
    private String address;
    /**
     * App id from SELRERO_APPID, sent as client_id on token requests and as Appid in the push
     * unbinding body.
     */
    private String client_id;
    private String sessionid;
    /**
     * One editor is created here and reused by all async callbacks, so each put only reaches the
     * file at the next apply or commit on this same editor.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor edt;

    /**
     * The module fails hard with an Error when SELRERO_APPID or SELRERO_ADDRESS is missing from
     * the application meta-data. The app cannot start the bridge without both values.
     */
    public AccountModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled in; a NameNotFoundException for
            // the app's own package is rethrown as an Error.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Error(e);
        }
        if(!appInfo.metaData.containsKey("SELRERO_APPID")){
            throw new Error("meta-data SELRERO_APPID not found in AndroidManifest.xml");
        }
        if(!appInfo.metaData.containsKey("SELRERO_ADDRESS")){
            throw new Error("meta-data SELRERO_ADDRESS not found in AndroidManifest.xml");
        }
        // toString also accepts non-string meta-data values, so a numeric app id becomes its
        // decimal text.
        client_id = appInfo.metaData.get("SELRERO_APPID").toString();
        address = appInfo.metaData.get("SELRERO_ADDRESS").toString();
        sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        edt = sp.edit();
        //自动刷新token。OkGo
        boolean isExist =false;
        // newBuilder starts from React Native's current shared client, and interceptors() is the
        // builder's own list, so the scan sees any TokenInterceptor an earlier AccountModule
        // already added.
        OkHttpClient.Builder builder = OkHttpClientProvider.getOkHttpClient().newBuilder();
        List<Interceptor> interceptors = builder.interceptors();
        for (Interceptor interceptor:interceptors){
            if (interceptor instanceof TokenInterceptor){
                isExist = true;
                break;
            }
        }
        // Adding only when none was found keeps a second TokenInterceptor from running on every
        // request each time the module is built again.
        if(!isExist){
            Interceptor interceptor = new TokenInterceptor(context, this);
            builder.addInterceptor(interceptor);
            // OkGo gets the new client first and then that same client replaces React Native's
            // shared one, so requests from OkGo and from React Native pass through the same
            // interceptor.
            OkGo.getInstance().setOkHttpClient(builder.build());
            OkHttpClientProvider.replaceOkHttpClient(OkGo.getInstance().getOkHttpClient());
        }
    }

    /**
     * True only when a ConnectivityManager exists, an active network is reported, it is connected
     * and its state is CONNECTED; Login is the only caller, so refresh and sign-out do not check
     * first.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo info = conn.getActiveNetworkInfo();
            //无网时info==null
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getName() {
        // Name under which JavaScript finds this module in NativeModules.
        return "AccountManager";
    }

    /**
     * Exposed to JavaScript; the promise settles only after both the token call and the imKey call
     * in Login and ImLogin have finished.
     */
    @ReactMethod
    public void UserLogin(ReadableMap inputParams, final Promise promise) {
        // Missing keys become "" and userSource becomes 0; an empty sessionid then sends Login
        // down the branch that also posts openId and userSource.
        String username = inputParams.hasKey("username") ? inputParams.getString("username") : "";
        String password = inputParams.hasKey("password") ? inputParams.getString("password") : "";
        String sessionid = inputParams.hasKey("sessionid") ? inputParams.getString("sessionid") : "";
        String openId = inputParams.hasKey("openId") ? inputParams.getString("openId") : "";
        int userSource = inputParams.hasKey("userSource") ? inputParams.getInt("userSource") : 0;

        // The token endpoint is built from the SELRERO_ADDRESS meta-data. The device id comes from
        // DeviceUtil, which is the same source LoginOut uses.
        Login(address + "/OAuthServices/token", username, password, client_id, DeviceUtil.getDeviceID(reactContext), sessionid, openId, userSource, promise);
    }

    @ReactMethod
    public void RefreshToken(Promise promise) {
        // Uses the token saved by the last login or refresh; if none was ever saved this is null
        // and is passed on unchanged.
        String refreshToken = sp.getString("refresh_token", null);
        RefreshToken(refreshToken,client_id,promise);
    }

    @ReactMethod
    public void loginOut(Promise promise) {
        String authorization = sp.getString("access_token", null);
        // With no stored token the header becomes the text "Bearer null".
        LoginOut("Bearer " + authorization, promise);
    }

    /**
     * 密码方式登录获取token
     * @param uri
     * @param username
     * @param password
     * @param client_id
     * @param deviceId
     * @param sessionid
     * @param openId
     * @param userSource
     * @param promise
     */
    public void Login(String uri, String username, String password, String client_id, String deviceId, String sessionid, String openId, int userSource, final Promise promise) {
        // Offline rejection uses code "-1", and the message is the String.valueOf text of the map
        // with code -1 and message timeout, not a map object.
        if(!isNetworkAvailable(reactContext)){
            WritableMap res = Arguments.createMap();
            res.putInt("code",-1);
            res.putString("message","timeout");
            promise.reject(String.valueOf(-1),String.valueOf(res));
            return;
        }
        //sessionid存在状态
        if(sessionid != null && !sessionid.equals("")){
            OkGo.<String>post(uri)
                    .headers("Content-Type", "application/x-www-form-urlencoded")
                    .params("grant_type", "password")
                    .params("username", username)
                    .params("password", password)
                    .params("client_id", client_id)
                    .params("deviceId", deviceId)
                    .params("sessionid", sessionid)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                            // An empty or non-object body rejects with code -1, as the openId branch does.
                            JsonObject myJson = new Gson().fromJson(response.body(), JsonObject.class);
                            if (myJson == null) {
                                promise.reject(String.valueOf(-1),"登录失败");
                                return;
                            }

                            // Success stores the tokens and hands the same promise to ImLogin,
                            // which settles it after the imKey call.
                            if (myJson.has("access_token")) {//成功
                                Login login = new Gson().fromJson(response.body(), Login.class);
                                access_token = login.getAccess_token();
                                refresh_token = login.getRefresh_token();
                                token_type = login.getToken_type();
                                expires_in = login.getExpires_in();
                                String expires_time = login.getExpires_time();
                                edt.putString("access_token", access_token);
                                edt.putString("refresh_token", refresh_token);
                                edt.putString("token_type", token_type);
                                edt.putInt("expires_in", expires_in);
                                edt.putString("expires_time", expires_time);
                                // apply writes to disk later but updates the in-memory values at
                                // once, so ImLogin's sp.getString calls already see these tokens.
                                edt.apply();
                                String authorization = "Bearer " + access_token;
                                ImLogin(authorization, promise);

                            } else  if(myJson.has("error_description")) {//失败
                                //输入用户名密码错误，返回结果：{"error":"invalid_grant","error_description":"The user name or password is incorrect"}
                                if (myJson.has("error_description")){
                                    // Rejects with code "-1", the server's error_description as
                                    // message, and an exception whose message is the text of a map
                                    // with Code, Domain and UserInfo.
                                    LoginResponseError loginResponseError = new Gson().fromJson(response.body(),LoginResponseError.class);
                                    String error = loginResponseError.getError();
                                    String error_description = loginResponseError.getError_description();

                                    WritableMap res = Arguments.createMap();
                                    res.putInt("Code",-1);
                                    res.putString("Domain",error);
                                    res.putString("UserInfo",error_description);
                                    Exception exception = new Exception(String.valueOf(res));
                                    promise.reject(String.valueOf(-1),error_description,exception);
                                } else {
                                    WritableMap res = Arguments.createMap();
                                    res.putInt("Code",-1);
                                    res.putString("Domain","invalid_grant");
                                    res.putString("UserInfo","The user name or password is incorrect");
                                    Exception exception = new Exception(String.valueOf(res));
                                    promise.reject(String.valueOf(-1),"The user name or password is incorrect", exception);
                                }
                            } else{//失败
                                //输入用户名密码错误，返回结果：{"errorCode":-1,"errorMsg":"用户名或密码错误"}
                                LoginError loginError = new Gson().fromJson(response.body(),LoginError.class);
                                // Any body with neither access_token nor error_description is read
                                // as a LoginError, and its errorCode becomes the rejection code,
                                // e.g. -1 gives "-1".
                                int errorCode = loginError.getErrorCode();
                                String errorMsg = loginError.getErrorMsg();

                                WritableMap res = Arguments.createMap();
                                res.putInt("code",errorCode);
                                res.putString("message",errorMsg);
                                promise.reject(String.valueOf(errorCode),errorMsg);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Failures OkGo reports through onError reject with the exception OkGo
                            // recorded on the response.
                            promise.reject(response.getException());
                        }
                    });
        }else{
            // The openId branch follows the same steps as the sessionid branch; only its form
            // fields and its empty-body handling differ.
            OkGo.<String>post(uri)
                    .headers("Content-Type", "application/x-www-form-urlencoded")
                    .params("grant_type", "password")
                    .params("username", username)
                    .params("password", password)
                    .params("client_id", client_id)
                    .params("deviceId", deviceId)
                    .params("sessionid", sessionid)
                    .params("openId", openId)//添加openId参数
                    .params("userSource", userSource)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                            JsonObject object = new Gson().fromJson(response.body(), JsonObject.class);
                            // An empty or non-object body rejects here with code "-1" and the
                            // fixed message 登录失败.
                            if (object == null) {
                                WritableMap res = Arguments.createMap();
                                res.putInt("code",-1);
                                res.putString("message","登录失败");
                                promise.reject(String.valueOf(-1),"登录失败");
                                return;
                            }
                            if (object.has("access_token")) {
                                Login login = new Gson().fromJson(response.body(), Login.class);
                                access_token = login.getAccess_token();
                                refresh_token = login.getRefresh_token();
                                token_type = login.getToken_type();
                                expires_in = login.getExpires_in();
                                String expires_time = login.getExpires_time();
                                String open_id = login.getOpen_id();

                                edt.putString("access_token", access_token);
                                edt.putString("refresh_token", refresh_token);
                                edt.putString("token_type", token_type);
                                edt.putInt("expires_in", expires_in);
                                edt.putString("expires_time", expires_time);
                                edt.apply();
                                String authorization = "Bearer " + access_token;
                                // As in the other branch, the promise is settled by ImLogin and
                                // not here.
                                ImLogin(authorization, promise);

                            } else if (object.has("error_description")) {//失败
                                //输入用户名密码错误，返回结果：{"error":"invalid_grant","error_description":"The user name or password is incorrect"}
                                if (object.has("error_description")){
                                    LoginResponseError loginResponseError = new Gson().fromJson(response.body(),LoginResponseError.class);
                                    String error = loginResponseError.getError();
                                    String error_description = loginResponseError.getError_description();
                                    WritableMap res = Arguments.createMap();
                                    res.putInt("Code",-1);
                                    res.putString("Domain",error);
                                    res.putString("UserInfo", error_description);
                                    Exception exception = new Exception(String.valueOf(res));
                                    promise.reject(String.valueOf(-1),error_description,exception);
                                } else {
                                    WritableMap res = Arguments.createMap();
                                    res.putInt("Code",-1);
                                    res.putString("Domain","invalid_grant");
                                    res.putString("UserInfo","The user name or password is incorrect");
                                    Exception exception = new Exception(String.valueOf(res));
                                    promise.reject(String.valueOf(-1),"The user name or password is incorrect", exception);
                                }
                            } else{//失败
                                //输入用户名密码错误，返回结果：{"errorCode":-1,"errorMsg":"用户名或密码错误"}
                                LoginError loginError = new Gson().fromJson(response.body(),LoginError.class);
                                int errorCode = loginError.getErrorCode();
                                String errorMsg = loginError.getErrorMsg();
                                WritableMap res = Arguments.createMap();
                                res.putInt("code",errorCode);
                                res.putString("message",errorMsg);
                                promise.reject(String.valueOf(errorCode),errorMsg);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            promise.reject(response.getException());
                        }
                    });
        }

    }

    /**
     * Exchanges a bearer header for the IM identity, stores it next to the tokens, and resolves
     * the caller's promise; Login and RefreshToken both end here, so JavaScript gets the same
     * result shape from either.
     */
    public void ImLogin(String authorization, final Promise promise) {
        OkGo.<String>post(address + "/OAuthServices/account/imKey")
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .headers("Authorization", authorization)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // fromJson returns null for an empty body, which takes the last rejection.
                        JsonObject myJson = new Gson().fromJson(response.body(), JsonObject.class);
                            if (myJson != null && myJson.has("imConnectionId")) {//成功
                                IMLogin imLogin = new Gson().fromJson(response.body(), IMLogin.class);
                                String imConnectionId = imLogin.getImConnectionId();
                                int userId = imLogin.getUserId();
                                String uuid = imLogin.getUuid();
                                String userName = imLogin.getUserName();
                                String photo = imLogin.getPhoto();
                                edt.putString("IM_Token", imConnectionId);
                                edt.putInt("IM_UserId", userId);
                                edt.putString("IM_UUID", uuid);
                                edt.putString("IM_UserName", userName);
                                edt.putString("IM_Photo", photo);
                                // open_id is set to the IM uuid, so the open_id value JavaScript
                                // receives below comes from the imKey response, not from the token
                                // response.
                                edt.putString("open_id", uuid);
                            edt.apply();
                            //IM Login success and send params to js
                            String access_token = sp.getString("access_token",null);
                            String refresh_token = sp.getString("refresh_token",null);
                            String token_type = sp.getString("token_type",null);
                            int expires_in = sp.getInt("expires_in",0);
                            String expires_time = sp.getString("expires_time",null);
                            String open_id = sp.getString("open_id",null);

                            WritableMap res = Arguments.createMap();
                            res.putString("access_token",access_token);
                            res.putString("refresh_token",refresh_token);
                            res.putString("token_type",token_type);
                            // expires_in is sent as a string, e.g. 3600 becomes "3600", while
                            // userId stays a number.
                            res.putString("expires_in",expires_in+"");
                            res.putString("expires_time",expires_time);
                            res.putString("open_id",open_id);
                            res.putInt("userId",userId);
                            //发消息通知切换im登录
                            EventBus.getDefault().post("imLogin");
                            promise.resolve(res);
                        }else  if(myJson != null && myJson.has("error_description")) {//失败
                            //输入用户名密码错误，返回结果：{"error":"invalid_grant","error_description":"The user name or password is incorrect"}
                            LoginResponseError loginResponseError = new Gson().fromJson(response.body(),LoginResponseError.class);
                            String error = loginResponseError.getError();
                            String error_description = loginResponseError.getError_description();
                            WritableMap res = Arguments.createMap();
                            res.putInt("Code",-1);
                            res.putString("Domain",error);
                            res.putString("UserInfo",error_description);
                            Exception exception = new Exception(String.valueOf(res));
                            promise.reject(String.valueOf(-1),error_description, exception);
                        } else {
                            // Every other body, including an empty one, rejects with the fixed
                            // invalid_grant text.
                            WritableMap res = Arguments.createMap();
                            res.putInt("Code",-1);
                            res.putString("Domain","invalid_grant");
                            res.putString("UserInfo","The user name or password is incorrect");
                            Exception exception = new Exception(String.valueOf(res));
                            promise.reject(String.valueOf(-1),"The user name or password is incorrect", exception);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        promise.reject(response.getException());
                    }
                });
    }

    /**
     * Refresh grant against the same token endpoint as Login; on success it stores the new tokens
     * and chains into ImLogin, so the promise resolves with the login result map.
     */
    public void RefreshToken(String refresh_token, String client_id, final Promise promise) {
        OkGo.<String>post(address + "/OAuthServices/token")
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .params("grant_type", "refresh_token")
                .params("refresh_token", refresh_token)
                .params("client_id", client_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonObject myJson = new Gson().fromJson(response.body(), JsonObject.class);
                        if (myJson != null && myJson.has("access_token")) {
                            //access_token刷新成功
                            Login login = new Gson().fromJson(response.body(), Login.class);
                            access_token = login.getAccess_token();
                            // The parameter refresh_token hides the field, so AccountModule.this
                            // is needed to update the field rather than the parameter.
                            AccountModule.this.refresh_token = login.getRefresh_token();
                            int expires_in_new = login.getExpires_in();
                            String expires_time = login.getExpires_time();
                            // This local hides the token_type field, so here only access_token and
                            // refresh_token are updated in fields; token_type, expires_in and
                            // expires_time go to preferences only.
                            String token_type = login.getToken_type();
                            edt.putString("access_token", access_token);
                            edt.putString("refresh_token", AccountModule.this.refresh_token);

                            edt.putString("access_token", access_token);
                            edt.putString("refresh_token", AccountModule.this.refresh_token);

                            edt.putString("token_type", token_type);
                            edt.putInt("expires_in", expires_in_new);
                            edt.putString("expires_time", expires_time);

                            // One apply writes all pending puts, and ImLogin's reads afterwards
                            // see them in memory.
                            edt.apply();
                            String authorization = "Bearer " + access_token;
                            ImLogin(authorization,promise);
                        }else if(myJson != null && myJson.has("error_description")) {
                            //refresh_token过期或错误
                            if (myJson.has("error_description")){
                                LoginResponseError loginResponseError = new Gson().fromJson(response.body(),LoginResponseError.class);
                                String error = loginResponseError.getError();
                                String error_description = loginResponseError.getError_description();
                                WritableMap res = Arguments.createMap();
                                res.putInt("Code",-1);
                                res.putString("Domain",error);
                                res.putString("UserInfo",error_description);
                                Exception exception = new Exception(String.valueOf(res));
                                promise.reject(String.valueOf(-1),error_description, exception);
                            }
                        } else {
                            //引发其他错误，返回提示信息：
                            WritableMap res = Arguments.createMap();
                            // Every other body, including an empty one, rejects with the same
                            // fixed invalid_grant text that Login uses.
                            res.putInt("Code",-1);
                            res.putString("Domain","invalid_grant");
                            res.putString("UserInfo","The user name or password is incorrect");
                            Exception exception = new Exception(String.valueOf(res));
                            promise.reject(String.valueOf(-1),"The user name or password is incorrect", exception);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        //发消息通知切换im注销登录
                        EventBus.getDefault().post("imLogout");
                        promise.reject(response.getException());
                    }
                });
    }

    /**
     * Starts two requests without waiting for either: the logout GET, which alone settles the
     * promise, and the push unbinding POST, whose outcome is not passed back.
     */
    public void LoginOut(String authorization, final Promise promise) {
        // Push token from the "Push" preferences, "" when none is saved.
        String pushToken = SharedPreferencesUtil.getString(reactContext,"Push","token","");
        OkGo.<String>get(address + "/OAuthServices/account/logout")
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .headers("Authorization", authorization)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //发消息通知切换im注销登录
                        EventBus.getDefault().post("imLogout");
                        // clear drops every key in "login", IM data included, and commit writes it
                        // synchronously, so the file is empty before the promise resolves.
                        edt.clear();
                        edt.commit();
                        promise.resolve(true);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The tokens stay, so signing out can be tried again.
                        promise.reject(response.getException());
                    }
                });
        //注销退出调用方法，解除推送
        String body = "{\n" +
                "          \"Appid\": \"" + client_id + "\",\n" +
                "          \"UserId\": \"" + "" + "\",\n" +
                "          \"DeviceId\": \"" + DeviceUtil.getDeviceID(reactContext) + "\",\n" +
                "          \"PushToken\": \"" + pushToken + "\"\n" +
                "      }";
        // UserId is sent as ""; upJson posts the hand-built body as JSON, and the callback leaves
        // the response unused.
        OkGo.<String>post(address + "/NewPushService/push/BingdingPushInfo")
                .upJson(body)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
    }

    /**
     * Returns as soon as the request is queued; preferences are left as they are, and "imLogout"
     * is only posted when the request succeeds.
     */
    public void LoginOutSync(String authorization) {
        OkGo.<String>get(address + "/OAuthServices/account/logout")
                .headers("Content-Type", "application/x-www-form-urlencoded")
                .headers("Authorization", authorization)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //发消息通知切换im注销登录
                        EventBus.getDefault().post("imLogout");
                    }
                });
    }

    /**
     * Blocking refresh: execute() runs on the calling thread, which therefore cannot be Android's
     * main thread, and the ImLoginSync call inside blocks as well.
     */
    public String RefreshTokenSync() {
        // Opens the same "login" file with its own editor, so these writes do not share pending
        // puts with the edt field.
        SharedPreferences sp = reactContext.getSharedPreferences("login",Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        String refresh_token = sp.getString("refresh_token",null);
        String access_token_new = null;

        try {
            // body().string() reads the whole response, and any IOException on the way lands in
            // the first catch.
            String body = OkGo.<String>post(address + "/OAuthServices/token")
                    .headers("Content-Type", "application/json")
                    .params("grant_type", "refresh_token")
                    .params("refresh_token", refresh_token)
                    .params("client_id", client_id)
                    .execute()
                    .body()
                    .string();
            JsonObject myJson = new Gson().fromJson(body, JsonObject.class);

            // A body without access_token returns null at once and leaves stored tokens untouched.
            if (myJson.has("access_token")) {
                Login login = new Gson().fromJson(body, Login.class);
                access_token_new = login.getAccess_token();
                String refresh_token_new = login.getRefresh_token();
                int expires_in_new = login.getExpires_in();
                String expires_time = login.getExpires_time();
                String token_type = login.getToken_type();
                String open_id = login.getOpen_id();
                edt.putString("access_token", access_token_new);
                edt.putString("refresh_token", refresh_token_new);
                edt.putString("token_type", token_type);
                edt.putInt("expires_in", expires_in_new);
                edt.putString("expires_time", expires_time);
                // Unlike ImLogin, this path stores open_id from the token response rather than the
                // IM uuid.
                edt.putString("open_id", open_id);
                edt.apply();
                String authorization = "Bearer " + access_token_new;
                // Called after apply, so its reads of token_type, expires_in and open_id see the
                // values just written.
                ImLoginSync(address + "/OAuthServices/account/imKey", authorization);
            }else{
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
            //其他异常时返回已获取到的token
        }

        // The new token if one was obtained, even when a later step throws: e.g. a runtime
        // exception inside ImLoginSync after access_token_new is set still returns that token,
        // while an IOException from the token request itself leaves it null.
        return access_token_new;
    }

    /**
     * Blocking counterpart of ImLogin: the same imKey exchange and IM fields, but with no promise,
     * no open_id write, and IOException only logged.
     */
    public void ImLoginSync(String url,String authorization) {
        try {
            SharedPreferences sp = reactContext.getSharedPreferences("login",Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = sp.edit();
            String body = OkGo.<String>post(url)
                    .headers("Content-Type", "application/x-www-form-urlencoded")
                    .headers("Authorization", authorization)
                    .execute()
                    .body()
                    .string();
            JsonObject myJson = new Gson().fromJson(body, JsonObject.class);
            // Only a body with imConnectionId changes anything; any other body leaves preferences
            // as they were and posts nothing.
            if (myJson.has("imConnectionId")) {//成功
                IMLogin imLogin = new Gson().fromJson(body, IMLogin.class);
                String imConnectionId = imLogin.getImConnectionId();
                int userId = imLogin.getUserId();
                String uuid = imLogin.getUuid();
                String userName = imLogin.getUserName();
                String photo = imLogin.getPhoto();
                edt.putString("IM_Token", imConnectionId);
                edt.putInt("IM_UserId", userId);
                edt.putString("IM_UUID", uuid);
                edt.putString("IM_UserName", userName);
                edt.putString("IM_Photo", photo);
                edt.apply();
                String refresh_token = sp.getString("refresh_token",null);
                String token_type = sp.getString("token_type",null);
                int expires_in = sp.getInt("expires_in",0);
                String expires_time = sp.getString("expires_time",null);
                String open_id = sp.getString("open_id",null);

                WritableMap res = Arguments.createMap();
                res.putString("access_token",authorization);
                res.putString("refresh_token",refresh_token);
                res.putString("token_type",token_type);
                res.putString("expires_in",expires_in+"");
                res.putString("expires_time",expires_time);
                res.putString("open_id",open_id);
                res.putInt("userId",userId);
                //发消息通知切换im登录
                EventBus.getDefault().post("imLogin");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
