package com.selrero.chat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrero.Bridge;
import com.selrero.chat.db.RelationInfoDB;
import com.selrero.chat.db.UserHisMessageDB;
import com.selrero.yuanxinkit.AccountModule;
import com.torvinor.bauhinia.db.GroupMessageHandler;
import com.torvinor.bauhinia.db.PeerMessageHandler;
import com.torvinor.im.IMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatModuleTest {
    private Bridge bridge;
    private ChatModule chat;
    private Peer bob;

    /** Bob, on his own device: a plain IM connection to the server, signed in as the app would. */
    static class Peer {
        final Gson gson = new Gson();
        final PrintWriter out;
        final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        final Socket socket;

        Peer(String username, String password) throws Exception {
            OkHttpClient http = new OkHttpClient();
            String base = "http://127.0.0.1:18088/OAuthServices/";
            JsonObject token = gson.fromJson(http.newCall(new Request.Builder().url(base + "token").post(new FormBody.Builder()
                    .add("grant_type", "password").add("username", username).add("password", password).build()).build()).execute().body().string(), JsonObject.class);
            JsonObject im = gson.fromJson(http.newCall(new Request.Builder().url(base + "account/imKey").header("Authorization", "Bearer " + token.get("access_token").getAsString())
                    .post(RequestBody.create(null, new byte[0])).build()).execute().body().string(), JsonObject.class);
            socket = new Socket("127.0.0.1", 18091);
            out = new PrintWriter(socket.getOutputStream(), true);
            send("{\"cmd\":\"auth\",\"token\":\"" + im.get("imConnectionId").getAsString() + "\"}");
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            assertTrue(in.readLine().contains("\"ok\":true"));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        received.add(gson.fromJson(line, JsonObject.class));
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        void send(String packet) {
            out.println(packet);
        }

        JsonObject next(String cmd) throws InterruptedException {
            for (JsonObject packet; (packet = received.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (packet.get("cmd").getAsString().equals(cmd)) {
                    return packet;
                }
            }
            throw new AssertionError("no " + cmd);
        }
    }

    @Before
    public void setUp() throws Exception {
        // the singletons belong to one app's run; each test has its own app
        for (Class<?> shared : new Class<?>[]{RelationInfoDB.class, UserHisMessageDB.class, PeerMessageHandler.class, GroupMessageHandler.class}) {
            ReflectionHelpers.setStaticField(shared, "instance", null);
        }
        IMService.getInstance().stop();
        bridge = new Bridge();
        chat = bridge.module("ChatServices");
        WritableMap alice = Arguments.createMap();
        alice.putString("username", "alice");
        alice.putString("password", "alice-pass");
        alice.putString("sessionid", "s1");
        settle(promise -> ((AccountModule) bridge.module("AccountManager")).UserLogin(alice, promise));
        Bridge.idleUntil(() -> IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED);
        bob = new Peer("bob", "bob-pass");
    }

    @After
    public void tearDown() throws Exception {
        bob.socket.close();
    }

    /** Makes the call with a promise and waits until it settles. */
    private static Bridge.Result settle(java.util.function.Consumer<Bridge.Result> call) throws InterruptedException {
        Bridge.Result result = new Bridge.Result();
        call.accept(result);
        return result.await();
    }

    private boolean event(String name, String contains) {
        for (String event : bridge.events) {
            if (event.startsWith(name + " ") && event.contains(contains)) {
                return true;
            }
        }
        return false;
    }

    private void sendText(int receiveID, int chatType, String id, String text) throws InterruptedException {
        WritableMap user = Arguments.createMap();
        user.putDouble("receiveID", receiveID);
        user.putDouble("chatType", chatType);
        WritableMap data = Arguments.createMap();
        data.putString("messageID", id);
        data.putString("text", text);
        WritableMap message = Arguments.createMap();
        message.putDouble("messageType", 1);
        message.putMap("userInfo", user);
        message.putMap("data", data);
        settle(promise -> chat.sendMessage(message, promise));
    }

    @Test
    public void aTextGoesToThePeerIsAckedAndTheirReplyOpensAConversation() throws Exception {
        sendText(1002, 0, "m-1", "hello Bob");
        JsonObject delivered = bob.next("peer");
        assertTrue(delivered.get("content").getAsString().contains("hello Bob"));
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"sendStatus\":2"));
        assertTrue(event("chatMessageStateChange", "\"sendStatus\":2"));

        bob.send("{\"cmd\":\"peer\",\"seq\":1,\"sender\":1002,\"receiver\":1001,\"content\":\"{\\\"uuid\\\":\\\"b-1\\\",\\\"text\\\":\\\"hi Alice\\\"}\"}");
        Bridge.idleUntil(() -> event("badgeCountChange", "\"count\":1"));
        assertTrue(event("chatMessage", "hi Alice"));
        assertTrue(event("badgeCountChange", "\"count\":1"));
    }

    @Test
    public void aSendWhileOfflineIsMarkedFailed() throws Exception {
        IMService.getInstance().stop();
        sendText(1002, 0, "m-2", "are you there");
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"sendStatus\":8"));
        assertTrue(event("chatMessageStateChange", "\"sendStatus\":8"));
    }

    @Test
    public void theConversationListsSearchAndMarkRead() throws Exception {
        bob.send("{\"cmd\":\"peer\",\"seq\":1,\"sender\":1002,\"receiver\":1001,\"content\":\"{\\\"uuid\\\":\\\"b-2\\\",\\\"text\\\":\\\"lunch at noon\\\"}\"}");
        Bridge.idleUntil(() -> event("chatMessage", "lunch"));

        WritableMap list = Arguments.createMap();
        list.putDouble("receiveID", 1002);
        list.putDouble("chatType", 0);
        Bridge.Result messages = new Bridge.Result();
        chat.getMessageList(list, messages);
        assertEquals("lunch at noon", ((ReadableArray) messages.await().value).getMap(0).getString("showText"));

        WritableMap search = Arguments.createMap();
        search.putDouble("relationID", 1002);
        search.putDouble("relationType", 0);
        search.putString("keyword", "noon");
        Bridge.Result found = new Bridge.Result();
        chat.searchMessage(search, found);
        assertEquals(1, ((ReadableArray) found.await().value).size());

        WritableMap conversation = Arguments.createMap();
        conversation.putDouble("relationID", 1002);
        conversation.putDouble("relationType", 0);
        WritableMap markRead = Arguments.createMap();
        markRead.putDouble("type", 3);
        markRead.putMap("data", conversation);
        settle(promise -> chat.messageCommon(markRead, promise));
        Bridge.Result badge = new Bridge.Result();
        chat.getCurrentLocalBadge(badge);
        assertEquals(0, ((Number) badge.await().value).intValue());
    }

    @Test
    public void groupsAreCreatedAndLoadedAndARefusedChangeRejects() throws Exception {
        WritableMap member = Arguments.createMap();
        member.putDouble("userID", 1002);
        WritableArray members = Arguments.createArray();
        members.pushMap(member);
        WritableMap group = Arguments.createMap();
        group.putString("groupName", "Lunch");
        group.putBoolean("isSuper", false);
        group.putArray("members", members);
        Bridge.Result created = new Bridge.Result();
        chat.createGroup(group, created);
        ReadableMap ids = (ReadableMap) created.await().value;
        assertEquals("notification", bob.next("notification").get("cmd").getAsString());
        Bridge.idleUntil(() -> event("newConversation", "\"relationID\":" + ids.getInt("groupID")));
        assertTrue(event("newConversation", "\"relationID\":" + ids.getInt("groupID")));

        WritableMap load = Arguments.createMap();
        load.putDouble("groupID", ids.getInt("groupID"));
        load.putDouble("appID", ids.getInt("appID"));
        Bridge.Result loaded = new Bridge.Result();
        chat.singleLoadGroupInfo(load, loaded);
        assertEquals("Lunch", ((ReadableMap) loaded.await().value).getString("groupName"));

        WritableMap stranger = Arguments.createMap();
        stranger.putDouble("userID", 4242);
        WritableArray strangers = Arguments.createArray();
        strangers.pushMap(stranger);
        WritableMap remove = Arguments.createMap();
        remove.putDouble("groupID", ids.getInt("groupID"));
        remove.putArray("members", strangers);
        Bridge.Result refused = new Bridge.Result();
        chat.removeGroupMembers(remove, refused);
        assertTrue(refused.await().message.contains("not a member"));
    }

    @Test
    public void aRoomMessageReachesJavaScript() throws Exception {
        chat.addIMMessageListener("roomMessage");
        Bridge.idleUntil(() -> IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED);
        settle(promise -> chat.enterRoom(9, promise));
        bob.send("{\"cmd\":\"enter_room\",\"room\":9}");
        Thread.sleep(200);
        bob.send("{\"cmd\":\"room\",\"receiver\":9,\"content\":\"{\\\"text\\\":\\\"welcome\\\",\\\"uuid\\\":\\\"r-1\\\"}\"}");
        Bridge.idleUntil(() -> event("roomMessage", "welcome"));
        assertTrue(event("roomMessage", "welcome"));
    }
}
