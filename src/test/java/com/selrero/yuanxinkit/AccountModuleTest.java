/*
 * Exercises the AccountManager bridge module's sign-in, token refresh and sign-out against the
 * local test server. Each test checks what the module stores in the login SharedPreferences and
 * which string events it posts on the default EventBus. The test registers itself as a subscriber
 * in setUp and unregisters in tearDown, so posted holds only this test's events. The last two
 * tests call through React Native's shared OkHttp client: an expired token must be refreshed once
 * and the request retried, and a failed refresh must post imLogout.
 */
package com.selrero.yuanxinkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.selrero.Bridge;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountModuleTest {
    private Bridge bridge;
    private AccountModule account;
    private SharedPreferences login;
    /**
     * Strings posted on the EventBus while this test runs, collected by onEvent.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        posted.add(event);
    }

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
        account = bridge.module("AccountManager");
        login = bridge.context.getSharedPreferences("login", Context.MODE_PRIVATE);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Calls UserLogin with the three fields and waits until the promise settles, returning the
     * result whether it resolved or rejected.
     */
    private Bridge.Result userLogin(String username, String password, String sessionid) throws InterruptedException {
        WritableMap params = Arguments.createMap();
        params.putString("username", username);
        params.putString("password", password);
        params.putString("sessionid", sessionid);
        Bridge.Result result = new Bridge.Result();
        account.UserLogin(params, result);
        return result.await();
    }

    @Test
    public void userLoginStoresTokenThenImFieldsAndResolves() throws Exception {
        // The resolved map repeats the stored access token and the user id, 1001 for alice.
        ReadableMap token = (ReadableMap) userLogin("alice", "alice-pass", "s1").value;
        assertEquals(login.getString("access_token", null), token.getString("access_token"));
        assertEquals(1001, token.getInt("userId"));
        assertEquals(1001, login.getInt("IM_UserId", 0));
        assertEquals("Alice", login.getString("IM_UserName", null));
        assertTrue(posted.contains("imLogin"));
    }

    @Test
    public void userLoginWithoutSessionIdSignsInByOpenId() throws Exception {
        WritableMap params = Arguments.createMap();
        // With an empty sessionid the sign-in goes by openId and userSource, and wx-bob resolves
        // to Bob's id 1002.
        params.putString("sessionid", "");
        params.putString("openId", "wx-bob");
        params.putDouble("userSource", 2);
        Bridge.Result result = new Bridge.Result();
        account.UserLogin(params, result);
        assertEquals(1002, ((ReadableMap) result.await().value).getInt("userId"));
    }

    @Test
    public void wrongPasswordRejectsWithServerDescriptionAndStoresNothing() throws Exception {
        Bridge.Result result = userLogin("alice", "wrong", "s1");
        assertEquals("-1", result.code);
        assertEquals("The user name or password is incorrect", result.message);
        // A failed sign-in leaves no token stored.
        assertNull(login.getString("access_token", null));
    }

    @Test
    public void offlineRejectsMinusOne() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) bridge.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-1", userLogin("alice", "alice-pass", "s1").code);
    }

    @Test
    public void aServiceThatIsNotFoundRejectsSignInAndSignOut() throws Exception {
        userLogin("alice", "alice-pass", "s1");
        // Pointing the private address field at a missing path makes both calls fail; the failed
        // sign-out leaves the earlier token in place.
        ReflectionHelpers.setField(account, "address", "http://127.0.0.1:18088/moved");
        assertNotNull(userLogin("alice", "alice-pass", "s1").message);
        Bridge.Result out = new Bridge.Result();
        account.loginOut(out);
        assertNotNull(out.await().message);
        assertNotNull(login.getString("access_token", null)); // still signed in here
    }

    @Test
    public void refreshTokenStoresAndResolvesANewToken() throws Exception {
        userLogin("alice", "alice-pass", "s1");
        String before = login.getString("access_token", null);
        Bridge.Result result = new Bridge.Result();
        account.RefreshToken(result);
        String after = ((ReadableMap) result.await().value).getString("access_token");
        assertNotEquals(before, after);
        assertEquals(after, login.getString("access_token", null));
    }

    @Test
    public void loginOutClearsPrefsPostsImLogoutAndUnbindsPush() throws Exception {
        userLogin("alice", "alice-pass", "s1");
        // Requests the server has seen so far, so only the ones sent after this point are
        // searched.
        int before = Bridge.received().size();
        Bridge.Result result = new Bridge.Result();
        account.loginOut(result);
        assertEquals(true, result.await().value);
        assertTrue(login.getAll().isEmpty());
        assertTrue(posted.contains("imLogout"));
        // The push unbinding may reach the server after the promise resolves, so the test idles
        // until it does.
        Bridge.idleUntil(() -> Bridge.sent("/NewPushService/push/BingdingPushInfo", before) != null);
        assertTrue(Bridge.sent("/NewPushService/push/BingdingPushInfo", before).contains("\"UserId\": \"\"")); // the device is bound to no one
    }

    /**
     * Calls imKey through the shared OkHttp client and not the module, so any token handling seen
     * here comes from that client.
     */
    private Response imKeyThroughSharedClient() throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:18088/OAuthServices/account/imKey")
                .post(RequestBody.create(null, new byte[0])).build();
        return OkHttpClientProvider.getOkHttpClient().newCall(request).execute();
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheRequestRetried() throws Exception {
        userLogin("alice", "alice-pass", "s1");
        // commit writes synchronously, so the client reads the expired token on the next call.
        login.edit().putString("access_token", "expired").commit();
        int before = Bridge.received().size();
        try (Response response = imKeyThroughSharedClient()) {
            assertEquals(200, response.code());
        }
        assertNotEquals("expired", login.getString("access_token", null));
        int refreshes = 0;
        List<String[]> received = Bridge.received();
        // Counts refresh_token grants sent after the baseline; exactly one shows the refresh was
        // not repeated for the retried request.
        for (String[] request : received.subList(before, received.size())) {
            refreshes += request[1].contains("grant_type=refresh_token") ? 1 : 0;
        }
        assertEquals(1, refreshes);
    }

    @Test
    public void failedRefreshPostsImLogout() throws Exception {
        userLogin("alice", "alice-pass", "s1");
        // An unknown refresh token makes the refresh fail; the caller gets the 401 and imLogout is
        // posted.
        login.edit().putString("access_token", "expired").putString("refresh_token", "unknown").commit();
        try (Response response = imKeyThroughSharedClient()) {
            assertEquals(401, response.code());
        }
        assertTrue(posted.contains("imLogout"));
    }
}
