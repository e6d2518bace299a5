/*
 * Exercises the chat module end to end under Robolectric against local account, IM and upload
 * servers. Before each test a fresh host signs in the alice account and waits for its IM
 * connection, and a plain socket client signs in as bob to send and receive raw IM packets. Tests
 * call the module's bridge methods with Bridge.Result promises, then wait for outcomes either in
 * bob's packet queue or in the bridge's recorded events, idling the main looper meanwhile. Some
 * tests change static settings or fields by reflection to switch the upload path, shorten limits
 * or point at a dead service.
 */
package com.selrero.chat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrero.Bridge;
import com.selrero.Microphone;
import com.selrero.chat.db.RelationInfoDB;
import com.selrero.chat.db.UserHisMessageDB;
import com.selrero.chat.db.UserMessageManager;
import com.selrero.yuanxinkit.AccountModule;
import com.torvinor.bauhinia.tools.FileCache;
import com.torvinor.bauhinia.db.GroupMessageHandler;
import com.torvinor.bauhinia.db.PeerMessageHandler;
import com.torvinor.im.IMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatModuleTest {
    /**
     * The host for the module; its events list records what the module emitted, and event() scans
     * it.
     */
    private Bridge bridge;
    private ChatModule chat;
    /**
     * The second account's raw connection, opened after the host so both sides are online when a
     * test starts.
     */
    private Peer bob;

    /** Bob, on his own device: a plain IM connection to the server, signed in as the app would. */
    static class Peer {
        final Gson gson = new Gson();
        final PrintWriter out;
        /**
         * Filled by the daemon reader thread with one parsed JSON object per line from the server;
         * next() drains it.
         */
        final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        final Socket socket;

        /**
         * Signs in with an OAuth password grant, trades the access token for an IM connection id,
         * then authenticates the socket with that id. The first reply is read and checked before
         * the reader thread starts, so the auth answer never lands in the queue.
         */
        Peer(String username, String password) throws Exception {
            OkHttpClient http = new OkHttpClient();
            String base = "http://127.0.0.1:18088/OAuthServices/";
            JsonObject token = gson.fromJson(http.newCall(new Request.Builder().url(base + "token").post(new FormBody.Builder()
                    .add("grant_type", "password").add("username", username).add("password", password).build()).build()).execute().body().string(), JsonObject.class);
            JsonObject im = gson.fromJson(http.newCall(new Request.Builder().url(base + "account/imKey").header("Authorization", "Bearer " + token.get("access_token").getAsString())
                    .post(RequestBody.create(null, new byte[0])).build()).execute().body().string(), JsonObject.class);
            socket = new Socket("127.0.0.1", 18091);
            // Autoflushing println sends each packet as one newline-terminated line, the same
            // framing the reader expects.
            out = new PrintWriter(socket.getOutputStream(), true);
            send("{\"cmd\":\"auth\",\"token\":\"" + im.get("imConnectionId").getAsString() + "\"}");
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            assertTrue(in.readLine().contains("\"ok\":true"));
            // A daemon thread, so a blocked readLine never keeps the JVM alive; when tearDown
            // closes the socket, readLine throws and the loop ends silently.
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

        /** A 2 s voice message to Alice, its file at the url. */
        void sendVoice(String uuid, String url) {
            // The content is itself a JSON string, hence the doubled escaping. Sender 1002 and
            // receiver 1001 are the ids the tests address the two accounts by.
            send("{\"cmd\":\"peer\",\"seq\":1,\"sender\":1002,\"receiver\":1001,\"content\":\"{\\\"uuid\\\":\\\"" + uuid
                    + "\\\",\\\"audio\\\":{\\\"url\\\":\\\"" + url + "\\\",\\\"duration\\\":2}}\"}");
        }

        /** Waits for Bob's next packet of the kind, letting Alice's main looper run meanwhile. */
        JsonObject next(String cmd) throws InterruptedException {
            // A 20 s deadline. Each round polls the queue for 20 ms and then idles the host for 20
            // ms, so packets the host only sends once its looper runs still arrive. Packets of
            // other kinds are dropped, not requeued.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                JsonObject packet = received.poll(20, TimeUnit.MILLISECONDS);
                if (packet != null && packet.get("cmd").getAsString().equals(cmd)) {
                    return packet;
                }
                Bridge.idle(20);
            }
            throw new AssertionError("no " + cmd);
        }
    }

    /** A new host with Alice signed in and her IM connection up. */
    static Bridge aliceSignedIn() throws Exception {
        // the singletons belong to one app's run; each test has its own app
        for (Class<?> shared : new Class<?>[]{RelationInfoDB.class, UserHisMessageDB.class, PeerMessageHandler.class, GroupMessageHandler.class}) {
            ReflectionHelpers.setStaticField(shared, "instance", null);
        }
        // Stopping the IM service first means the connected-state wait below sees a connection
        // made by this login, not one left over from an earlier test.
        IMService.getInstance().stop();
        Bridge bridge = new Bridge();
        WritableMap alice = Arguments.createMap();
        alice.putString("username", "alice");
        alice.putString("password", "alice-pass");
        alice.putString("sessionid", "s1");
        // The login promise is awaited but its value is ignored; readiness is judged by the IM
        // connection state instead.
        settle(promise -> ((AccountModule) bridge.module("AccountManager")).UserLogin(alice, promise));
        Bridge.idleUntil(() -> IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED);
        return bridge;
    }

    @Before
    public void setUp() throws Exception {
        bridge = aliceSignedIn();
        chat = bridge.module("ChatServices");
        bob = new Peer("bob", "bob-pass");
    }

    @After
    public void tearDown() throws Exception {
        bob.socket.close();
    }

    /** Makes the call with a promise and waits until it settles. */
    static Bridge.Result settle(java.util.function.Consumer<Bridge.Result> call) throws InterruptedException {
        Bridge.Result result = new Bridge.Result();
        call.accept(result);
        return result.await();
    }

    /**
     * Events are recorded as strings that start with the event name and a space. Matching is a
     * plain substring test, so a search for "count":1 would also match "count":10.
     */
    private boolean event(String name, String contains) {
        for (String event : bridge.events) {
            if (event.startsWith(name + " ") && event.contains(contains)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a messageType 1 send with the receiver and chat type in userInfo and a caller-chosen
     * messageID, which later state-change events carry.
     */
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
        // chatType 0 with receiver 1002 reaches the peer socket as a peer packet.
        sendText(1002, 0, "m-1", "hello Bob");
        JsonObject delivered = bob.next("peer");
        assertTrue(delivered.get("content").getAsString().contains("hello Bob"));
        // The send's promise has already settled here, but the status event can come later, so it
        // is awaited separately.
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"sendStatus\":2"));
        assertTrue(event("chatMessageStateChange", "\"sendStatus\":2"));

        // An incoming peer packet from 1002 to 1001 with uuid b-1; it must show up as a
        // chatMessage event and raise the badge count to 1.
        bob.send("{\"cmd\":\"peer\",\"seq\":1,\"sender\":1002,\"receiver\":1001,\"content\":\"{\\\"uuid\\\":\\\"b-1\\\",\\\"text\\\":\\\"hi Alice\\\"}\"}");
        Bridge.idleUntil(() -> event("badgeCountChange", "\"count\":1"));
        assertTrue(event("chatMessage", "hi Alice"));
        assertTrue(event("badgeCountChange", "\"count\":1"));
    }

    @Test
    public void aSendWhileOfflineIsMarkedFailed() throws Exception {
        // A group is created while still online, so there is a group to send to once the
        // connection is stopped.
        WritableMap group = Arguments.createMap();
        group.putString("groupName", "Ops");
        group.putBoolean("isSuper", false);
        group.putArray("members", Arguments.createArray());
        int groupID = ((ReadableMap) settle(promise -> chat.createGroup(group, promise)).value).getInt("groupID");
        Bridge.idleUntil(() -> event("newConversation", "\"relationID\":" + groupID));
        IMService.getInstance().stop();
        sendText(1002, 0, "m-2", "are you there");
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"sendStatus\":8"));
        assertTrue(event("chatMessageStateChange", "\"sendStatus\":8"));
        // For the group send only the messageID is checked, not the status value.
        sendText(groupID, 1, "g-2", "anyone there");
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"messageID\":\"g-2\""));
        assertTrue(event("chatMessageStateChange", "\"messageID\":\"g-2\""));
    }

    @Test
    public void theCurrentUsersProfileChangeSettles() throws Exception {
        WritableMap profile = Arguments.createMap();
        profile.putString("userName", "Alice L.");
        profile.putString("userPhoto", "alice.png");
        // The promise resolves with Boolean true, compared here as a boxed value.
        assertEquals(true, settle(promise -> chat.updateCurrentUserProFile(profile, promise)).value);
    }

    @Test
    public void theConversationListsSearchAndMarkRead() throws Exception {
        // The message with uuid b-2 seeds one incoming message, so the list, search and badge
        // queries below have data.
        bob.send("{\"cmd\":\"peer\",\"seq\":1,\"sender\":1002,\"receiver\":1001,\"content\":\"{\\\"uuid\\\":\\\"b-2\\\",\\\"text\\\":\\\"lunch at noon\\\"}\"}");
        Bridge.idleUntil(() -> event("chatMessage", "lunch"));

        WritableMap list = Arguments.createMap();
        list.putDouble("receiveID", 1002);
        list.putDouble("chatType", 0);
        Bridge.Result messages = new Bridge.Result();
        chat.getMessageList(list, messages);
        // getMessageList is followed by await rather than settle but waits the same way; the first
        // entry's showText is the incoming text.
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
        // messageCommon type 3, given a conversation's relationID and relationType, must leave the
        // badge count below at 0.
        markRead.putDouble("type", 3);
        markRead.putMap("data", conversation);
        settle(promise -> chat.messageCommon(markRead, promise));
        Bridge.Result badge = new Bridge.Result();
        chat.getCurrentLocalBadge(badge);
        // The badge may resolve with any Number type, so it is compared through intValue.
        assertEquals(0, ((Number) badge.await().value).intValue());

        bob.send("{\"cmd\":\"peer\",\"seq\":2,\"sender\":1002,\"receiver\":1001,\"content\":\"{\\\"uuid\\\":\\\"b-3\\\",\\\"text\\\":\\\"wrong chat\\\"}\"}");
        Bridge.idleUntil(() -> event("chatMessage", "wrong chat"));
        // This packet's content names b-3 under recall. After the idle, the stored b-3 message
        // must have bit 0x80 of its send status set.
        bob.send("{\"cmd\":\"peer\",\"seq\":3,\"sender\":1002,\"receiver\":1001,\"content\":\"{\\\"uuid\\\":\\\"b-4\\\",\\\"recall\\\":\\\"b-3\\\",\\\"senderInfo\\\":{\\\"id\\\":1002,\\\"name\\\":\\\"Bob\\\"}}\"}");
        // A fixed wait, because no event is checked for the recall itself.
        Bridge.idle(1500);
        UserMessageManager stored = new UserMessageManager(RuntimeEnvironment.getApplication());
        // 128 & 0x80 equals 128 only when that bit is set; other status bits are ignored.
        assertEquals(128, stored.getMessageByID(1001, 1002, 0, "b-3").getSendStatus() & 0x80); // recalled
        assertEquals(null, stored.getByUserRelation(1001, 1001, 0)); // and filed with Bob, not with Alice herself
    }

    /**
     * Builds a type 9 messageCommon request for a group conversation; the test expects the group
     * name as the first entry's userName.
     */
    private WritableMap groupData(int groupID) {
        WritableMap data = Arguments.createMap();
        data.putDouble("receiveID", groupID);
        data.putDouble("chatType", 1);
        WritableMap common = Arguments.createMap();
        common.putDouble("type", 9);
        common.putMap("data", data);
        return common;
    }

    /**
     * Used as an idleUntil condition, so it reads the answer without waiting.
     */
    private boolean listed(int groupID) {
        Bridge.Result list = new Bridge.Result();
        chat.getHisList(list); // answers at once, from memory
        // value is read without await, which relies on the call having already resolved.
        ReadableArray conversations = (ReadableArray) list.value;
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.getMap(i).getInt("relationID") == groupID) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void groupsKeepTheirAnnouncementAndMembersTellTheMasterOfARemovalAndGoWhenDisbanded() throws Exception {
        WritableMap member = Arguments.createMap();
        member.putDouble("userID", 1002);
        WritableArray members = Arguments.createArray();
        members.pushMap(member);
        WritableMap group = Arguments.createMap();
        group.putString("groupName", "Ops");
        group.putBoolean("isSuper", false);
        group.putArray("members", members);
        // One member is listed at creation, yet the reload below finds two members.
        group.putString("announcement", "standup 9:30");
        ReadableMap ids = (ReadableMap) settle(promise -> chat.createGroup(group, promise)).value;
        int groupID = ids.getInt("groupID");
        // As a member, the peer receives a notification packet when the group is created.
        assertEquals("notification", bob.next("notification").get("cmd").getAsString());
        Bridge.idleUntil(() -> event("newConversation", "\"relationID\":" + groupID));

        WritableMap change = Arguments.createMap();
        change.putDouble("groupID", groupID);
        change.putString("announcement", "standup 10:00");
        settle(promise -> chat.changeGroupInfo(change, promise));
        WritableMap load = Arguments.createMap();
        load.putDouble("groupID", groupID);
        load.putDouble("appID", ids.getInt("appID"));
        // The reload passes the appID that createGroup returned, along with the group id.
        ReadableMap loaded = (ReadableMap) settle(promise -> chat.singleLoadGroupInfo(load, promise)).value;
        assertEquals("standup 10:00", loaded.getString("announcement"));
        assertEquals(2, loaded.getArray("members").size());
        ReadableArray info = (ReadableArray) settle(promise -> chat.messageCommon(groupData(groupID), promise)).value;
        assertEquals("Ops", info.getMap(0).getString("userName"));

        WritableMap stranger = Arguments.createMap();
        stranger.putDouble("userID", 4242);
        WritableArray strangers = Arguments.createArray();
        strangers.pushMap(stranger);
        WritableMap remove = Arguments.createMap();
        remove.putDouble("groupID", groupID);
        remove.putArray("members", strangers);
        // Removing 4242, who is not in the group, rejects with a message containing "not a
        // member"; the real member is removed next.
        assertTrue(settle(promise -> chat.removeGroupMembers(remove, promise)).message.contains("not a member"));
        remove.putArray("members", members);
        settle(promise -> chat.removeGroupMembers(remove, promise));
        // The expected notice text comes from the app's string resources, so the check follows the
        // resource rather than a copy of its text.
        String removed = RuntimeEnvironment.getApplication().getString(R.string.group_notice_removed);
        Bridge.idleUntil(() -> event("chatMessage", removed));
        assertTrue(event("chatMessage", removed));

        WritableMap disband = Arguments.createMap();
        disband.putDouble("groupID", 4242);
        disband.putDouble("appID", ids.getInt("appID"));
        // Disbanding an unknown group resolves false rather than rejecting.
        assertEquals(false, settle(promise -> chat.disbandGroup(disband, promise)).value); // no such group
        disband.putDouble("groupID", groupID);
        settle(promise -> chat.disbandGroup(disband, promise));
        // The disbanded group leaves the getHisList answer once the looper has run, so listed is
        // polled until it turns false.
        Bridge.idleUntil(() -> !listed(groupID));
        assertFalse(listed(groupID));

        // settings is a static Bundle on ChatUtil, read by reflection. With
        // SELRERO_UPLOAD_DOWN_TYPE set to 0, a photo path that does not exist makes the change
        // reject with a message mentioning the file.
        android.os.Bundle settings = ReflectionHelpers.getStaticField(com.selrero.chat.utils.ChatUtil.class, "settings");
        settings.putString("SELRERO_UPLOAD_DOWN_TYPE", "0");
        WritableMap photo = Arguments.createMap();
        photo.putDouble("groupID", groupID);
        photo.putString("groupPhoto", "/no/such/face.png");
        assertTrue(settle(promise -> chat.changeGroupInfo(photo, promise)).message.contains("file"));
    }

    /**
     * Writes size zero bytes to a named file in the app cache dir. Reusing a name overwrites the
     * file, which the voice tests rely on when they record twice.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static WritableArray oneImage(String messageID) throws Exception {
        WritableMap image = Arguments.createMap();
        // A 2000-byte png under the cache, tagged with the caller's messageID.
        image.putString("filePath", file("photo.png", 2000).getPath());
        image.putString("messageID", messageID);
        WritableArray images = Arguments.createArray();
        images.pushMap(image);
        return images;
    }

    /**
     * data goes in as a map or, when it is null, as the array. Images use the array form; video
     * and voice use the map form.
     */
    private void send(int messageType, WritableMap data, WritableArray dataList) throws InterruptedException {
        WritableMap user = Arguments.createMap();
        user.putDouble("receiveID", 1002);
        user.putDouble("chatType", 0);
        WritableMap message = Arguments.createMap();
        message.putDouble("messageType", messageType);
        message.putMap("userInfo", user);
        if (data != null) message.putMap("data", data); else message.putArray("data", dataList);
        settle(promise -> chat.sendMessage(message, promise));
    }

    @Test
    public void anImageAndAVideoAreUploadedAndSentWithTheirRemotePaths() throws Exception {
        send(2, null, oneImage("img-1"));
        // After the upload, the content holds a url beginning with Chat/, the bucket the upload
        // service stores into.
        assertTrue(bob.next("peer").get("content").getAsString().contains("\"url\":\"Chat/"));
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"messageID\":\"img-1\""));

        WritableMap video = Arguments.createMap();
        video.putString("messageID", "vid-1");
        video.putString("filePath", file("clip.mp4", 5000).getPath());
        video.putString("thumbnail", file("thumb.png", 500).getPath());
        video.putDouble("duration", 3);
        send(5, video, null);
        String sent = bob.next("peer").get("content").getAsString();
        // Both the thumbnail and the video file must be replaced by uploaded Chat/ paths; the
        // content itself is the failure message.
        assertTrue(sent, sent.contains("\"thumbnail\":\"Chat/") && sent.contains("\"url\":\"Chat/"));
    }

    @Test
    public void anImageWhoseUploadFailsIsMarkedFailed() throws Exception {
        android.os.Bundle settings = ReflectionHelpers.getStaticField(com.selrero.chat.utils.ChatUtil.class, "settings");
        settings.putString("SELRERO_FILE_UPLOAD_URL", "http://127.0.0.1:9/upload"); // the upload service is down
        // The image send still settles. The failure shows only as a state change for img-2 with
        // sendStatus 8.
        send(2, null, oneImage("img-2"));
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"sendStatus\":8"));
        assertTrue(event("chatMessageStateChange", "\"messageID\":\"img-2\""));
        assertTrue(event("chatMessageStateChange", "\"sendStatus\":8"));
    }

    /**
     * Wraps messageCommon with a numeric type and a data map, then waits for the result.
     */
    private Bridge.Result common(int type, WritableMap data) throws InterruptedException {
        WritableMap map = Arguments.createMap();
        map.putDouble("type", type);
        map.putMap("data", data);
        return settle(promise -> chat.messageCommon(map, promise));
    }

    /** Starts recording, the user having let the app use the microphone, on a device with free storage. */
    private void startRecording(String messageID) throws InterruptedException {
        // Grants the microphone permission and registers free space for the data directory in
        // Robolectric; with both in place, type 5 must answer code 1.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
        WritableMap start = Arguments.createMap();
        start.putString("messageID", messageID);
        start.putDouble("chatType", 0);
        assertEquals(1, ((ReadableMap) common(5, start).value).getInt("code"));
    }

    /** Records a voice (the device plays any audio for 2 s) and sends it to Bob; answers what reached him. */
    private String recordAndSendVoice(String messageID) throws Exception {
        // Every media source reports 2000 ms, so the recorded file is read as 2 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        startRecording(messageID);
        file("bh_audio.amr", 3000); // what the device's microphone recorded
        // Type 10 ends the recording and answers its url and its duration in seconds, and the url
        // must already be in the FileCache.
        ReadableMap recorded = (ReadableMap) common(10, Arguments.createMap()).value;
        assertEquals(2, recorded.getInt("duration"));
        assertTrue(FileCache.getInstance().isCached(recorded.getString("url")));

        WritableMap voice = Arguments.createMap();
        voice.putString("messageID", messageID);
        voice.putDouble("duration", recorded.getInt("duration"));
        voice.putString("url", recorded.getString("url"));
        // Sends messageType 3 with that url and duration, and returns the peer's packet content
        // for callers to inspect.
        send(3, voice, null);
        return bob.next("peer").get("content").getAsString();
    }

    private WritableMap voiceFromBob(String messageID) {
        WritableMap play = Arguments.createMap();
        play.putString("messageID", messageID);
        play.putDouble("receiveID", 1002);
        play.putDouble("chatType", 0);
        return play;
    }

    @Test
    public void aRecordedVoiceIsSentAndPlaysFromTheCache() throws Exception {
        // At 600 ms the first recording is too short, so type 10 rejects with the module's
        // short-recording message.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        startRecording("v-0");
        file("bh_audio.amr", 1000); // under a second
        assertEquals("录音时间太短", common(10, Arguments.createMap()).message);
        assertTrue(recordAndSendVoice("v-1").contains("\"url\":\"Chat/"));
        Bridge.idleUntil(() -> event("chatMessageStateChange", "\"messageID\":\"v-1\""));

        WritableMap play = voiceFromBob("v-1");
        // Type 4 with the message id and its conversation answers code 1.
        assertEquals(1, ((ReadableMap) common(4, play).value).getInt("code"));
        common(6, Arguments.createMap()); // stopped: the clip never plays to its end
        Bridge.idle(2500);
        // After 2.5 s, longer than the 2 s clip, there is still no type 1 view event.
        assertTrue(!event("chatViewMessage", "\"type\":1"));
        common(4, play);
        Bridge.idleUntil(() -> event("chatViewMessage", "\"type\":1"));
        assertTrue(event("chatViewMessage", "\"type\":1")); // StopVoice when it has played
    }

    @Test
    public void withUploadTypeZeroMediaGoThroughObjectStorageAndAReceivedVoicePlays() throws Exception {
        android.os.Bundle settings = ReflectionHelpers.getStaticField(com.selrero.chat.utils.ChatUtil.class, "settings");
        settings.putString("SELRERO_UPLOAD_DOWN_TYPE", "0");
        send(2, null, oneImage("img-3"));
        // With type 0 the url starts with lowercase chat/, unlike the Chat/ prefix of the default
        // path.
        assertTrue(bob.next("peer").get("content").getAsString().contains("\"url\":\"chat/"));

        // The voice's uploaded url is taken from the sent content, and the peer then sends it back
        // as a new incoming voice, a-3.
        String url = new Gson().fromJson(recordAndSendVoice("v-3"), JsonObject.class).getAsJsonObject("audio").get("url").getAsString();
        bob.sendVoice("a-3", url);
        // The incoming voice is fetched into the cache without any play request.
        Bridge.idleUntil(() -> FileCache.getInstance().isCached(url)); // downloaded on arrival
        assertEquals(1, ((ReadableMap) common(4, voiceFromBob("a-3")).value).getInt("code"));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordingReportsTheVolumeAndTheLastSecondsAndEndsAtTheLimitUnlessCancelled() throws Exception {
        Microphone.level = 16384; // the microphone hears sound at half the loudest
        ReflectionHelpers.setField(chat, "maxAudioDuration", 3000); // 3 s in place of 60, so the countdown starts at once
        startRecording("v-2");
        // Type 11 is sent right after recording starts. No type 2 event within 3.5 s, which is
        // past the 3 s limit, shows the recording did not run to its end.
        common(11, Arguments.createMap());
        Bridge.idle(3500);
        assertTrue(!event("chatViewMessage", "\"type\":2")); // cancelled: no end of recording

        startRecording("v-2");
        Bridge.idleUntil(() -> event("chatViewMessage", "\"type\":2")); // RecordingVoiceOver at the limit
        // A level of 16384 out of the 32768 a 16-bit sample can reach gives the scale 0.5 in the
        // type 4 event.
        assertTrue(event("chatViewMessage", "{\"type\":4,\"data\":{\"scale\":0.5}}"));
        // Type 3 events count the remaining seconds down, from 3 to 1, under the 3000 ms limit.
        assertTrue(event("chatViewMessage", "{\"type\":3,\"data\":{\"second\":3}}"));
        assertTrue(event("chatViewMessage", "{\"type\":3,\"data\":{\"second\":1}}"));
        assertTrue(event("chatViewMessage", "\"type\":2"));
    }

    /**
     * Posts the bytes as a multipart form with bucketName Chat straight to the upload service and
     * returns the first path of the JSON string array it answers with.
     */
    private static String upload(String name, byte[] bytes) throws Exception {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("bucketName", "Chat")
                .addFormDataPart(name, name, okhttp3.RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
        String paths = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18088/MobileBusiness/FileUploadService/api/upload")
                .post(body).build()).execute().body().string();
        return new Gson().fromJson(paths, String[].class)[0];
    }

    @Test
    public void aReceivedVoiceIsDownloadedAndAVideoOnRequestAndTheCacheClears() throws Exception {
        String voice = upload("bob-voice.amr", new byte[1500]);
        bob.sendVoice("a-1", voice);
        Bridge.idleUntil(() -> FileCache.getInstance().isCached(voice));
        assertTrue(FileCache.getInstance().isCached(voice));

        String video = upload("bob-clip.mp4", new byte[4000]);
        WritableMap download = Arguments.createMap();
        download.putString("url", video);
        // downMessageVideo resolves with a local file path, and that file's length must match the
        // 4000 uploaded bytes.
        String local = (String) settle(promise -> chat.downMessageVideo(download, promise)).value;
        assertEquals(4000, new File(local).length());
        // After clearFileCache the downloaded video is no longer reported as cached.
        settle(promise -> chat.clearFileCache(promise));
        assertTrue(!FileCache.getInstance().isCached(video));
    }

    @Test
    public void aRoomMessageReachesJavaScript() throws Exception {
        // The event name is registered before room 9 is entered.
        chat.addIMMessageListener("roomMessage");
        Bridge.idleUntil(() -> IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED);
        settle(promise -> chat.enterRoom(9, promise));
        // The peer enters the same room, then after a short pause sends a room packet addressed to
        // room 9.
        bob.send("{\"cmd\":\"enter_room\",\"room\":9}");
        // Gives the enter packet time to be handled before the room packet follows.
        Thread.sleep(200);
        bob.send("{\"cmd\":\"room\",\"receiver\":9,\"content\":\"{\\\"text\\\":\\\"welcome\\\",\\\"uuid\\\":\\\"r-1\\\"}\"}");
        Bridge.idleUntil(() -> event("roomMessage", "welcome"));
        assertTrue(event("roomMessage", "welcome"));
    }
}
