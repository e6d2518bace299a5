/*
 * Adds a bearer token from the "login" preferences to each OkHttp request and retries once after a
 * 401. The static lock lets only one thread refresh at a time; a thread whose token changed while
 * it waited skips the refresh and retries with the stored token. When the refresh fails, a logout
 * event is posted and the 401 response is returned.
 */
package com.selrero.yuanxinkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.selrero.yuanxinkit.AccountModule;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class TokenInterceptor implements Interceptor {

    private static final String TAG = "TokenInterceptor";
    /**
     * Static, so it serialises refreshes across all interceptor instances.
     */
    private static Object lock = new Object();
    private ReactApplicationContext context;

    private AccountModule accountModule;

    public TokenInterceptor(ReactApplicationContext context, AccountModule accountModule) {
        this.context = context;
        this.accountModule = accountModule;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 原先请求
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        // A null token adds no header, and the request goes out without one.
        String accessToken = getAccessToken();
        setAuthHeader(requestBuilder, accessToken);

        Response proceed = chain.proceed(requestBuilder.build());
        if (isTokenExpired(proceed)) {
            synchronized(lock){
                // Read again inside the lock, because another thread may have stored a new token
                // while this one waited.
                String latestToken = getAccessToken();
                // 是否第一个线程
                if (latestToken != null && latestToken.equals(accessToken)) {
                    // 重新刷新 token
                    if(accountModule.RefreshTokenSync() == null) {
                        //refresh token failed call logout
                        // 登出
                        EventBus.getDefault().post("imLogout");
                        return proceed;

                    }

                }

                String newAccessToken;
                // If no token is stored after the refresh step, the original 401 response is
                // returned.
                if ((newAccessToken = getAccessToken()) != null ) {
                    setAuthHeader(requestBuilder, newAccessToken);
                    // The retry reuses the builder, so only the Authorization header changes. The
                    // first response is closed before proceeding again.
                    proceed.close();
                    // The response of the retry is returned as it is, even when it is another 401.
                    return chain.proceed(requestBuilder.build());

                }
                else
                    return proceed;
            }
        } else {
            return proceed;
        }
    }

    private boolean isTokenExpired(Response response) {
        // Only status 401 counts as an expired token; 403 and others pass through.
        return response.code() == 401;
    }

    private void setAuthHeader(Request.Builder builder, String token) {
        if (token != null)
            builder.header("Authorization", String.format("Bearer %s", token));
    }

    private String getAccessToken() {
        SharedPreferences pref = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // 上次获得 AccessToken
        return pref.getString("access_token", null);
    }
}
