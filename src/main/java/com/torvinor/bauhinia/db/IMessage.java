/*
 * Models one chat message and what it carries. IMessage holds the routing data: sender and
 * receiver, each split into an app id and a user id, plus a timestamp and local playback and
 * upload flags. The nested Content holds the payload. getRaw turns a Content into JSON with Gson,
 * and setContent(String) rebuilds it, so the JSON keys are the field names of Content and its
 * nested classes. getType then works out the kind of message from which part is non-null. The
 * static newX factories build media parts for a caller to put into a Content.
 */
package com.torvinor.bauhinia.db;

import com.google.gson.Gson;
import com.selrero.chat.bean.MessageType;
import com.selrero.chat.utils.ChatUtil;

import java.util.List;

/**
 * A chat message: who sends it to whom, when, and its content. Content travels as its own JSON
 * (getRaw), which Gson reads back into a Content.
 */
public class IMessage {

    public int msgLocalID;
    public int flags;
    public long senderAppID;
    public long senderID;
    public long receiverAppID;
    public long receiverID;
    public int timestamp;
    public boolean isOutgoing;
    /**
     * Public and may be null; getUUID checks for that, and other readers have to check as well.
     */
    public Content content;

    /**
     * These flags sit on the message rather than in Content, so the JSON from getRaw never
     * includes them.
     */
    private boolean uploading;
    private boolean playing;
    private boolean listened;

    public void setContent(Content content) {
        this.content = content;
    }

    public void setContent(String raw) {
        // Makes a new Gson on each call. JSON keys that don't match Content's field names are
        // dropped, which can change what getType reports or make it report unknown. A null raw
        // gives null content, and malformed JSON throws Gson's JsonSyntaxException.
        this.content = new Gson().fromJson(raw, Content.class);
    }

    public String getUUID() {
        // Returns null instead of throwing when the message has no content.
        return content == null ? null : content.getUUID();
    }

    /** The sender's combined id (app and user); for a user of this app it is the plain id. */
    public long getSender() {
        // Passes the user id first and the app id second; getReceiver uses the same order, so both
        // ids are combined the same way.
        return ChatUtil.getLongID(senderID, senderAppID);
    }

    /** The receiver's combined id (app and user); for a user of this app it is the plain id. */
    public long getReceiver() {
        return ChatUtil.getLongID(receiverID, receiverAppID);
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    /**
     * The factories fill the public fields directly and leave it to the caller to attach the part
     * to a Content. Audio duration is a long here, but video duration is an int.
     */
    public static Audio newAudio(String url, long duration, String uuid) {
        Audio audio = new Audio();
        audio.url = url;
        audio.duration = duration;
        audio.uuid = uuid;
        return audio;
    }

    public static Image newImage(String url, int width, int height, String uuid) {
        Image image = new Image();
        image.url = url;
        image.width = width;
        image.height = height;
        image.uuid = uuid;
        return image;
    }

    /**
     * Latitude and longitude are stored as given, with no range check.
     */
    public static Location newLocation(double latitude, double longitude, String uuid, String name, String address) {
        Location location = new Location();
        location.latitude = latitude;
        location.longitude = longitude;
        location.uuid = uuid;
        location.name = name;
        location.address = address;
        return location;
    }

    public static Video newVideo(String uuid, int width, int height, int duration, String thumbnail, String url) {
        Video video = new Video();
        video.uuid = uuid;
        video.width = width;
        video.height = height;
        video.duration = duration;
        video.thumbnail = thumbnail;
        video.url = url;
        return video;
    }

    /** What a message carries; which part is set gives its type. */
    public static class Content {
        private String uuid;
        private String text;
        /**
         * Ids to remind with @ in a text message; getRaw writes the int array as a JSON array.
         */
        private int[] atRemind;
        /**
         * Any non-null value, even an empty string, makes getType report a recall.
         */
        private String recall;
        private Audio audio;
        private Image image;
        private Video video;
        private Location location;
        private SenderInfo senderInfo;
        private GroupInfo groupInfo;
        private GroupNotification groupNotification;

        /** The content as JSON. */
        public String getRaw() {
            // Gson leaves null fields out by default, so a part that was never set has no key in
            // this JSON, and setContent(String) restores it as null.
            return new Gson().toJson(this);
        }

        /**
         * Checks the parts in a fixed order: recall, group notification, image, audio, video,
         * location, text. The first non-null part decides the type. For example, a Content with
         * both text and an image reports MESSAGE_IMAGE, and one holding only uuid or senderInfo
         * reports MESSAGE_UNKNOWN. Changing the order of these checks changes the reported type of
         * such mixed contents.
         */
        public MessageType getType() {
            // Recall is checked first, so a recalled message reports as a recall whatever payload
            // it still carries.
            if (recall != null) {
                return MessageType.MESSAGE_RECALL;
            }
            if (groupNotification != null) {
                return MessageType.MESSAGE_GROUP_NOTIFICATION;
            }
            if (image != null) {
                return MessageType.MESSAGE_IMAGE;
            }
            if (audio != null) {
                return MessageType.MESSAGE_AUDIO;
            }
            if (video != null) {
                return MessageType.MESSAGE_VIDEO;
            }
            if (location != null) {
                return MessageType.MESSAGE_LOCATION;
            }
            if (text != null) {
                return MessageType.MESSAGE_TEXT;
            }
            return MessageType.MESSAGE_UNKNOWN;
        }

        public String getUUID() {
            return uuid;
        }

        public void setUUID(String uuid) {
            this.uuid = uuid;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Returns the array itself, not a copy, so a caller's changes to it also change this
         * content.
         */
        public int[] getAtRemind() {
            return atRemind;
        }

        public void setAtRemind(int[] atRemind) {
            this.atRemind = atRemind;
        }

        public String getRecall() {
            return recall;
        }

        public void setRecall(String recall) {
            this.recall = recall;
        }

        public Audio getAudio() {
            return audio;
        }

        public void setAudio(Audio audio) {
            this.audio = audio;
        }

        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public Video getVideo() {
            return video;
        }

        public void setVideo(Video video) {
            this.video = video;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public SenderInfo getSenderInfo() {
            return senderInfo;
        }

        public void setSenderInfo(SenderInfo senderInfo) {
            this.senderInfo = senderInfo;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public void setGroupInfo(GroupInfo groupInfo) {
            this.groupInfo = groupInfo;
        }

        public GroupNotification getGroupNotification() {
            return groupNotification;
        }

        public void setGroupNotification(GroupNotification groupNotification) {
            this.groupNotification = groupNotification;
        }
    }

    public static class Audio {
        public String url;
        /**
         * Stored exactly as passed to newAudio; this class fixes no unit for it.
         */
        public long duration;
        public String uuid;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }
    }

    public static class Image {
        public String url;
        public int width;
        public int height;
        public String uuid;

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class Video {
        public String url;
        public String thumbnail;
        public int width;
        public int height;
        public int duration;
        public String uuid;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    public static class Location {
        public double latitude;
        public double longitude;
        public String name;
        public String address;
        public String uuid;
    }

    /** Who sent a message: IM id, user-centre id, name and avatar. */
    public static class SenderInfo {
        /**
         * id is the numeric IM id and userID is the string user-centre id; the two are kept
         * separately and never converted into each other here.
         */
        private int id;
        private String userID;
        private String name;
        private String avatar;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUserID() {
            return userID;
        }

        public void setUserID(String userID) {
            this.userID = userID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /** The group a message is sent in. */
    public static class GroupInfo {
        private int groupId;
        private String groupName;
        private String groupAvatar;

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupAvatar() {
            return groupAvatar;
        }

        public void setGroupAvatar(String groupAvatar) {
            this.groupAvatar = groupAvatar;
        }
    }

    /** A change to a group, as the user centre sends it. */
    public static class GroupNotification {
        /**
         * The upper-case field names must match the notification's JSON keys, because Gson reads
         * fields by name; renaming one would leave it empty after setContent(String).
         */
        public int OperationType;
        public Notice MessageContent;

        public static class Notice {
            /**
             * GroupId and Master are longs, whereas GroupInfo.groupId is an int.
             */
            public long GroupId;
            public long Master;
            public String Name;
            public String Photo;
            public String Announcement;
            /**
             * Null when the JSON has no Members key.
             */
            public List<Member> Members;
        }

        public static class Member {
            public long UserId;
            public String MyNickName;
            public String UUID;
        }
    }
}
