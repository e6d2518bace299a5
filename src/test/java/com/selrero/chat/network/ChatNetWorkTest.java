package com.selrero.chat.network;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.selrero.Bridge;
import com.selrero.chat.db.RelationInfoDB;
import com.selrero.chat.db.UserHisMessageDB;
import com.selrero.chat.db.UserMessageManager;
import com.selrero.chat.network.bean.request.CreateGroupBean;
import com.selrero.chat.utils.ChatUtil;
import com.selrero.yuanxinkit.AccountModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatNetWorkTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(RelationInfoDB.class, "instance", null);
        ReflectionHelpers.setStaticField(UserHisMessageDB.class, "instance", null);
        Bridge bridge = new Bridge();
        context = bridge.context;
        WritableMap credentials = Arguments.createMap();
        credentials.putString("username", "alice");
        credentials.putString("password", "alice-pass");
        credentials.putString("sessionid", "s1");
        Bridge.Result signedIn = new Bridge.Result();
        ((AccountModule) bridge.module("AccountManager")).UserLogin(credentials, signedIn);
        signedIn.await();
        ChatUtil.setCommandInfo(context);   // as ChatManager does at start, then at sign-in
        ChatUtil.init(context);
    }

    @Test
    public void aCreatedGroupIsUnwrappedAndStoredAndARefusalReachesOnError() throws Exception {
        Bridge.Result created = new Bridge.Result();
        ChatNetWork.createGroup(context, new CreateGroupBean("Team", false, new int[]{1002}, "", ""), created);
        ReadableMap group = (ReadableMap) created.await().value;
        assertEquals(7, group.getInt("appID"));
        assertEquals("Team", new UserMessageManager(context).getRelationInfo(group.getInt("groupID"), 1, ChatUtil.getCurrentUserID()).getRelationName());

        Bridge.Result refused = new Bridge.Result();
        ChatNetWork.disbandGroup(context, 4242, refused);
        assertEquals(false, refused.await().value);
    }
}
