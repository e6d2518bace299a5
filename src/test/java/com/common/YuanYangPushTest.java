/*
 * Robolectric tests of YuanYangPush and MessageManager. Each test builds a fresh Bridge, which
 * records JS events and routes HTTP to a local recording server, then calls init. The tests check
 * what was posted, what landed in SharedPreferences, what events were emitted and which
 * notifications were shown.
 */
package com.common;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.selrero.Bridge;
import com.sinooceanland.commonutils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YuanYangPushTest {
    /**
     * app_params is a JSON string inside the JSON payload, so its quotes are escaped twice; its
     * badge 3 and un "m-1" come back as the stored badge count and as "MessageId=m-1".
     */
    private static final String PUSH = "{\"push_type\":1,\"title\":\"Hello\",\"content\":\"Meeting at 3\","
            + "\"app_params\":\"{\\\"pa\\\":\\\"room=7\\\",\\\"ac\\\":\\\"open\\\",\\\"badge\\\":3,\\\"un\\\":\\\"m-1\\\"}\"}";
    private Bridge bridge;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Built first so the previous test's bridge is torn down and this test's event list starts
        // empty.
        bridge = new Bridge();
        app = RuntimeEnvironment.getApplication();
        YuanYangPush.init(app);
    }

    /**
     * Waits until the path has a recorded body, then returns the last one; from 0 means every
     * request the server recorded counts, not only this test's.
     */
    private String lastSent(String path) throws InterruptedException {
        Bridge.idleUntil(() -> Bridge.sent(path, 0) != null);
        return Bridge.sent(path, 0);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void initPostsDeviceInfoOncePerChange() throws Exception {
        assertTrue(lastSent("/NewPushService/deviceInfo/coll").contains("\"PackName\":\"com.selrero\""));
        // The "codemessageinfo" key is taken as the sign that init finished; a second init with
        // nothing changed must then add no request within a second.
        Bridge.idleUntil(() -> app.getSharedPreferences("Message", Context.MODE_PRIVATE).contains("codemessageinfo"));
        int before = Bridge.received().size();
        YuanYangPush.init(app);
        Bridge.idle(1000);
        assertEquals(before, Bridge.received().size());
    }

    @Test
    public void savePushTokenBindsItThenStoresIt() throws Exception {
        YuanYangPush.SavePushToken(app, "vendor-token-42");
        // Waiting on the stored token first means the binding request, which carries the token, is
        // expected to have been sent by then.
        Bridge.idleUntil(() -> "vendor-token-42".equals(SharedPreferencesUtil.getString(app, "Push", "token", null)));
        assertEquals("vendor-token-42", SharedPreferencesUtil.getString(app, "Push", "token", null));
        assertTrue(Bridge.sent("/NewPushService/push/BingdingPushInfo", 0).contains("vendor-token-42"));
    }

    @Test
    public void pushWithAppParamsEmitsBadgesReportsAndNotifiesAndItsTapIsHandled() throws Exception {
        YuanYangPush.notificationAndBadger(app, PUSH, true);
        // The first event is the received-notification name followed by the payload, with the
        // nested badge surfaced.
        Bridge.idleUntil(() -> !bridge.events.isEmpty());
        assertTrue(bridge.events.get(0).startsWith("GetRemoteNotificationReceived "));
        assertTrue(bridge.events.get(0).contains("\"badge\":3"));
        assertEquals(3, app.getSharedPreferences("AppBadge", Context.MODE_PRIVATE).getInt("badge", 0));
        assertEquals("MessageId=m-1", lastSent("/NewPushService/messageStatistics/successSend"));
        assertEquals(1, notifications().size());

        // Firing the notification's content intent acts as the user's tap and must emit a second
        // event.
        notifications().get(0).contentIntent.send();
        Bridge.idleUntil(() -> bridge.events.size() > 1);
        assertTrue(bridge.events.get(1).startsWith("GetDidReceiveNotificationResponse "));
    }

    @Test
    public void pushWithoutAppParamsOnlyNotifiesAndOneThatIsNoJsonIsDropped() throws Exception {
        // The non-JSON push is dropped without a notification, and the one without app_params
        // notifies but emits nothing, so exactly one notification and no events remain.
        YuanYangPush.notificationAndBadger(app, "plain text", true);
        YuanYangPush.notificationAndBadger(app, "{\"push_type\":1,\"title\":\"Plain\",\"content\":\"text\"}", true);
        Bridge.idle(1000);
        assertTrue(bridge.events.isEmpty());
        assertEquals(1, notifications().size());
    }

    @Test
    public void operatingMessageEmitsStartsTheLauncherAndReportsReading() throws Exception {
        MessageManager.operatingMessage(app, PUSH);
        Bridge.idleUntil(() -> !bridge.events.isEmpty());
        // The event name is matched exactly as spelled.
        assertTrue(bridge.events.get(0).contains("\"name\":\"didReceiveNotificationRespons\""));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started activity is the plain Activity class Bridge also uses as its host.
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("MessageId=m-1", lastSent("/NewPushService/messageStatistics/reading"));
    }
}
