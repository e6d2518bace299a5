/*
 * Exposes voice and video calling to JavaScript as "VoipServices" and answers incoming call
 * signals delivered through the IM service. Outgoing calls send a notification through
 * ChatNetWork, using a fresh UUID as the channel ID, and then open the voice or video screen as
 * caller. Incoming real-time messages carrying a dial command open the same screens as callee. One
 * calling flag, shared by all three paths, allows a single call at a time. It is cleared when a
 * call screen returns a result or when starting a call throws.
 */
package com.selrero.chat;

import android.app.Activity;
import android.content.Intent;

import com.torvinor.im.IMService;
import com.torvinor.im.RTMessage;
import com.torvinor.im.RTMessageObserver;
import com.torvinor.voip.VOIPVideoActivity;
import com.torvinor.voip.VOIPVoiceActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.selrero.chat.network.ChatNetWork;
import com.selrero.chat.utils.ChatUtil;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class VoIpModule extends ReactContextBaseJavaModule implements RTMessageObserver {

    private static final String TAG = "VoIpModule";
    // incoming call commands: voice dial and video dial
    private static final int VOIP_COMMAND_DIAL = 1;
    private static final int VOIP_COMMAND_DIAL_VIDEO = 9;
    /**
     * True from the start of a call until an activity result arrives or a start attempt throws;
     * while it is true, outgoing requests resolve false and incoming signals are dropped without
     * recording their channel.
     */
    private boolean calling = false;
    private final int REQUEST_VOIP = 1;
    /**
     * Channel of the most recent incoming signal; onActivityResult removes this value from
     * channelIDs.
     */
    private String channel_id;
    /**
     * Incoming channels already seen, so a repeated signal for the same channel does not open a
     * second screen.
     */
    private ArrayList<String> channelIDs = new ArrayList<>();

    public VoIpModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
        // Removed again in onCatalystInstanceDestroy.
        IMService.getInstance().addRTObserver(this);
    }

    @Override
    public String getName() {
        return "VoipServices";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        IMService.getInstance().removeRTObserver(this);
    }

    /**
     * Type 0 opens the voice screen and any other value opens the video screen; its result comes
     * back through mActivityEventListener with request code REQUEST_VOIP.
     */
    private void showVoIpActivity(int type, String peerAvatar, long peerUid, String peerName,
                                  long currentUid, String token, boolean isCaller, String channel_id) {

        Intent intent = new Intent(getCurrentActivity(), (type == 0) ? VOIPVoiceActivity.class : VOIPVideoActivity.class);
        intent.putExtra("peer_avatar", peerAvatar);
        intent.putExtra("peer_uid", peerUid);
        intent.putExtra("peer_name", peerName);
        intent.putExtra("current_uid", currentUid);
        intent.putExtra("token", token);
        intent.putExtra("is_caller", isCaller);
        intent.putExtra("channel_id", channel_id);
        getCurrentActivity().startActivityForResult(intent, REQUEST_VOIP);
    }

    @ReactMethod
    public void voiceCall(ReadableMap map, Promise promise) {
        try {
            // When a call is already in progress, the promise resolves false.
            if (!calling) {
                // Set before any other work, so a request arriving during setup sees the module as
                // busy.
                calling = true;
                int currentAppId = ChatUtil.getImAppID();
                int receiveUid = map.getInt("receiveID");
                // receiveID is required, because getInt throws without it and the promise is
                // rejected; without peerAppID, the peer is taken to be in the current app.
                int peerAppId = map.hasKey("peerAppID") ? map.getInt("peerAppID") : currentAppId;
                String receiveName = map.hasKey("receiveName") ? map.getString("receiveName") : "语音聊天";
                String receivePhoto = map.hasKey("receivePhoto") ? map.getString("receivePhoto") : "";
                // The random UUID serves as both the notification's transaction ID and the call's
                // channel ID; type 0 marks voice.
                String txID = UUID.randomUUID().toString();
                ChatNetWork.notificationVoIp(getReactApplicationContext(), txID, 0, receiveUid);
                showVoIpActivity(0, receivePhoto, ChatUtil.getLongID(receiveUid, peerAppId),
                        receiveName, ChatUtil.getCurrentUserLongID(), ChatUtil.getUserIMToken(),
                        true, txID);

                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            calling = false;
            promise.reject(e);
        }
    }

    @ReactMethod
    public void videoCall(ReadableMap map, Promise promise) {
        try {
            if (!calling) {
                calling = true;
                int receiveUid = map.getInt("receiveID");
                int currentAppId = ChatUtil.getImAppID();
                int peerAppId = map.hasKey("peerAppID") ? map.getInt("peerAppID") : currentAppId;
                String receiveName = map.hasKey("receiveName") ? map.getString("receiveName") : "视频聊天";
                String txID = UUID.randomUUID().toString();
                // Same flow as voiceCall, but with type 1 and an empty avatar.
                ChatNetWork.notificationVoIp(getReactApplicationContext(), txID, 1, receiveUid);
                showVoIpActivity(1, "", ChatUtil.getLongID(receiveUid, peerAppId),
                        receiveName, ChatUtil.getCurrentUserLongID(), ChatUtil.getUserIMToken(),
                        true, txID);
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            calling = false;
            promise.reject(e);
        }
    }

    @Override
    public void onRTMessage(RTMessage msg) {
        try {
            if (!calling) {
                // The content must be JSON holding a "voip" object with an integer "command" and a
                // string "channel_id"; anything else throws into the catch below.
                JSONObject voip = new JSONObject(msg.content).getJSONObject("voip");
                int command = voip.getInt("command");
                channel_id = voip.getString("channel_id");
                // The channel is recorded before the command is checked, so even a non-dial signal
                // blocks later signals for that channel.
                if (channelIDs.contains(channel_id)) return;
                channelIDs.add(channel_id);
                // Command 1 opens the voice screen and 9 the video screen; any other command only
                // records the channel.
                if (VOIP_COMMAND_DIAL == command || VOIP_COMMAND_DIAL_VIDEO == command) {
                    String userName = "";
                    String avatarURL = "";
                    // A missing or empty name or avatar stays an empty string.
                    if (voip.has("userName") && !voip.getString("userName").isEmpty())
                        userName = voip.getString("userName");
                    if (voip.has("avatarURL") && !voip.getString("avatarURL").isEmpty())
                        avatarURL = voip.getString("avatarURL");
                    calling = true;
                    showVoIpActivity((VOIP_COMMAND_DIAL == command) ? 0 : 1,
                            avatarURL, msg.sender, userName, ChatUtil.getCurrentUserLongID(),
                            ChatUtil.getUserIMToken(), false, channel_id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            calling = false;
        }
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Any activity result clears the busy flag, whatever its request code. Only the last
            // incoming channel is removed, and outgoing UUIDs are never added to the list.
            calling = false;
            if (channelIDs.contains(channel_id))
                channelIDs.remove(channel_id);
        }
    };
}
