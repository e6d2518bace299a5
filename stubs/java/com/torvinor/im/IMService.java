/* Stand-in for the IM client library (its native transport and servers are not available): the members this project calls, over a loopback socket of the stand-in server. */
package com.torvinor.im;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvinor.bauhinia.db.IMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One connection to the IM server (JSON lines): it authenticates with the token, sends peer and
 * group messages and hands their ACKs to the handlers, receives messages for the handlers (which
 * save and publish them) and notices and room messages for the observers. Everything reaches the
 * handlers and observers on the main looper.
 */
public class IMService {
    public enum ConnectState {
        STATE_UNCONNECTED, STATE_CONNECTING, STATE_CONNECTED, STATE_CONNECTFAIL
    }

    /** The IM port of the stand-in server (standin.StandInServer.IM_PORT). */
    private static final int PORT = 18091;
    private static final IMService INSTANCE = new IMService();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final List<IMServiceObserver> observers = new CopyOnWriteArrayList<>();
    private final List<PeerMessageObserver> peerObservers = new CopyOnWriteArrayList<>();
    private final List<GroupMessageObserver> groupObservers = new CopyOnWriteArrayList<>();
    private final List<RoomMessageObserver> roomObservers = new CopyOnWriteArrayList<>();
    private final List<RTMessageObserver> rtObservers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Object[]> pending = new ConcurrentHashMap<>();
    private final HashMap<Long, Long> superGroupSyncKeys = new HashMap<>();
    private String host;
    private String token;
    private long syncKey;
    private SyncKeyHandler syncKeyHandler;
    private PeerMessageHandler peerMessageHandler;
    private GroupMessageHandler groupMessageHandler;
    private volatile ConnectState connectState = ConnectState.STATE_UNCONNECTED;
    private volatile Socket socket;
    private volatile PrintWriter out;
    private int seq;

    public static IMService getInstance() {
        return INSTANCE;
    }

    public void setHost(String host) { this.host = host; }
    public void setDeviceID(String deviceID) { }
    public void setToken(String token) { this.token = token; }
    public void setSyncKey(long syncKey) { this.syncKey = syncKey; }
    public void setSyncKeyHandler(SyncKeyHandler handler) { this.syncKeyHandler = handler; }
    public void addSuperGroupSyncKey(long groupID, long syncKey) { superGroupSyncKeys.put(groupID, syncKey); }
    public void clearSuperGroupSyncKeys() { superGroupSyncKeys.clear(); }
    public void setPeerMessageHandler(PeerMessageHandler handler) { this.peerMessageHandler = handler; }
    public void setGroupMessageHandler(GroupMessageHandler handler) { this.groupMessageHandler = handler; }
    /** Network changes: the loopback connection has none to follow. */
    public void registerConnectivityChangeReceiver(Context context) { }
    /** The connection is kept in the background and foreground alike. */
    public void enterForeground() { }
    public void enterBackground() { }
    public ConnectState getConnectState() { return connectState; }

    public void addObserver(IMServiceObserver o) { observers.add(o); }
    public void removeObserver(IMServiceObserver o) { observers.remove(o); }
    public void addPeerObserver(PeerMessageObserver o) { peerObservers.add(o); }
    public void removePeerObserver(PeerMessageObserver o) { peerObservers.remove(o); }
    public void addGroupObserver(GroupMessageObserver o) { groupObservers.add(o); }
    public void removeGroupObserver(GroupMessageObserver o) { groupObservers.remove(o); }
    public void addRoomObserver(RoomMessageObserver o) { roomObservers.add(o); }
    public void removeRoomObserver(RoomMessageObserver o) { roomObservers.remove(o); }
    public void addRTObserver(RTMessageObserver o) { rtObservers.add(o); }
    public void removeRTObserver(RTMessageObserver o) { rtObservers.remove(o); }

    public synchronized void start() {
        if (token == null || socket != null) {
            return;
        }
        setState(ConnectState.STATE_CONNECTING);
        final String address = Uri.parse(host).getHost() != null ? Uri.parse(host).getHost() : host;
        new Thread(() -> run(address), "IMService").start();
    }

    public synchronized void stop() {
        Socket connected = socket;
        socket = null;
        out = null;
        if (connected != null) {
            try {
                connected.close();
            } catch (IOException ignored) {
            }
        }
        failPending();
        setState(ConnectState.STATE_UNCONNECTED);
    }

    private void run(String address) {
        Socket mine = null;
        try (Socket connection = new Socket(address, PORT)) {
            mine = connection;
            socket = connection;
            out = new PrintWriter(new java.io.OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8), true);
            JsonObject auth = new JsonObject();
            auth.addProperty("cmd", "auth");
            auth.addProperty("token", token);
            out.println(auth);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                final JsonObject packet = gson.fromJson(line, JsonObject.class);
                main.post(() -> dispatch(packet));
            }
        } catch (IOException e) {
            Log.w("IMService", "IM connection ended: " + e.getMessage());
        }
        synchronized (this) {
            if (socket != null && socket == mine) { // not when stop() or a newer start() took over
                socket = null;
                out = null;
                failPending();
                setState(ConnectState.STATE_CONNECTFAIL);
            }
        }
    }

    private void setState(final ConnectState state) {
        connectState = state;
        main.post(() -> {
            for (IMServiceObserver o : observers) {
                o.onConnectState(state);
            }
        });
    }

    private static IMMessage message(JsonObject packet) {
        IMMessage msg = new IMMessage();
        msg.sender = packet.get("sender").getAsLong();
        msg.receiver = packet.get("receiver").getAsLong();
        msg.timestamp = packet.has("timestamp") ? packet.get("timestamp").getAsInt() : 0;
        msg.content = packet.get("content").getAsString();
        return msg;
    }

    private void dispatch(JsonObject packet) {
        String cmd = packet.get("cmd").getAsString();
        if (cmd.equals("auth")) {
            setState(packet.get("ok").getAsBoolean() ? ConnectState.STATE_CONNECTED : ConnectState.STATE_CONNECTFAIL);
        } else if (cmd.equals("ack") || cmd.equals("fail")) {
            Object[] sent = pending.remove(packet.get("seq").getAsInt());
            if (sent != null) {
                answer((String) sent[0], (IMMessage) sent[1], cmd.equals("ack"));
            }
        } else if (cmd.equals("peer")) {
            if (peerMessageHandler != null) {
                peerMessageHandler.handleMessage(message(packet));
            }
            saveSyncKey();
        } else if (cmd.equals("group")) {
            if (groupMessageHandler != null) {
                groupMessageHandler.handleMessage(message(packet));
            }
            saveSyncKey();
        } else if (cmd.equals("notification") && groupMessageHandler != null) {
            groupMessageHandler.handleGroupNotification(gson.fromJson(packet.get("content").getAsString(), IMessage.Content.class));
        } else if (cmd.equals("room")) {
            RoomMessage msg = new RoomMessage();
            msg.sender = packet.get("sender").getAsLong();
            msg.receiver = packet.get("receiver").getAsLong();
            msg.content = packet.get("content").getAsString();
            for (RoomMessageObserver o : roomObservers) {
                o.onRoomMessage(msg);
            }
        } else if (cmd.equals("rt")) {
            RTMessage msg = new RTMessage();
            msg.sender = packet.get("sender").getAsLong();
            msg.receiver = packet.get("receiver").getAsLong();
            msg.content = packet.get("content").getAsString();
            for (RTMessageObserver o : rtObservers) {
                o.onRTMessage(msg);
            }
        }
    }

    private void saveSyncKey() {
        syncKey++;
        if (syncKeyHandler != null) {
            syncKeyHandler.saveSyncKey(syncKey);
        }
    }

    /** Hands a sent message's ACK or failure to its handler, then to the observers. */
    private void answer(String kind, IMMessage msg, boolean acked) {
        if (kind.equals("peer")) {
            if (peerMessageHandler != null) {
                if (acked) peerMessageHandler.handleMessageACK(msg.msgLocalID, msg.receiver, msg.sender);
                else peerMessageHandler.handleMessageFailure(msg.msgLocalID, msg.receiver, msg.sender);
            }
            for (PeerMessageObserver o : peerObservers) {
                if (acked) o.onPeerMessageACK(msg.msgLocalID, msg.receiver, msg.sender);
                else o.onPeerMessageFailure(msg.msgLocalID, msg.receiver, msg.sender);
            }
        } else {
            if (groupMessageHandler != null) {
                if (acked) groupMessageHandler.handleMessageACK(msg.msgLocalID, msg.receiver, msg.sender);
                else groupMessageHandler.handleMessageFailure(msg.msgLocalID, msg.receiver, msg.sender);
            }
            for (GroupMessageObserver o : groupObservers) {
                if (acked) o.onGroupMessageACK(msg.msgLocalID, msg.receiver, msg.sender);
                else o.onGroupMessageFailure(msg.msgLocalID, msg.receiver, msg.sender);
            }
        }
    }

    private void failPending() {
        for (Integer key : pending.keySet()) {
            final Object[] sent = pending.remove(key);
            if (sent != null) {
                main.post(() -> answer((String) sent[0], (IMMessage) sent[1], false));
            }
        }
    }

    private synchronized boolean send(String kind, IMMessage msg) {
        if (connectState != ConnectState.STATE_CONNECTED || out == null) {
            return false;
        }
        JsonObject packet = new JsonObject();
        packet.addProperty("cmd", kind);
        packet.addProperty("seq", ++seq);
        packet.addProperty("sender", msg.sender);
        packet.addProperty("receiver", msg.receiver);
        packet.addProperty("content", msg.content);
        packet.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        pending.put(seq, new Object[]{kind, msg});
        out.println(packet);
        return true;
    }

    public boolean sendPeerMessage(IMMessage msg) { return send("peer", msg); }
    public boolean sendGroupMessage(IMMessage msg) { return send("group", msg); }

    public void enterRoom(long roomID) { room("enter_room", roomID); }
    public void leaveRoom(long roomID) { room("leave_room", roomID); }

    private synchronized void room(String cmd, long roomID) {
        if (out != null) {
            JsonObject packet = new JsonObject();
            packet.addProperty("cmd", cmd);
            packet.addProperty("room", roomID);
            out.println(packet);
        }
    }

    public void publishPeerMessage(IMMessage msg) {
        for (PeerMessageObserver o : peerObservers) {
            o.onPeerMessage(msg);
        }
    }

    public void publishGroupMessage(IMMessage msg) {
        for (GroupMessageObserver o : groupObservers) {
            o.onGroupMessage(msg);
        }
    }

    public void publishGroupNotification(IMessage.Content notification) {
        for (GroupMessageObserver o : groupObservers) {
            o.onGroupNotification(notification);
        }
    }
}
