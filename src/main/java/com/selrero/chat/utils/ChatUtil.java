package com.selrero.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.selrero.chat.ChatModule;
import com.selrero.chat.R;
import com.selrero.chat.bean.GroupInfoBean;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.SaveUserMessageBean;
import com.selrero.chat.bean.UserInfoBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.db.RelationInfoDB;
import com.torvinor.bauhinia.db.IMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's settings (from the manifest's meta-data), the signed-in IM user, and the ids:
 * a combined id carries an IM app id in its high 32 bits and the user or group id in the low ones;
 * for this app's own IM app it is the plain id.
 */
public class ChatUtil {

    /**
     * The application context, set by init. The string and database lookups below need init to
     * have run first.
     */
    public static Context context;
    /** The ChatServices module, which the outbox tells of a failed upload. */
    public static ChatModule chatModule;
    /**
     * Keyed by module name, so registering a module again replaces its earlier entry.
     */
    public static Map<String, IRelationInfoHandler> relationInfoHandlerMap = new HashMap<>();
    /** Messages whose files are uploading: message uuid to relation type. */
    public static Map<String, Integer> uploadQueueMap = new HashMap<>();

    /** The chatViewMessage event kinds, sent as their ordinal. */
    public enum ChatViewEventType {
        UserInfoChange, StopVoice, RecordingVoiceOver, VoiceChangeLast, VoiceChangeScale
    }

    /** Messages just saved, by message id, until ChatModule has announced them. */
    private static final Map<String, SaveUserMessageBean> firstLocalMessages = new HashMap<>();
    /**
     * Empty until setCommandInfo runs, so every setting read before that throws an Error.
     */
    private static Bundle settings = new Bundle();
    private static long currentUserID;
    private static String currentUserUUID;
    private static String imToken;

    /**
     * Reads the settings from meta-data: SELRERO_HOST (the user centre, ending in "/"),
     * SELRERO_IM_APPID, SELRERO_APPID, SELRERO_HEAD_IMAGE_URL, SELRERO_UPLOAD_DOWN_TYPE (0 OSS, 1 file
     * server), OSS_URL, OSS_Access_Key_ID, OSS_Access_Key_Secret, OSS_BUCKET_NAME, SELRERO_FILE_UPLOAD_URL,
     * SELRERO_FILE_DOWN_URL and SELRERO_FILE_BUCKET_NAME.
     */
    public static void setCommandInfo(Context context) {
        try {
            // metaData is null when the manifest declares no meta-data. setting() then fails with
            // NullPointerException, not its own Error.
            settings = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // An Error, not a checked exception, so callers need not catch it. The app cannot read
            // its settings without its own package info.
            throw new Error(e);
        }
    }

    private static String setting(String name) {
        Object value = settings.get(name);
        if (value == null) {
            // A missing key is a setup mistake, so it fails at once instead of returning null.
            throw new Error("meta-data " + name + " not found in AndroidManifest.xml");
        }
        // Android parses numeric meta-data into Integer and similar types, so toString gives the
        // text back. For example, an app id of 5 comes back as "5".
        return value.toString();
    }

    /**
     * Takes the IM user and token that sign-in stored in prefs "login", and keeps the user's own
     * relation row (name and photo), which the messages it sends carry.
     */
    public static void init(Context context) {
        ChatUtil.context = context.getApplicationContext();
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Stored as an int, so the IM user id fits in 32 bits. It is 0 when sign-in stored
        // nothing.
        currentUserID = login.getInt("IM_UserId", 0);
        currentUserUUID = login.getString("IM_UUID", null);
        imToken = login.getString("IM_Token", null);
        // This must come after the three reads above, since saveCurrentUser writes currentUserID
        // and currentUserUUID into the row.
        saveCurrentUser(login.getString("IM_UserName", null), login.getString("IM_Photo", null));
    }

    /** Renames the signed-in user and changes the photo in the user's own relation row. */
    public static void setCurrentUserInfo(String userName, String userPhoto) {
        saveCurrentUser(userName, userPhoto);
    }

    private static void saveCurrentUser(String userName, String userPhoto) {
        IMessage.SenderInfo self = new IMessage.SenderInfo();
        // The cast loses nothing, since currentUserID came from an int.
        self.setId((int) currentUserID);
        self.setUserID(currentUserUUID);
        self.setName(userName);
        self.setAvatar(userPhoto);
        // Uses the static context that init set, so calling setCurrentUserInfo before init passes
        // null here.
        RelationInfoDB.getInstance(context).save(self, null, 0);
    }

    public static String getUserIMToken() {
        return imToken;
    }

    /** Registers the module that shows relation info, and makes it the one the outbox tells. */
    public static void addUserInfoHandler(ChatModule module) {
        // Only the most recently registered module is told of outbox upload failures.
        chatModule = module;
        relationInfoHandlerMap.put(module.getName(), module);
    }

    /**
     * The three accessors lock on the class because the HashMap is not thread-safe. Saving twice
     * under one message id keeps only the later entry.
     */
    public static synchronized void setFirstLocalMessage(SaveUserMessageBean saved) {
        firstLocalMessages.put(saved.getUserMessageBean().getMessageID(), saved);
    }

    public static synchronized SaveUserMessageBean getFirstLocalMessage(String messageID) {
        return firstLocalMessages.get(messageID);
    }

    public static synchronized void removeFirstLocalMessage(SaveUserMessageBean saved) {
        firstLocalMessages.remove(saved.getUserMessageBean().getMessageID());
    }

    /** A conversation that JavaScript names by relationID (plain id), relationType and appID. */
    public static UserRelationBean getUserRelationBean(ReadableMap map) {
        UserRelationBean conversation = new UserRelationBean();
        // With no appID, the conversation belongs to this app's own IM app.
        long appID = map.hasKey("appID") ? map.getInt("appID") : getImAppID();
        conversation.setUserID(getCurrentUserLongID());
        // JavaScript sends the plain id, so it is combined here. For example, appID 5 from another
        // IM app and relationID 9 give 5<<32|9 = 21474836489. With this app's appID it stays 9.
        conversation.setRelationID(getLongID(map.getInt("relationID"), appID));
        conversation.setRelationType(map.getInt("relationType"));
        // isTop is set only when it is given, so without it the bean keeps its default.
        if (map.hasKey("isTop")) {
            conversation.setIsTop(map.getBoolean("isTop") ? 1 : 0);
        }
        return conversation;
    }

    private static void putRelation(WritableMap map, long relationID, int relationType) {
        // Splits the combined id back apart. For example, 21474836489 gives relationID 9 and appID
        // 5. A plain id has high bits of 0 and reports this app's IM app.
        map.putInt("relationID", (int) getIMUserID(relationID));
        map.putInt("appID", getIMAppID(relationID) == 0 ? getImAppID() : getIMAppID(relationID));
        map.putInt("relationType", relationType);
    }

    /** A message for JavaScript: its ids, conversation, sender, states, time, line and content. */
    public static WritableMap getUserMessageMap(UserMessageBean message) {
        WritableMap map = Arguments.createMap();
        map.putString("messageID", message.getMessageID());
        map.putInt("localMessageID", message.getLocalMessageID());
        putRelation(map, message.getRelationID(), message.getRelationType());
        // The sender goes out as the plain id only. Its app id is not sent.
        map.putInt("userID", (int) getIMUserID(message.getUserID()));
        map.putInt("sendType", message.getSendType());
        map.putInt("sendStatus", message.getSendStatus());
        map.putInt("messageType", message.getMessageType().getValue());
        map.putInt("isReader", message.getIsReader());
        map.putString("createTime", message.getCreateTime());
        map.putString("showText", message.getShowText());
        map.putString("userName", message.getRelationName());
        map.putString("photo", message.getRelationPhoto());
        // Null when the message has no content.
        map.putString("content", message.getMessageContext() == null ? null : message.getMessageContext().getRaw());
        return map;
    }

    /** A conversation for JavaScript: who, its settings and unread count, and its last message. */
    public static WritableMap getHisUserMessage(UserRelationBean conversation, UserMessageBean last) {
        WritableMap map = getUserInfo(conversation);
        map.putInt("notMessageCount", conversation.getNotMessageCount());
        map.putInt("atRemind", conversation.getAtRemind());
        map.putString("createTime", conversation.getCreateTime());
        // A conversation with no message has no "message" key at all, rather than a null one.
        if (last != null) {
            map.putMap("message", getUserMessageMap(last));
        }
        return map;
    }

    /** A conversation that its first message just created. */
    public static WritableMap getConversationMessage(UserRelationBean conversation, UserMessageBean first) {
        // Same shape as getHisUserMessage, with the first message standing as the last one.
        return getHisUserMessage(conversation, first);
    }

    /** Who a conversation is with: ids, name, photo and its settings. */
    public static WritableMap getUserInfo(UserRelationBean conversation) {
        WritableMap map = Arguments.createMap();
        putRelation(map, conversation.getRelationID(), conversation.getRelationType());
        map.putString("userName", conversation.getRelationName());
        map.putString("photo", conversation.getRelationPhoto());
        // The bean keeps 1 or 0. Any value other than 1 reads as false.
        map.putBoolean("isTop", conversation.getIsTop() == 1);
        map.putBoolean("isDisturb", conversation.getIsDisturb() == 1);
        return map;
    }

    /** A user or group as JavaScript knows it. */
    public static WritableMap getUserInfoMap(RelationInfoBean relation) {
        WritableMap map = Arguments.createMap();
        putRelation(map, relation.getRelationID(), relation.getRelationType());
        map.putInt("userID", (int) getIMUserID(relation.getRelationID()));
        map.putString("uuId", relation.getId());
        map.putString("userName", relation.getRelationName());
        map.putString("photo", relation.getRelationPhoto());
        return map;
    }

    /** A group and its members. */
    public static WritableMap getGroupInfoMap(GroupInfoBean group, List<UserInfoBean> members) {
        WritableMap map = Arguments.createMap();
        // Relation type 1 marks a group, matching the Message_Group_ databases.
        putRelation(map, group.getGroupID(), 1);
        map.putInt("groupID", (int) getIMUserID(group.getGroupID()));
        map.putString("groupName", group.getGroupName());
        map.putString("groupPhoto", group.getGroupPhoto());
        // Cast as it stands, unlike groupID, which is split first.
        map.putInt("masterID", (int) group.getMasterID());
        map.putString("announcement", group.getAnnouncement());
        map.putBoolean("isTop", group.getIsTop());
        map.putBoolean("isDisturb", group.getIsDisturb());
        WritableArray users = Arguments.createArray();
        // A null member list gives an empty members array, not a missing key.
        for (UserInfoBean member : members == null ? new ArrayList<UserInfoBean>() : members) {
            WritableMap user = Arguments.createMap();
            user.putInt("userID", (int) getIMUserID(member.getUserID()));
            user.putString("uuId", member.getUuID());
            user.putString("userName", member.getUserName());
            user.putString("photo", member.getUserPhoto());
            users.pushMap(user);
        }
        map.putArray("members", users);
        return map;
    }

    /** A recorded voice message, as sendMessage reads it back: messageID, duration, url. */
    public static WritableMap getAudioWritableMap(String messageID, int duration, String url) {
        WritableMap map = Arguments.createMap();
        map.putString("messageID", messageID);
        map.putInt("duration", duration);
        map.putString("url", url);
        return map;
    }

    public static long getCurrentUserID() {
        return currentUserID;
    }

    public static long getCurrentUserLongID() {
        return getLongID(currentUserID);
    }

    public static int getImAppID() {
        // Read and parsed on every call. A value that is not a whole number throws
        // NumberFormatException.
        return Integer.parseInt(setting("SELRERO_IM_APPID"));
    }

    /** The combined id of a user or group of this app's IM app. */
    public static long getLongID(long id) {
        return getLongID(id, getImAppID());
    }

    public static long getLongID(long id, long appID) {
        // Both 0 and this app's own appID give the plain id, so one user has one id however it was
        // named. The mask keeps a negative int id from sign-extending over the app id bits. For
        // example, -1 with appID 5 gives 0x5FFFFFFFF.
        return appID == 0 || appID == getImAppID() ? id : appID << 32 | (id & 0xFFFFFFFFL);
    }

    /** The IM app of a combined id: 0 for a plain id. */
    public static int getIMAppID(long longID) {
        // For example, 21474836489 gives 5.
        return (int) (longID >>> 32);
    }

    /** The user or group id inside a combined id. */
    public static long getIMUserID(long longID) {
        // The result lies from 0 to 2^32-1, so callers' (int) casts turn ids above 2^31-1
        // negative. For example, 21474836489 gives 9.
        return longID & 0xFFFFFFFFL;
    }

    public static String getSelreRoAddress() {
        return setting("SELRERO_HOST");
    }

    public static String getSelreRoAppID() {
        return setting("SELRERO_APPID");
    }

    public static String getHeadImageUrl() {
        return setting("SELRERO_HEAD_IMAGE_URL");
    }

    public static int getUploadDownType() {
        return Integer.parseInt(setting("SELRERO_UPLOAD_DOWN_TYPE"));
    }

    public static String getOssUrl() {
        return setting("OSS_URL");
    }

    public static String getOSS_Access_Key_ID() {
        return setting("OSS_Access_Key_ID");
    }

    public static String getOSS_Access_Key_Secret() {
        return setting("OSS_Access_Key_Secret");
    }

    public static String getOssBucketName() {
        return setting("OSS_BUCKET_NAME");
    }

    public static String getSelreRoFileUploadUrl() {
        return setting("SELRERO_FILE_UPLOAD_URL");
    }

    public static String getSelreRoFileDownUrl() {
        return setting("SELRERO_FILE_DOWN_URL");
    }

    public static String getFileBucketName() {
        return setting("SELRERO_FILE_BUCKET_NAME");
    }

    /**
     * The line a conversation shows for the message: who recalled it, the text, or the kind of
     * media.
     */
    public static void setMessageShowText(long relationID, UserMessageBean message) {
        // Send status 128 marks a recall. It is checked before the content, so a recall shows its
        // line whatever the message type.
        if (message.getSendStatus() == 128) {
            String who = context.getString(R.string.recall_self);
            // The user's own recall uses recall_self. Another user's recall looks up their user
            // row (type 0) and falls back to an empty name.
            if (message.getCreateUser() != currentUserID) {
                RelationInfoBean sender = RelationInfoDB.getInstance(context).query(message.getCreateUser(), 0, currentUserID);
                who = sender == null || sender.getRelationName() == null ? "" : sender.getRelationName();
            }
            message.setShowText(context.getString(R.string.recall_show_text, who));
            return;
        }
        // Past a recall, the message must carry content, or this throws.
        IMessage.Content content = message.getMessageContext();
        switch (content.getType()) {
            case MESSAGE_TEXT:
                message.setShowText(content.getText());
                break;
            case MESSAGE_IMAGE:
                message.setShowText(context.getString(R.string.image_show_text));
                break;
            case MESSAGE_AUDIO:
                message.setShowText(context.getString(R.string.audio_show_text));
                break;
            case MESSAGE_VIDEO:
                message.setShowText(context.getString(R.string.video_show_text));
                break;
            case MESSAGE_LOCATION:
                message.setShowText(context.getString(R.string.location_show_text));
                break;
            case MESSAGE_GROUP_NOTIFICATION:
                message.setShowText(getGroupNoticeString(content.getGroupNotification()));
                break;
            // Unknown and recall types leave the show text as it was.
            default:
                break;
        }
    }

    /** What a group notification says, by its OperationType. */
    public static String getGroupNoticeString(IMessage.GroupNotification notification) {
        // Only a missing MessageContent gives an empty name. A null Name becomes the text "null".
        String name = notification.MessageContent == null ? "" : String.valueOf(notification.MessageContent.Name);
        // Only create (1) and rename (0) use the name. Any code not listed gives an empty string.
        switch (notification.OperationType) {
            case 1:
                return context.getString(R.string.group_notice_created, name);
            case 2:
            case 3:
                return context.getString(R.string.group_notice_joined);
            case -1:
                return context.getString(R.string.group_notice_disbanded);
            case -2:
            case -3:
                return context.getString(R.string.group_notice_removed);
            case 0:
                return context.getString(R.string.group_notice_renamed, name);
            case 5:
                return context.getString(R.string.group_notice_photo);
            case 6:
                return context.getString(R.string.group_notice_announcement);
            default:
                return "";
        }
    }
}
