/*
 * Bridges a React Native chat UI to an IM service. JS calls the @ReactMethod entry points to send,
 * list, search and delete messages, manage groups and rooms, and record or play voice. Callbacks
 * from IMService, the two PeerGroupOutbox send queues and AudioDownloader become JS events. An
 * outgoing message goes from sendMessage to a per-type builder, then to sendMessageContentPeer,
 * which stores it before sendMessagePeer uploads media through an outbox or sends raw content
 * through IMService. Incoming messages and acknowledgements re-read the stored row and emit
 * chatMessage, newConversation, chatMessageStateChange or badgeCountChange. Recording and playback
 * share one cache file, three timers and the playingMessage field, and timer work is posted to the
 * main looper.
 */
package com.selrero.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvinor.bauhinia.db.GroupMessageHandler;
import com.torvinor.bauhinia.db.IMessage;
import com.torvinor.bauhinia.db.PeerMessageHandler;
import com.torvinor.bauhinia.tools.AudioDownloader;
import com.torvinor.bauhinia.tools.AudioRecorder;
import com.torvinor.bauhinia.tools.AudioUtil;
import com.sinooceanland.commonutils.DeviceUtil;
import com.torvinor.bauhinia.tools.FileCache;
import com.torvinor.bauhinia.tools.Outbox;
import com.torvinor.bauhinia.tools.PeerGroupOutbox;
import com.torvinor.bauhinia.tools.VideoDownloader;
import com.torvinor.im.GroupMessageObserver;
import com.torvinor.im.IMMessage;
import com.torvinor.im.IMService;
import com.torvinor.im.IMServiceObserver;
import com.torvinor.im.PeerMessageObserver;
import com.torvinor.im.RoomMessage;
import com.torvinor.im.RoomMessageObserver;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.google.gson.Gson;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.selrero.chat.bean.GroupInfoBean;
import com.selrero.chat.bean.HistoricalMessageBean;
import com.selrero.chat.bean.MessageType;
import com.selrero.chat.bean.ReceiveMsg;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.SaveUserMessageBean;
import com.selrero.chat.bean.UserInfoBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.db.DBUtil;
import com.selrero.chat.db.UserMessageManager;
import com.selrero.chat.network.ChatNetWork;
import com.selrero.chat.network.bean.request.CreateGroupBean;
import com.selrero.chat.utils.CacheHistoricalMessage;
import com.selrero.chat.utils.ChatUtil;
import com.selrero.chat.utils.IRelationInfoHandler;
import com.selrero.chat.utils.RelationInfoCallback;
import com.selrero.networking.DownFileCallBack;
import com.selrero.networking.Uploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as observer of IM connection, peer, group and room events, of audio downloads
 * and of both send queues, and as relation-info handler with ChatUtil. JS reaches it under the
 * name returned by getName.
 */
public class ChatModule extends ReactContextBaseJavaModule implements IMServiceObserver, PeerMessageObserver, AudioDownloader.AudioDownloaderObserver, Outbox.OutboxObserver, GroupMessageObserver, RoomMessageObserver, IRelationInfoHandler {

    private static final String TAG = "ChatModule";

    /**
     * Event names emitted through RCTNativeAppEventEmitter. getConstants exposes each one under
     * its own name so JS can subscribe to them, and addIMMessageListener compares against
     * roomMessage.
     */
    private String roomMessage = "roomMessage";
    private String systemMessage = "systemMessage";
    private String badgeCountChange = "badgeCountChange";
    private String chatViewMessage = "chatViewMessage";
    private String chatMessageStateChange = "chatMessageStateChange";
    private String chatMessage = "chatMessage";
    private String newConversation = "newConversation";
    private String rtMessage = "rtMessage";

    /**
     * Message now playing. play compares it by reference to decide between stopping and switching
     * clips. The completion listener, stopVoice and a second play of the same object clear it.
     */
    private IMessage playingMessage;

    /**
     * Start time of the current take. refreshCount measures the remaining seconds from it, so it
     * is set before countTimer is scheduled.
     */
    private Date mBegin;
    /**
     * The three recording timers are created together in startRecordingVoice and cancelled
     * together in stopRecord: the auto stop at maxAudioDuration, the 100 ms volume poll and the 1
     * s countdown.
     */
    private Timer sixtySecondsTimer;
    private Timer recordingTimer;
    private Timer countTimer;
    /**
     * Message ID passed by JS when recording starts. stopRecordingVoice gives it to the finished
     * audio and generates a UUID when it is empty.
     */
    private String voiceMessageID;
    /**
     * Handler bound to the main looper. Timer tasks run on their own threads and post through it,
     * so recorder calls and event emission happen on the main thread.
     */
    private Handler mHandler = null;
    private ReactApplicationContext context;
    private AudioUtil audioUtil;
    private String recordFileName;
    private AudioRecorder audioRecorder;
    /**
     * Last badge count sent to JS. countChange emits only when a fresh count differs from it, and
     * getCurrentLocalBadge overwrites it without emitting.
     */
    private int messageCornerCount = 0;
    /**
     * Room used by RoomMessage and onDestroyRoom. enterRoom and leaveRoom set it; it is 0 until
     * then.
     */
    private int roomID;
    /**
     * Chat type of the latest send or recording start: 0 for one-to-one, anything else for a
     * group. sendMessage reassigns it before each dispatch.
     */
    private int relationType;
    /**
     * Maximum take length in milliseconds. The auto-stop timer fires after it, and refreshCount
     * counts down against it.
     */
    private int maxAudioDuration = 60 * 1000;//录音时长

    /**
     * Sets up playback and recording first and registers the observers last.
     * onCatalystInstanceDestroy removes the IM, download and outbox registrations made here, pair
     * for pair.
     */
    public ChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The returned ChatManager is discarded; only the call with this context matters here.
        ChatManager.getInstance(reactContext);
        context = reactContext;

        //播放监听
        audioUtil = new AudioUtil(this.context);
        // When a clip ends by itself, the playing message is reset and a StopVoice view event lets
        // JS reset its play indicator. If nothing was marked as playing, nothing is emitted.
        audioUtil.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingMessage != null) {
                    playingMessage.setPlaying(false);
                    playingMessage = null;
                    sendStopVoice();
                }
            }

        });

        audioUtil.setOnStopListener(new AudioUtil.OnStopListener() {

            @Override
            public void onStop(int state) {

            }
        });

        // Every Timer callback in this class posts through this handler.
        mHandler = new Handler(reactContext.getMainLooper());

        //录音监听
        File dir = reactContext.getCacheDir();
        // One fixed file in the app cache receives every take. startRecordingVoice deletes it
        // before recording, and stopRecordingVoice copies it into FileCache under a new key, so an
        // unsent take is overwritten by the next one.
        recordFileName = new File(dir, "bh_audio.amr").getAbsolutePath();
        audioRecorder = new AudioRecorder(reactContext, recordFileName);

        // Lets ChatUtil call relationInfoEvent when profile or group info changes.
        ChatUtil.addUserInfoHandler(this);
        //监听socket
        IMService.getInstance().addObserver(this);
        //监听下载:语音
        AudioDownloader downloader = AudioDownloader.getInstance();
        downloader.addObserver(this);
        //监听单聊发送队列
        PeerGroupOutbox.getInstance(0).addObserver(this);
        // Outbox 0, registered just above, and the peer observer serve one-to-one chats; outbox 1
        // and the group observer below serve groups. These indexes equal the relationType that
        // sendMessagePeer passes to PeerGroupOutbox.getInstance.
        IMService.getInstance().addPeerObserver(this);
        //监听群聊发送队列
        PeerGroupOutbox.getInstance(1).addObserver(this);
        IMService.getInstance().addGroupObserver(this);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Each event name maps to itself, so JS reads the names from the module constants.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(chatViewMessage, chatViewMessage);
        constants.put(roomMessage, roomMessage);
        constants.put(systemMessage, systemMessage);
        constants.put(badgeCountChange, badgeCountChange);
        constants.put(chatMessageStateChange, chatMessageStateChange);
        constants.put(chatMessage, chatMessage);
        constants.put(rtMessage, rtMessage);
        constants.put(newConversation, newConversation);
        return constants;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Undoes each IMService, AudioDownloader and PeerGroupOutbox registration made in the
        // constructor, so the shared instances stop calling this module after the bridge is torn
        // down.
        super.onCatalystInstanceDestroy();
        //移除监听
        IMService.getInstance().removeObserver(this);
        AudioDownloader downloader = AudioDownloader.getInstance();
        downloader.removeObserver(this);
        PeerGroupOutbox.getInstance(0).removeObserver(this);
        IMService.getInstance().removePeerObserver(this);
        PeerGroupOutbox.getInstance(1).removeObserver(this);
        IMService.getInstance().removeGroupObserver(this);
    }

    @Override
    public String getName() {
        return "ChatServices";
    }


    @ReactMethod
    public void addIMMessageListener(String eventName) {
        // Only the roomMessage event has any effect. Subscribing restarts the IM service and joins
        // roomID; unsubscribing leaves the room. Any other event name is ignored.
        if (eventName.equals(roomMessage)) {
            RoomInit();
        }
    }

    @ReactMethod
    public void removeIMMessageListener(String eventName) {
        if (eventName.equals(roomMessage)) {
            onDestroyRoom();
        }
    }

    /**
     * 用户列表
     * @param map
     * @param promise
     */
    @ReactMethod
    public void queryUserList(ReadableMap map, Promise promise){
        // Absent keys fall back to page 1, 30 per page and an empty keyword. ChatNetWork settles
        // the promise.
        int pageIndex = 1;
        int pageSize = 30;
        String keyWord = "";
        if(map.hasKey("pageIndex"))
            pageIndex = map.getInt("pageIndex");
        if(map.hasKey("pageSize"))
            pageSize = map.getInt("pageSize");
        if(map.hasKey("keyWord"))
            keyWord = map.getString("keyWord");
        ChatNetWork.queryUserList(getReactApplicationContext(),pageIndex,pageSize,keyWord,promise);
    }

    /**
     * 发送消息
     *
     * @param map     参数
     * @param promise
     */
    @ReactMethod
    public void sendMessage(ReadableMap map, Promise promise) {
        // The target is written into the peerAppID, messagePeerUID and relationType fields before
        // dispatch, because sendMessageContentPeer reads the fields instead of taking parameters.
        // Sends therefore have to be handled one at a time.
        try {
            int messageType = map.getInt("messageType");
            MessageType type = MessageType.getByValue(messageType);
            ReadableMap userInfo = map.getMap("userInfo");
            // Reset to 0 so the app ID of an earlier send cannot carry over. chatType 0 then
            // defaults it to this app's IM ID, and an explicit peerAppID overrides both cases. For
            // example, a group send without peerAppID goes out with receiverAppID 0.
            peerAppID = 0;
            messagePeerUID = userInfo.getInt("receiveID");
            relationType = userInfo.getInt("chatType");
            if (relationType == 0) {
                peerAppID = ChatUtil.getImAppID();
            }
            if (userInfo.hasKey("peerAppID")) {
                peerAppID = userInfo.getInt("peerAppID");
            }
            switch (type) {
                case MESSAGE_TEXT://文字
                    sendMessageText(map, relationType);
                    break;
                case MESSAGE_IMAGE://图片
                    ReadableArray array = map.getArray("data");
                    sendMessageImage(array, relationType);
                    break;
                case MESSAGE_AUDIO://语音
                    sendMessageVoice(map, relationType);
                    break;
                case MESSAGE_LOCATION://位置
                    sendMessageLocation(map, relationType);
                    break;
                case MESSAGE_RECALL://撤回消息
                    sendMessageRecall(map, relationType);
                    break;
                case MESSAGE_VIDEO://视频
                    sendMessageVideo(map, relationType);
                    break;
            }
            // Resolves once the message is stored and handed off. Upload and delivery outcomes
            // reach JS later as chatMessageStateChange events; an exception in any builder rejects
            // instead.
            promise.resolve("success");
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 撤回消息
     *
     * @param map
     * @param relationType
     */
    private void sendMessageRecall(ReadableMap map, int relationType) {
        // The recall carries the target message ID both as its own UUID and in its recall field.
        // saveMessagePeer sees the recall field and updates the original row instead of adding a
        // new one.
        ReadableMap data = map.getMap("data");
        String messageUUId = data.getString("messageID");
        IMessage.Content content = new IMessage.Content();
        content.setUUID(messageUUId);
        content.setRecall(messageUUId);
        sendMessageContentPeer(content, relationType);
    }

    /**
     * 发送位置
     *
     * @param map
     * @param relationType
     */
    private void sendMessageLocation(ReadableMap map, int relationType) {
        // IMessage.newLocation takes latitude before longitude; name and address are passed
        // through as display text.
        ReadableMap data = map.getMap("data");
        String uuId = data.getString("messageID");
        double longitude = data.getDouble("longitude");
        double latitude = data.getDouble("latitude");
        String address = data.getString("address");
        IMessage.Location location = IMessage.newLocation(latitude, longitude, uuId, data.getString("name"), address);
        IMessage.Content content = new IMessage.Content();
        content.setLocation(location);
        content.setUUID(uuId);
        sendMessageContentPeer(content, relationType);
    }

    /**
     * 发送语音
     *
     * @param map
     * @param relationType
     */
    private void sendMessageVoice(ReadableMap map, int relationType) {
        // url is the FileCache key returned by stopRecordingVoice. sendMessagePeer turns it into a
        // file path with getCachedFilePath before uploading.
        ReadableMap data = map.getMap("data");
        String uuId = data.getString("messageID");
        int duration = data.getInt("duration");
        String filePath = data.getString("url");
        IMessage.Audio audio = IMessage.newAudio(filePath, duration, uuId);
        IMessage.Content content = new IMessage.Content();
        content.setAudio(audio);
        content.setUUID(uuId);
        sendMessageContentPeer(content, relationType);

    }

    /**
     * 发送视频
     *
     * @param map
     * @param relationType
     */
    private void sendMessageVideo(ReadableMap map, int relationType) {
        // The thumbnail is rescaled to 640 px high with its aspect ratio kept, re-encoded as JPEG
        // at quality 100 and cached under a fresh key. Both URLs in the message get a file:
        // prefix, which sendMessagePeer strips again.
        ReadableMap data = map.getMap("data");
        String uuId = data.getString("messageID");
        String filePath = data.getString("filePath");
        String thumbnail = data.getString("thumbnail");
        int duration = data.getInt("duration");
        FileCache fileCache = FileCache.getInstance();
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnail);
        int thumbnailWidth = 640;
        int thumbnailHeigth = 640;
        // For example, a 480x360 thumbnail gives 480*640/360 = 853, so it is scaled to 853x640,
        // and those numbers go into the message as the video's size.
        thumbnailWidth = (int) (bitmap.getWidth() * 640.0 / bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, thumbnailWidth, thumbnailHeigth, true);
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
        String tURL = localImageURLPeer();
        try {
            fileCache.storeByteArray(tURL, ostream);
            IMessage.Video video = IMessage.newVideo(uuId, thumbnailWidth, thumbnailHeigth, duration,
                    "file:" + fileCache.getCachedFilePath(tURL), "file:" + filePath);
            IMessage.Content content = new IMessage.Content();
            content.setVideo(video);
            content.setUUID(uuId);
            sendMessageContentPeer(content, relationType);
        } catch (IOException e) {
            // If caching the thumbnail fails, the exception is only logged: nothing is stored or
            // sent for this video, and sendMessage still resolves.
            e.printStackTrace();
        }
    }

    /**
     * 发送消息文字
     *
     * @param map
     */
    private void sendMessageText(ReadableMap map, int relationType) {
        // atRemind holds the mentioned user IDs. An empty array, or a null returned for it, leaves
        // the content without a mention list.
        ReadableMap data = map.getMap("data");
        String uuId = data.getString("messageID");
        IMessage.Content content = new IMessage.Content();
        content.setUUID(uuId);
        content.setText(data.getString("text"));
        ReadableArray atIDS = data.getArray("atRemind");
        if (atIDS != null && atIDS.size() > 0) {
            int[] ats = new int[atIDS.size()];
            for (int i = 0; i < atIDS.size(); i++) {
                ats[i] = atIDS.getInt(i);
            }
            content.setAtRemind(ats);
        }
        sendMessageContentPeer(content, relationType);
    }

    /**
     * Builds a pseudo URL that serves only as a FileCache key. Each call draws a new random UUID,
     * so an image and its thumbnail get separate cache entries.
     */
    private String localImageURLPeer() {
        return "http://localhost/images/" + UUID.randomUUID().toString() + ".png";
    }

    /**
     * The full bitmap is cached at its original pixel size. Only the width and height declared in
     * the message are scaled to a 640 px height, while the thumbnail is really resized to 256 px
     * wide.
     */
    private void sendImageMessagePeer(Bitmap bitmap, String id, int relationType) {
        double w = bitmap.getWidth();
        double h = bitmap.getHeight();
        double thumbnailWidth = 256.0;
        double thumbnailHeigth = 256.0;
        double width = 640.0;
        double height = 640.0;

        // For example, a 1200x800 photo is declared as 640*1200/800 = 960 by 640. Its thumbnail
        // height is 800*256/1200 = 170.67, truncated to 170, so the thumbnail is 256x170.
        width = width * w / h;

        thumbnailHeigth = h * thumbnailWidth / w;

        Bitmap thumbnailBmp = Bitmap.createScaledBitmap(bitmap, (int) thumbnailWidth,
                (int) thumbnailHeigth, true);

        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        // Both bitmaps are encoded as JPEG at quality 100 before caching.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);

        ByteArrayOutputStream thostream = new ByteArrayOutputStream();
        thumbnailBmp.compress(Bitmap.CompressFormat.JPEG, 100, thostream);

        FileCache fileCache = FileCache.getInstance();

        String url = localImageURLPeer();
        String tURL = localImageURLPeer();

        try {
            FileCache.getInstance().storeByteArray(url, ostream);
            FileCache.getInstance().storeByteArray(tURL, thostream);


            String path = fileCache.getCachedFilePath(url);
            String thumbanilPath = fileCache.getCachedFilePath(tURL);
            // The thumbnail file is moved to the full image's cached path plus the suffix
            // @256w_256h_0c. The message carries only the image path, and the thumbnail sits at
            // that path plus the suffix. The boolean that renameTo returns is not checked.
            String resizePath = path + "@256w_256h_0c";
            File file = new File(thumbanilPath);
            file.renameTo(new File(resizePath));

            IMessage.Image imgContent = IMessage.newImage("file:" + path, (int) width, (int) height, id);
            IMessage.Content content = new IMessage.Content();
            content.setUUID(id);
            content.setImage(imgContent);
            sendMessageContentPeer(content, relationType);

        } catch (IOException e) {
            // A failed cache write is only logged: the image is neither stored nor sent.
            e.printStackTrace();
        }

    }

    //聊天图片
    private void sendMessageImage(ReadableArray array, int relationType) {

        // Each entry becomes its own message with its own messageID. Entries are decoded from
        // their file paths and sent in array order.
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            String image = map.getString("filePath");
            String uuId = map.getString("messageID");
            Bitmap bitmap = BitmapFactory.decodeFile(image);
            sendImageMessagePeer(bitmap, uuId, relationType);
        }

    }

    /**
     * Builds the outgoing IMessage: the sender is the current user, the receiver comes from the
     * fields set by sendMessage, and the timestamp is in epoch seconds. It then attaches the
     * current sender info to the content and, for groups, the stored group details.
     */
    private void sendMessageContentPeer(IMessage.Content content, int relationType) {

        IMessage message = new IMessage();

        message.senderAppID = ChatUtil.getImAppID();
        message.receiverAppID = peerAppID;
        message.senderID = ChatUtil.getCurrentUserID();
        message.receiverID = messagePeerUID;
        message.timestamp = now();
        message.isOutgoing = true;

        UserMessageManager userMessageManager = new UserMessageManager(context);
        IMessage.SenderInfo imSender = userMessageManager.getCurrentSender();
        content.setSenderInfo(imSender);
        // For groups, the stored relation row of messagePeerUID supplies the group ID, name and
        // photo embedded in the content. If that row is missing, this throws and sendMessage
        // rejects.
        if (relationType != 0) {
            RelationInfoBean relationInfoBean = new UserMessageManager(ChatModule.this.context).getRelationInfo(messagePeerUID, relationType, ChatUtil.getCurrentUserID());
            IMessage.GroupInfo imGroupInfo = new IMessage.GroupInfo();
            imGroupInfo.setGroupId((int) relationInfoBean.getRelationID());
            imGroupInfo.setGroupName(relationInfoBean.getRelationName());
            imGroupInfo.setGroupAvatar(relationInfoBean.getRelationPhoto());
            content.setGroupInfo(imGroupInfo);
        }

        // The message is stored before it is sent, so when sendMessagePeer reports a failure and
        // updates the status, the row already exists.
        message.setContent(content);

        //保存消息到数据库
        saveMessagePeer(message, relationType);

        //发送消息到im
        sendMessagePeer(message, relationType);
    }

    /**
     * Image, audio and video are recorded in ChatUtil.uploadQueueMap (UUID to relation type) so
     * that a later upload failure can find the conversation. The containsKey check keeps a resend
     * from replacing an existing entry. The outbox instance is picked by relationType, 0 for peer
     * and 1 for group.
     */
    private void sendMessagePeer(IMessage message, int relationType) {
        String url;

        if (message.content.getType() == MessageType.MESSAGE_AUDIO) {

            if (!ChatUtil.uploadQueueMap.containsKey(message.getUUID())) {
                ChatUtil.uploadQueueMap.put(message.getUUID(), relationType);
            }
            IMessage.Audio audio = message.content.getAudio();
            // Audio content carries a FileCache key, so it is resolved to a path here, whereas
            // images and videos carry file: URLs.
            url = FileCache.getInstance().getCachedFilePath(audio.url);
            message.setUploading(true);
            PeerGroupOutbox.getInstance(relationType).uploadAudio(message, url, context);

        } else if (message.content.getType() == MessageType.MESSAGE_IMAGE) {
            if (!ChatUtil.uploadQueueMap.containsKey(message.getUUID())) {
                ChatUtil.uploadQueueMap.put(message.getUUID(), relationType);
            }
            IMessage.Image image = message.content.getImage();
            // "file:".length() is 5, so "file:/data/x.jpg" becomes "/data/x.jpg".
            url = image.url.substring("file:".length());
            message.setUploading(true);
            PeerGroupOutbox.getInstance(relationType).uploadImage(message, url, context);
        } else if (message.content.getType() == MessageType.MESSAGE_VIDEO) {
            if (!ChatUtil.uploadQueueMap.containsKey(message.getUUID())) {
                ChatUtil.uploadQueueMap.put(message.getUUID(), relationType);
            }
            IMessage.Video video = message.content.getVideo();
            String videoUrl = video.url.substring("file:".length());
            String thumbnailUrl = video.thumbnail.substring("file:".length());
            message.setUploading(true);
            PeerGroupOutbox.getInstance(relationType).uploadVideo(message, videoUrl, thumbnailUrl, context);
        } else {
            // Text, location and recall go straight to IMService as raw content JSON with the
            // stored local ID. A false return marks the row failed and emits the new state at
            // once; delivery results otherwise arrive through the ACK and failure callbacks.
            IMMessage msg = new IMMessage();
            msg.sender = message.getSender();
            msg.receiver = message.getReceiver();
            msg.content = message.content.getRaw();
            msg.msgLocalID = message.msgLocalID;
            IMService im = IMService.getInstance();
            if (relationType == 0) {
                if (!im.sendPeerMessage(msg)) {
                    //发送消息失败
                    updateMessageStatus(msg.msgLocalID, msg.receiver, msg.sender, relationType);
                }
            } else {
                if (!im.sendGroupMessage(msg)) {
                    //发送消息失败
                    updateMessageStatus(msg.msgLocalID, msg.receiver, msg.sender, relationType);
                }
            }
        }
    }

    /**
     * Gson parses the raw JSON back into a fresh Content so the recall field can be read.
     */
    private void saveMessagePeer(IMessage message, int relationType) {
        IMessage.Content content = message.content;
        Gson gson = new Gson();
        IMessage.Content messageContent = gson.fromJson(content.getRaw(), IMessage.Content.class);

        // A normal message is added with direction 0 when the current user sent it, otherwise 1,
        // and with status 4. The returned bean updates the conversation cache and is handed to
        // ChatUtil.setFirstLocalMessage; sendNewsMessageReact later looks up such entries by
        // message ID.
        if (messageContent.getRecall() == null) {
            //保存消息
            SaveUserMessageBean saveUserMessageBean = new UserMessageManager(getReactApplicationContext())
                    .addMessage(message,relationType,(message.getSender() == ChatUtil.getCurrentUserLongID() ? 0 : 1), 4,ChatUtil.getCurrentUserID());
            //更新上下文
            CacheHistoricalMessage.setHistoricalMessageList(saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean());
            //查询是否是第一次
            ChatUtil.setFirstLocalMessage(saveUserMessageBean);

        } else {
            // A recall marks the original row and takes over its local message ID, so the recall
            // goes out under the recalled message's msgLocalID. getLastMessage then reloads that
            // conversation's latest message into the cache.
            message.msgLocalID = new UserMessageManager(getReactApplicationContext())
                    .updateMessageReCall(message.getSender(), message.getReceiver(), relationType, message.getUUID())
                    .getLocalMessageID();
            //更新上下文
            CacheHistoricalMessage.getLastMessage(getReactApplicationContext(),
                    message.getSender(), message.getReceiver(), relationType);

        }

    }

    /**
     * Current time in whole epoch seconds, cast to int; for example 1,700,000,000,123 ms becomes
     * 1,700,000,000.
     */
    private int now() {
        return (int) (new Date().getTime() / 1000);
    }

    private int now(Date date) {
        return (int) (date.getTime() / 1000);
    }

    /**
     * 查询指定人的聊天会话
     *
     * @param map     参数
     * @param promise
     */
    @ReactMethod
    public void getUserConversation(ReadableMap map, Promise promise) {
        // The appID from JS, when given, replaces this app's IM ID when the long conversation ID
        // is built.
        try {
            // 判定C端服务器ID
            int relationID = map.getInt("relationID");
            int relationType = map.getInt("relationType");
            int appID = ChatUtil.getImAppID();
            if (map.hasKey("appID")) {
                appID = map.getInt("appID");
            }

            // 获取上下文 判定IM服务器ID
            CacheHistoricalMessage.getLastMessage(getReactApplicationContext(), ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType);
            // getLastMessage just above reloads the conversation into CacheHistoricalMessage
            // before get reads it. A null result means the conversation no longer exists, so the
            // promise rejects with code -10.
            HistoricalMessageBean cacheMessage = CacheHistoricalMessage.get(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType);
            if (cacheMessage == null) {
                promise.reject("-10", "会话已删除");
            } else {
                // 每条会话在SQLite中不存在消息
                if (cacheMessage.getUserMessageBean() != null) {
                    // A missing preview text is computed when it is needed and written back only
                    // if computing produced one, so later reads skip this step.
                    if (TextUtils.isEmpty(cacheMessage.getUserMessageBean().getShowText())) {
                        ChatUtil.setMessageShowText(cacheMessage.getUserRelationBean().getRelationID(), cacheMessage.getUserMessageBean());
                        if (!TextUtils.isEmpty(cacheMessage.getUserMessageBean().getShowText())) {
                            new UserMessageManager(getReactApplicationContext())
                                    .updateMessage(cacheMessage.getUserMessageBean());
                        }
                    }
                }
                promise.resolve(ChatUtil.getHisUserMessage(cacheMessage.getUserRelationBean(), cacheMessage.getUserMessageBean()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 获取指定人的聊天记录（本地）
     *
     * @param map     参数
     * @param promise
     */
    @ReactMethod
    public void getMessageList(ReadableMap map, Promise promise) {
        // Unless JS gives other values, maxLocalID 0 and pageSize 20 are passed to getUserMessage,
        // which decides how they bound the page.
        try {
            // 判定C端服务器ID 判定IM服务器ID
            int appID = ChatUtil.getImAppID();
            int receiveID = map.getInt("receiveID");
            int chatType = map.getInt("chatType");
            if (map.hasKey("peerAppID")) {
                appID = map.getInt("peerAppID");
            }

            int maxLocalID = 0;
            if (map.hasKey("maxLocalID")) {
                maxLocalID = map.getInt("maxLocalID");
            }

            int pageSize = 20;
            if (map.hasKey("pageSize")) {
                pageSize = map.getInt("pageSize");
            }

            UserMessageManager userMessageManager = new UserMessageManager(getReactApplicationContext());
            List<UserMessageBean> list = userMessageManager
                    .getUserMessage(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(receiveID, appID), chatType, maxLocalID, pageSize);
            List<UserMessageBean> messageList = new ArrayList<>();
            WritableArray writableArray = Arguments.createArray();
            for (int i = 0; i < list.size(); i++) {

                // A row without preview text gets one computed in place before it is converted, so
                // JS already sees it. Rows that gained a text are collected and written back in
                // one batch after the promise resolves.
                if (TextUtils.isEmpty(list.get(i).getShowText())) {
                    ChatUtil.setMessageShowText(ChatUtil.getLongID(receiveID, appID), list.get(i));
                    if (!TextUtils.isEmpty(list.get(i).getShowText())) {
                        messageList.add(list.get(i));
                    }
                }

                writableArray.pushMap(ChatUtil.getUserMessageMap(list.get(i)));
            }

            promise.resolve(writableArray);
            new UserMessageManager(getReactApplicationContext())
                    .updateMessage(messageList);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 开始录制时长
     */
    private void startRecordingPermission(Promise promise, ReadableMap map) {
        // RECORD_AUDIO is requested through AndPermission. On grant, recording starts and the
        // promise resolves with code 1; on denial it rejects with -100. Only these callbacks
        // settle the promise.
        AndPermission.with(context)
                .permission("android.permission.RECORD_AUDIO")
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            startRecordingVoice(map);
                            promise.resolve(getMessageCommon(1, ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                            promise.reject(e);
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        promise.reject("-100", "授权失败");
                    }
                })
                .start();

    }

    /**
     * 开始录制时长
     */
    private void startRecordingVoice(ReadableMap map) {
        // chatType and messageID are kept in fields for stopRecordingVoice, which generates an ID
        // when messageID is empty.
        relationType = map.getInt("chatType");
        voiceMessageID = map.getString("messageID");

        // When DeviceUtil reports full storage, a toast is shown and no recording starts.
        if (DeviceUtil.isFullStorage()) {
            Toast.makeText(this.getCurrentActivity(), "您没有可用的SD卡，请退出U盘模式或者插入SD卡", Toast.LENGTH_SHORT).show();
            return;
        }

        // Playback is stopped, and any running take is ended along with its timers, before the
        // shared file is deleted. The new take then starts from an empty file.
        if (audioUtil.isPlaying()) {
            audioUtil.stopPlay();
        }

        if (audioRecorder.isRecording()) {
            stopRecord();
        }
        File file = new File(recordFileName);
        file.delete();

        audioRecorder.startRecord();
        mBegin = new Date();
        sixtySecondsTimer = new Timer();
        // After maxAudioDuration the take is stopped on the main thread and a RecordingVoiceOver
        // view event tells JS that the take has ended.
        sixtySecondsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //超出时间自动发送
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRecord();
                        sendRecordingVoiceOver();
                    }
                });
            }
        }, maxAudioDuration);


        recordingTimer = new Timer();
        // Volume polling every 100 ms and the countdown every 1000 ms both start at once, with
        // delay 0.
        recordingTimer.schedule(new VolumeTimerTask(), 0, 100);

        countTimer = new Timer();
        countTimer.schedule(new CountTimerTask(), 0, 1000);
    }

    /**
     * Runs on the Timer thread and forwards each tick to refreshCount on the main looper.
     */
    private class CountTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshCount();
                }
            });
        }
    }

    /**
     * Runs on the Timer thread and forwards each tick to refreshVolume on the main looper.
     */
    private class VolumeTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshVolume();
                }
            });
        }
    }

    /**
     * Cancels and nulls each timer, then stops the recorder if it is running. Every step is
     * guarded, so repeated calls or calls with nothing running do nothing.
     */
    private void stopRecord() {
        if (sixtySecondsTimer != null) {
            sixtySecondsTimer.cancel();
            sixtySecondsTimer = null;
        }

        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }

        if (audioRecorder.isRecording()) {
            audioRecorder.stopRecord();
        }
    }

    /**
     * Gives each finished take a fresh .amr pseudo URL that serves as its FileCache key.
     */
    private String localAudioURL() {
        return "http://localhost/audios/" + UUID.randomUUID().toString() + ".amr";
    }

    /**
     * Called through the handler registered with ChatUtil.addUserInfoHandler. It updates names and
     * photos in the conversation cache and emits UserInfoChange so open chat views can refresh.
     */
    @Override
    public void relationInfoEvent(RelationInfoBean relationInfoBean) {
        CacheHistoricalMessage.setUserInfo(relationInfoBean);
        setChatViewEventMessage(ChatUtil.ChatViewEventType.UserInfoChange.ordinal(), ChatUtil.getUserInfoMap(relationInfoBean));
    }

    /**
     * Ticks already queued can arrive after stopRecord, so it returns when the recorder has
     * stopped. A failing amplitude read counts as 0, and nothing is emitted for 0.
     */
    private void refreshVolume() {
        if (!audioRecorder.isRecording()) {
            return;
        }
        int amplitude = 0;
        try {
            amplitude = audioRecorder.getMaxAmplitude();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (amplitude != 0) {
            // Dividing by 0x8000 (32768) scales the amplitude into 0..1; for example, 16384 sends
            // 0.5.
            float db = (1.0f * amplitude) / 0x8000;
            setVoiceChangeScale(db);
        }
    }

    /**
     * 录音剩余秒数，最后10秒开始通知
     */
    private void refreshCount() {
        Date now = new Date();
        // A long is divided by an int, so the value is already whole seconds before Math.floor,
        // and +1 rounds it up. Example: 52.3 s into a 60 s take gives 7700/1000 = 7, plus 1 = 8,
        // which is emitted. At exactly 50 s it gives 11 and nothing is sent, so the countdown
        // starts just after 50 s.
        int second = (int) Math.floor((mBegin.getTime() + maxAudioDuration - now.getTime()) / 1000) + 1;
        if (second <= 10) {
            setVoiceChangeLast(second);
        }
    }

    /**
     * 发出语音停止播放通知
     */
    private void sendStopVoice() {
        WritableMap map = Arguments.createMap();
        setChatViewEventMessage(ChatUtil.ChatViewEventType.StopVoice.ordinal(), map);
    }

    /**
     * 发出录音结束通知
     */
    private void sendRecordingVoiceOver() {
        WritableMap map = Arguments.createMap();
        setChatViewEventMessage(ChatUtil.ChatViewEventType.RecordingVoiceOver.ordinal(), map);
    }


    /**
     * 通知发送消息状态
     */
    private void setSendMessageStatus(UserMessageBean userMessageBean) {
        // Emits the row's full message map on chatMessageStateChange.
        setChatMessageStateChange(ChatUtil.getUserMessageMap(userMessageBean));
    }

    /**
     * 录音剩余时间渐变通知
     */
    private void setVoiceChangeLast(int time) {
        WritableMap map = Arguments.createMap();
        map.putInt("second", time);
        setChatViewEventMessage(ChatUtil.ChatViewEventType.VoiceChangeLast.ordinal(), map);
    }

    /**
     * 录音音量变化通知
     *
     * @param scale 音量取值 0~1
     */
    private void setVoiceChangeScale(float scale) {
        WritableMap map = Arguments.createMap();
        map.putDouble("scale", scale);
        setChatViewEventMessage(ChatUtil.ChatViewEventType.VoiceChangeScale.ordinal(), map);
    }


    /**
     * Wraps any view event as {type, data} and emits it on chatViewMessage. type is the ordinal of
     * ChatUtil.ChatViewEventType, so reordering that enum changes the numbers JS receives.
     */
    private void setChatViewEventMessage(int type, WritableMap map) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("type", type);
        writableMap.putMap("data", map);
        setChatViewMessage(writableMap);
    }

    /**
     * Shared reply shape {code, message}. Code 1 means the action ran; playVoice sends 0 when the
     * file still has to be downloaded.
     */
    private WritableMap getMessageCommon(int code, String message) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("code", code);
        writableMap.putString("message", message);
        return writableMap;
    }

    /**
     * 指定会话列表餐
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void messageCommon(ReadableMap map, Promise promise) {
        // Dispatches on type: 1 pin, 2 delete conversation, 3 mark read, 4 play voice, 5 start
        // recording, 6 stop playback, 7 resend, 8 delete messages, 9 relation info, 10 stop and
        // keep the take, 11 stop without keeping, 12 clear mentions. Types 4, 5, 9 and 10 pass the
        // promise to their helper, which settles it; the others resolve with code 1 here.
        try {
            int type = map.getInt("type");
            switch (type) {
                case 1://置顶
                    ReadableMap conversationInfoMap = map.getMap("data");
                    hisMessageIsTop(conversationInfoMap);
                    promise.resolve(getMessageCommon(1, ""));
                    break;
                case 2://删除
                    ReadableMap deleteConversationMap = map.getMap("data");
                    deleteHisMessage(deleteConversationMap);
                    promise.resolve(getMessageCommon(1, ""));
                    break;
                //改变会话列表消息已读状态
                case 3:
                    updateHisMessageCountIsReader(map.getMap("data"));
                    promise.resolve(getMessageCommon(1, ""));
                    break;
                //播放语音
                case 4:
                    playVoice(map.getMap("data"), promise);
                    break;
                //停止播放语音
                case 6:
                    stopVoice();
                    promise.resolve(getMessageCommon(1, ""));
                    break;
                //开启语音录制(请求权限)
                case 5:
                    startRecordingPermission(promise, map.getMap("data"));
                    break;
                //重发消息
                case 7:
                    resendMessage(map.getMap("data"));
                    promise.resolve(getMessageCommon(1, ""));
                    break;
                //删除消息
                case 8:
                    deleteMessage(map.getMap("data"));
                    promise.resolve(getMessageCommon(1, ""));
                    break;
                //群组基本信息
                case 9:
                    getUserRelationInfo(map.getMap("data"), promise);
                    break;
                //停止语音录制
                case 10:
                    stopRecordingVoice(promise);
                    break;
                //停止语音录制
                case 11:
                    stopRecord();
                    promise.resolve(getMessageCommon(1, ""));
                    break;
                //清除@
                case 12:
                    removeAtRemind(map.getMap("data"));
                    promise.resolve(getMessageCommon(1, ""));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getCurrentUserProFile(Promise promise) {
        try {
            // The current user's own profile is the type-0 relation row whose relation ID and
            // owner are both the current user's long ID.
            RelationInfoBean relationInfoBean = new UserMessageManager(getReactApplicationContext()).getRelationInfo(ChatUtil.getCurrentUserLongID(), 0, ChatUtil.getCurrentUserLongID());
            promise.resolve(ChatUtil.getUserInfoMap(relationInfoBean));
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void updateCurrentUserProFile(ReadableMap map, Promise promise) {
        // The in-memory profile is updated first. The stored row changes only if one exists, and
        // the promise resolves true either way.
        ChatUtil.setCurrentUserInfo(map.getString("userName"), map.getString("userPhoto"));
        //修改
        RelationInfoBean relationInfoBean = new UserMessageManager(getReactApplicationContext()).getRelationInfo(ChatUtil.getCurrentUserLongID(), 0, ChatUtil.getCurrentUserLongID());
        if (relationInfoBean != null) {
            relationInfoBean.setRelationName(map.getString("userName"));
            relationInfoBean.setRelationPhoto(map.getString("userPhoto"));
            new UserMessageManager(getReactApplicationContext()).saveRelationInfo(relationInfoBean);
        }
        promise.resolve(true);
    }

    private void stopRecordingVoice(Promise promise) {

        // An ID is generated when the take was started without one; timers and recorder are then
        // stopped so the file is complete before it is measured.
        if (TextUtils.isEmpty(voiceMessageID)) {
            voiceMessageID = UUID.randomUUID().toString();
        }

        stopRecord();

        String path = audioRecorder.getPathName();


        try {
            long milliSecond = AudioUtil.getAudioDuration(path);
            // Recordings under one second are dropped with a toast and a rejection.
            if (milliSecond < 1000) {
                Toast.makeText(context, "录音时间太短", Toast.LENGTH_LONG).show();
                promise.reject("-1", "录音时间太短");
                return;
            }
            // The duration is rounded to whole seconds: 2600 ms gives 3, and 1499 ms gives 1.
            long second = Math.round(milliSecond / 1000.0);
            IMessage.Audio audioContent = IMessage.newAudio(localAudioURL(), second, voiceMessageID);
            FileInputStream rs = new FileInputStream(new File(path));
            FileCache fileCache = FileCache.getInstance();
            String url = audioContent.url;
            // The take is copied from the shared file into FileCache under a fresh key, and that
            // key is returned as url. When the audio is sent, sendMessagePeer turns it back into a
            // path with getCachedFilePath.
            fileCache.storeFile(url, rs);
            WritableMap map = ChatUtil.getAudioWritableMap(voiceMessageID, (int) audioContent.duration, url);
            promise.resolve(map);

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }

    }

    /**
     * Resolves at once with an array holding the stored profile, or an empty array if there is
     * none.
     */
    private void getUserInfo(int receiveID, int peerAppID, Promise promise) {
        UserMessageManager userMessageManager = new UserMessageManager(getReactApplicationContext());
        RelationInfoBean relationInfoBean = userMessageManager.getRelationInfo(ChatUtil.getLongID(receiveID, peerAppID), 0, ChatUtil.getLongID(receiveID, peerAppID));

        WritableArray writableArray = Arguments.createArray();

        boolean isSelect = false;
        if (relationInfoBean != null) {
            writableArray.pushMap(ChatUtil.getUserInfoMap(relationInfoBean));
            isSelect = true;
        }
        // When nothing was stored, a download starts after resolving and gets no callback, so this
        // promise never sees its result.
        promise.resolve(writableArray);
        if (!isSelect) {
            List<Long> idList = new ArrayList<>();
            idList.add(ChatUtil.getLongID(receiveID, peerAppID));
            new UserMessageManager(getReactApplicationContext()).downUserInfo(idList, null);
        }
    }

    /**
     * Builds {groupId, memberId[]} from long IDs; a member without appID takes the group's appID.
     * An exception is swallowed and leaves the object as filled so far.
     */
    private JSONObject getGroupMembers(ReadableMap map) {
        JSONObject membersJS = new JSONObject();
        try {
            int groupID = map.getInt("groupID");
            int appID = map.getInt("appID");
            membersJS.put("groupId", ChatUtil.getLongID(groupID, appID));
            JSONArray jsonArray = new JSONArray();
            ReadableArray readableArray = map.getArray("members");
            for (int i = 0; i < readableArray.size(); i++) {
                ReadableMap member = readableArray.getMap(i);
                int memberAppID = appID;
                if (member.hasKey("appID")) {
                    memberAppID = member.getInt("appID");
                }
                jsonArray.put(ChatUtil.getLongID(member.getInt("userID"), memberAppID));
            }
            membersJS.put("memberId", jsonArray);
        } catch (Exception e) {

        }
        return membersJS;
    }

    /**
     * 解散群聊
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void disbandGroup(ReadableMap map, Promise promise) {
        int groupID = map.getInt("groupID");
        int appID = map.getInt("appID");
        ChatNetWork.disbandGroup(getReactApplicationContext(), groupID, promise);
    }

    /**
     * 移除成员
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void removeGroupMembers(ReadableMap map, Promise promise) {
        // Sends only the userID of the first entry of members.
        ChatNetWork.removeGroupMembers(getReactApplicationContext(), map.getInt("groupID"), map.getArray("members").getMap(0).getInt("userID"), promise);
    }

    /**
     * 退出群聊
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void exitGroup(ReadableMap map, Promise promise) {
        ChatNetWork.exitGroup(getReactApplicationContext(), map.getInt("groupID"), promise);
    }

    /**
     * 添加群成员
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void addGroupMembers(ReadableMap map, Promise promise) {
        // Collects each member's userID in order. A read error rejects the promise before the
        // server is called.
        try {
            int groupID = map.getInt("groupID");
            ReadableArray members = map.getArray("members");
            int[] ids = new int[members.size()];
            for (int i = 0; i < members.size(); i++) {
                ids[i] = members.getMap(i).getInt("userID");
            }
            ChatNetWork.addGroupMembers(getReactApplicationContext(), groupID, ids, promise);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * 获取群信息
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void singleLoadGroupInfo(ReadableMap map, Promise promise) {
        // Local group info is used only when both the group row and its member list exist and the
        // String.hashCode of their Gson JSON matches the values saved in the im_group_<groupID>
        // preferences; otherwise the info is fetched from the server.
        try {
            int groupID = map.getInt("groupID");
            int appID = map.getInt("appID");
            SharedPreferences preferences = context.getSharedPreferences("im_group_" + groupID, Context.MODE_PRIVATE);
            // A missing key reads as 0, so the first call fetches unless a JSON string happens to
            // hash to 0.
            int groupInfoMD5 = preferences.getInt("groupInfo", 0);
            int groupUserInfoMD5 = preferences.getInt("groupUserInfo", 0);
            GroupInfoBean groupInfoBean = new UserMessageManager(getReactApplicationContext()).getGroupInfo(groupID, ChatUtil.getCurrentUserID());
            List<UserInfoBean> userList = new UserMessageManager(getReactApplicationContext()).getGroupUserInfo(ChatUtil.getCurrentUserLongID(), groupID);
            if (groupInfoBean == null || userList == null || new Gson().toJson(groupInfoBean).hashCode() != groupInfoMD5 || new Gson().toJson(userList).hashCode() != groupUserInfoMD5) {
                // After the fetch, the store is read again and the new hashes are saved, so a
                // later call with unchanged data is served locally. An empty result or a missing
                // group row rejects with -100.
                ChatNetWork.getGroupInfo(context, groupID, new RelationInfoCallback() {
                    @Override
                    public void onSuccess(List<RelationInfoBean> list) {
                        if (list != null && list.size() > 0) {
                            GroupInfoBean groupInfoBean = new UserMessageManager(getReactApplicationContext()).getGroupInfo(ChatUtil.getLongID(groupID, appID), ChatUtil.getCurrentUserLongID());
                            if (groupInfoBean != null) {
                                List<UserInfoBean> userList = new UserMessageManager(getReactApplicationContext()).getGroupUserInfo(ChatUtil.getCurrentUserLongID(), groupID);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("groupInfo", new Gson().toJson(groupInfoBean).hashCode());
                                editor.putInt("groupUserInfo", new Gson().toJson(userList).hashCode());
                                editor.apply();
                                promise.resolve(ChatUtil.getGroupInfoMap(groupInfoBean, userList));
                            } else {
                                promise.reject("-100", "查找群组信息失败");
                            }
                        } else {
                            promise.reject("-100", "查找群组信息失败");
                        }
                    }
                });
            } else {
                promise.resolve(ChatUtil.getGroupInfoMap(groupInfoBean, userList));
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 获取联系人
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void singleLoadUserInfo(ReadableMap map, Promise promise) {
        // Looks for a stored one-to-one relation first. Otherwise it fetches the user by long ID
        // and resolves from the relation stored for the first returned entry, rejecting with -100
        // when there is none.
        try {
            int appID = map.getInt("appID");
            int userID = map.getInt("userID");
            UserMessageManager userMessageManager = new UserMessageManager(context);
            UserRelationBean userRelationBean = userMessageManager.getByUserRelation(ChatUtil.getCurrentUserLongID(), userID, 0);
            if (userRelationBean == null) {
                ChatNetWork.getUserInfo(context, new long[]{ChatUtil.getLongID(userID, appID)}, new RelationInfoCallback() {
                    @Override
                    public void onSuccess(List<RelationInfoBean> list) {
                        if (list != null && list.size() > 0) {
                            UserRelationBean userRelationBean = new UserMessageManager(getReactApplicationContext()).getByUserRelation(ChatUtil.getCurrentUserLongID(), list.get(0).getRelationID(), list.get(0).getRelationType());
                            if (userRelationBean != null) {
                                promise.resolve(ChatUtil.getUserInfo(userRelationBean));
                            } else {
                                promise.reject("-100", "查找用户信息失败");
                            }
                        } else {
                            promise.reject("-100", "查找用户信息失败");
                        }
                    }
                });
            } else {
                promise.resolve(ChatUtil.getUserInfo(userRelationBean));
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    private void getUserRelationInfo(ReadableMap map, Promise promise) {
        try {
            int receiveID = map.getInt("receiveID");
            int chatType = map.getInt("chatType");
            int peerAppID = ChatUtil.getImAppID();
            if (map.hasKey("peerAppID")) {
                peerAppID = map.getInt("peerAppID");
            }
            // chatType 0 returns the peer's profile; any other value returns the group's member
            // list.
            if (chatType == 0) {
                getUserInfo(receiveID, peerAppID, promise);
            } else {
                getGroupUser(receiveID, promise);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    private void getGroupUser(int groupID, Promise promise) {
        UserMessageManager userMessageManager = new UserMessageManager(getReactApplicationContext());
        List<RelationInfoBean> groupInfoBeanList = userMessageManager.getRelationInfo(1, ChatUtil.getLongID(groupID));
        // With no member rows stored, a server fetch starts without a callback, and the promise
        // resolves with an empty array.
        if (groupInfoBeanList.size() == 0) {
            ChatNetWork.getGroupInfo(getReactApplicationContext(), ChatUtil.getLongID(groupID), null);
        }
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < groupInfoBeanList.size(); i++) {
            writableArray.pushMap(ChatUtil.getUserInfoMap(groupInfoBeanList.get(i)));
        }
        promise.resolve(writableArray);
    }

    /**
     * 删除消息
     *
     * @param messageMap
     */
    private void deleteMessage(ReadableMap messageMap) {

        int relationID = messageMap.getInt("receiveID");
        int relationType = messageMap.getInt("chatType");

        // 判定C端服务器ID 判定IM服务器ID
        int appID = ChatUtil.getImAppID();
        if (messageMap.hasKey("peerAppID")) {
            appID = messageMap.getInt("peerAppID");
        }

        // 获取消息ID
        ReadableArray array = messageMap.getArray("messageID");
        String[] messageIDs = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            messageIDs[i] = array.getString(i);
        }
        // 删除消息
        UserMessageManager messageManager = new UserMessageManager(getReactApplicationContext());
        // The message IDs are deleted first; getLastMessage then re-reads the conversation so the
        // cache reflects what remains.
        messageManager.deleteMessage(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType, messageIDs);
        // 判定是否需要删除会话
        CacheHistoricalMessage.getLastMessage(getReactApplicationContext(), ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType);
    }

    /**
     * 重发消息
     *
     * @param messageMap
     */
    private void resendMessage(ReadableMap messageMap) {
        // Does nothing when the message ID is not found. Otherwise it resets the stored status to
        // 4, rebuilds an IMessage from the row and calls sendMessagePeer directly, skipping
        // saveMessagePeer so no second row is added.
        String messageID = messageMap.getString("messageID");
        int relationID = messageMap.getInt("receiveID");
        int relationType = messageMap.getInt("chatType");

        // 判定C端服务器ID 判定IM服务器ID
        int appID = ChatUtil.getImAppID();
        if (messageMap.hasKey("peerAppID")) {
            appID = messageMap.getInt("peerAppID");
        }

        UserMessageManager messageManager = new UserMessageManager(getReactApplicationContext());
        // 获取此条消息条
        UserMessageBean userMessageBean = messageManager.getMessageByID(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType, messageID);
        if (userMessageBean != null) {
            // 修改消息状态
            messageManager.updateMessageStatus(userMessageBean.getUserID(),
                    userMessageBean.getRelationID(), userMessageBean.getRelationType(),
                    userMessageBean.getMessageID(), 4);

            sendMessagePeer(getMessageByMessageBean(userMessageBean), relationType);
        }
    }

    /**
     * Plays only files already in FileCache and returns silently otherwise. Recording is stopped
     * first so the recorder and the player never run at the same time.
     */
    private void play(final IMessage imsg, final String url) {
        boolean cached = FileCache.getInstance().isCached(url);
        if (!cached) {
            return;
        }

        try {
            if (audioRecorder.isRecording()) {
                audioRecorder.stopRecord();
            }

            // Playing the same IMessage object again stops it. Any other message first stops the
            // current clip and then starts its own.
            if (this.playingMessage != null && this.playingMessage == imsg) {
                audioUtil.stopPlay();
                playingMessage.setPlaying(false);
                playingMessage = null;
            } else {
                if (this.playingMessage != null) {
                    audioUtil.stopPlay();
                    playingMessage.setPlaying(false);
                }
                String path = FileCache.getInstance().getCachedFilePath(url);
                audioUtil.startPlay(path);
                playingMessage = imsg;
                imsg.setPlaying(true);

                // Only incoming messages are flagged as listened.
                if (!imsg.isListened() && !imsg.isOutgoing) {
                    imsg.setListened(true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    private void stopVoice() {
        if (playingMessage != null) {
            audioUtil.stopPlay();
            playingMessage.setPlaying(false);
            playingMessage = null;
        }
    }

    /**
     * 播放音频
     *
     * @param map
     */
    private void playVoice(ReadableMap map, Promise promise) {
        // Rebuilds an IMessage around the stored content. Before the cache check, its audio url is
        // turned into the address used as the download key.
        String messageID = map.getString("messageID");
        int receiveID = map.getInt("receiveID");
        int chatType = map.getInt("chatType");
        int peerAppID = ChatUtil.getImAppID();
        if (map.hasKey("peerAppID")) {
            peerAppID = map.getInt("peerAppID");
        }
        //获取消息
        UserMessageManager userMessageManager = new UserMessageManager(getReactApplicationContext());
        UserMessageBean userMessageBean = userMessageManager.getMessageByID(ChatUtil.getCurrentUserLongID(),
                ChatUtil.getLongID(receiveID, peerAppID), chatType, messageID);
        if (userMessageBean != null) {

            IMessage.Audio audio = userMessageBean.getMessageContext().getAudio();
            IMessage message = new IMessage();

            message.senderAppID = ChatUtil.getImAppID();
            message.receiverAppID = peerAppID;
            message.senderID = ChatUtil.getCurrentUserID();
            message.receiverID = receiveID;

            IMessage.Audio audio1 = IMessage.newAudio(audio.getUrl(), audio.getDuration(), messageID);

            message.timestamp = now();
            message.isOutgoing = true;
            message.content = userMessageBean.getMessageContext();
            String path = audio1.url;
            if (ChatUtil.getUploadDownType() == 0) {
                if (path.startsWith("SelreRo-OSS")) {
                    path = ChatUtil.getOssUrl().replace("http://", "http://chanww.") + path.substring(20);
                } else {
                    path = audio1.url;
                }
            } else if (ChatUtil.getUploadDownType() == 1) {
                if (path.startsWith("SelreRo-File")) {
                    path = ChatUtil.getSelreRoFileDownUrl() + path;
                } else {
                    path = audio1.url;
                }
            }

            // A cached file marks the message read, resolves code 1 and starts playing. Otherwise
            // JS gets code 0 and a toast while the download starts, and the empty
            // onAudioDownloadSuccess does not start playback afterwards.
            if (FileCache.getInstance().isCached(path)) {
                userMessageBean.setIsReader(1);
                userMessageManager.updateMessageReader(userMessageBean);
                promise.resolve(getMessageCommon(1, ""));
                play(message, path);
            } else {
                Toast.makeText(context, "文件下载中", Toast.LENGTH_SHORT).show();
                promise.resolve(getMessageCommon(0, ""));
                downMessageAudio(message);
            }
        }
    }

    /**
     * 下载声音文件
     *
     * @param message
     */
    private void downMessageAudio(IMessage message) {
        // Type 0 lets AudioDownloader fetch the file itself, with a null stream. Type 1 downloads
        // the base URL plus audio.url through Uploader and hands the stream to AudioDownloader.
        // Download errors are ignored, and any other type does nothing.
        IMessage.Audio audio = message.content.getAudio();
        if (ChatUtil.getUploadDownType() == 0) {
            try {
                AudioDownloader.getInstance().downloadAudio(message, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (ChatUtil.getUploadDownType() == 1) {
            String src = audio.url;
            String url = ChatUtil.getSelreRoFileDownUrl();
            Uploader uploader = new Uploader();
            uploader.downFile(url + src, new DownFileCallBack() {

                @Override
                public void success(InputStream inputStream) {
                    try {
                        AudioDownloader.getInstance().downloadAudio(message, inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(Exception e) {

                }
            });
        }
    }

    /**
     * 下载视频
     *
     * @param map
     * @param promise
     */
    @ReactMethod
    public void downMessageVideo(ReadableMap map, Promise promise) {
        // VideoDownloader settles the promise itself; only an IOException thrown here rejects with
        // -1.
        try {
            VideoDownloader.getInstance().downloadVideo(map.getString("url"), promise);
        } catch (IOException e) {
            e.printStackTrace();
            promise.reject("-1", "下载失败");
        }
    }

    /**
     * 更新会话已读
     *
     * @param conversationMap
     */
    private void updateHisMessageCountIsReader(ReadableMap conversationMap) {
        // 判定C端服务器ID
        int appID = ChatUtil.getImAppID();
        // Sets the unread count to 0 in the store and in the cache; countChange then emits a badge
        // update if the total changed.
        if (conversationMap.hasKey("appID")) {
            appID = conversationMap.getInt("appID");
        }
        long relationID = conversationMap.getInt("relationID");
        int relationType = conversationMap.getInt("relationType");

        new UserMessageManager(getReactApplicationContext())
                .updateNotMessageCount(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType, 0);
        CacheHistoricalMessage.setIsReader(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType);

        countChange();
    }

    /**
     * Clears the mention flag in the store and in the cache, then refreshes the badge, because
     * mentions may count toward it.
     */
    private void removeAtRemind(ReadableMap map) {
        // 判定C端服务器ID
        int appID = ChatUtil.getImAppID();
        if (map.hasKey("appID")) {
            appID = map.getInt("appID");
        }
        long relationID = map.getInt("relationID");
        int relationType = map.getInt("relationType");
        new UserMessageManager(getReactApplicationContext())
                .removeAtRemind(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType);
        CacheHistoricalMessage.removeAtRemind(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType);

        countChange();

    }

    /**
     * 删除消息会话
     *
     * @param map 参数
     */
    private void deleteHisMessage(ReadableMap map) {
        // The conversation row is deleted from the store first and then from the cache, using the
        // same bean built from the JS map.
        UserRelationBean userRelationBean = ChatUtil.getUserRelationBean(map);
        new UserMessageManager(getReactApplicationContext()).deleteUserRelation(userRelationBean);
        //更新上下文
        CacheHistoricalMessage.delete(userRelationBean);
    }

    /**
     * 会话置顶
     *
     * @param conversationMap
     */
    private void hisMessageIsTop(ReadableMap conversationMap) {
        // The pin state comes from the bean built from the map: isTop 1 sends true, anything else
        // false. The server is called with no promise and the cache is updated at once, so a
        // rejected request is not reported back.
        try {
            UserRelationBean userRelationBean = ChatUtil.getUserRelationBean(conversationMap);
            JSONObject json = new JSONObject();
            if (userRelationBean.getRelationType() == 0) {
                json.put("senderId", userRelationBean.getUserID());
                json.put("recieverId", userRelationBean.getRelationID());
                // The one-to-one request uses the lower-case keys senderId, recieverId and isTop;
                // the group request uses GroupId and isTop.
                json.put("isTop", userRelationBean.getIsTop() == 1);

                ChatNetWork.changeUserProFile(json.toString(), null);
            } else {
                json.put("GroupId", userRelationBean.getRelationID());
                json.put("isTop", userRelationBean.getIsTop() == 1);
                ChatNetWork.changeGroupInfo(getReactApplicationContext(), json.toString(), null);
            }
            CacheHistoricalMessage.setIsTop(userRelationBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取会话列表(remove)
     *
     * @param promise 回执
     */
    @ReactMethod
    public void getHisList(Promise promise) {
        // Resolves with every cached conversation, filling in and saving any missing preview text.
        // After replying, it asks the server for info on conversations that have no name.
        try {
            WritableArray writableArray = Arguments.createArray();
            List<HistoricalMessageBean> list = CacheHistoricalMessage.getHistoricalMessageList(getReactApplicationContext());
            List<HistoricalMessageBean> messageList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUserMessageBean() != null && list.get(i).getUserMessageBean().getMessageContext() != null) {
                    if (TextUtils.isEmpty(list.get(i).getUserMessageBean().getShowText())) {
                        ChatUtil.setMessageShowText(list.get(i).getUserRelationBean().getRelationID(), list.get(i).getUserMessageBean());
                        if (!TextUtils.isEmpty(list.get(i).getUserMessageBean().getShowText())) {
                            new UserMessageManager(getReactApplicationContext())
                                    .updateMessage(list.get(i).getUserMessageBean());
                        }
                    }
                }
                // A conversation without a name is queued for the lookup below, but it is still
                // returned.
                if (TextUtils.isEmpty(list.get(i).getUserRelationBean().getRelationName())) {
                    messageList.add(list.get(i));
                }
                WritableMap map = ChatUtil.getHisUserMessage(list.get(i).getUserRelationBean(), list.get(i).getUserMessageBean());
                writableArray.pushMap(map);
            }
            // The reply goes out before the network requests start, so JS does not wait for them.
            // Relation type 0 fetches a user; any other type fetches a group by
            // getLongID(relationID).
            promise.resolve(writableArray);

            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getUserRelationBean().getRelationType() == 0) {
                    ChatNetWork.getUserInfo(getReactApplicationContext(), new long[]{messageList.get(i).getUserRelationBean().getRelationID()}, null);
                } else {
                    ChatNetWork.getGroupInfo(getReactApplicationContext(), ChatUtil.getLongID(messageList.get(i).getUserRelationBean().getRelationID()), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }


    /**
     * 创建群聊
     *
     * @param map     参数
     * @param promise 回执
     */
    @ReactMethod
    public void createGroup(ReadableMap map, Promise promise) {
        // groupName, isSuper, announcement and groupPhoto are optional; members is read
        // unconditionally and contributes only userIDs.
        CreateGroupBean groupBean = new CreateGroupBean();
        if (map.hasKey("groupName"))
            groupBean.setGroupName(map.getString("groupName"));
        if (map.hasKey("isSuper"))
            groupBean.setSuper(map.getBoolean("isSuper"));
        ReadableArray userInfoBeans = map.getArray("members");
        int[] memberIds = new int[userInfoBeans.size()];
        for (int i = 0; i < userInfoBeans.size(); i++) {
            ReadableMap userMap = userInfoBeans.getMap(i);
            memberIds[i] = userMap.getInt("userID");
        }
        groupBean.setMembers(memberIds);

        if (map.hasKey("announcement")) {
            groupBean.setAnnouncement(map.getString("announcement"));
        }
        if (map.hasKey("groupPhoto"))
            groupBean.setGroupPhoto(map.getString("groupPhoto"));
        ChatNetWork.createGroup(getReactApplicationContext(), groupBean, promise);
    }

    /**
     * 创建会话(remove)(基础信息查询)
     *
     * @param map     参数
     * @param promise 回执
     */
    @ReactMethod
    public void createSingle(ReadableMap map, Promise promise) {
        // Stores a one-to-one relation locally only. masterID -1 and an empty announcement fill
        // fields that groups use.
        try {
            RelationInfoBean relationInfoBean = new RelationInfoBean();
            relationInfoBean.setRelationType(0);
            relationInfoBean.setRelationID(map.getInt("userID"));
            relationInfoBean.setId(map.getString("uuId"));
            relationInfoBean.setRelationName(map.getString("userName"));
            relationInfoBean.setRelationPhoto(map.getString("photo"));
            relationInfoBean.setMasterID(-1);
            relationInfoBean.setAnnouncement("");
            relationInfoBean.setCreateID(ChatUtil.getCurrentUserID());
            new UserMessageManager(context).saveRelationInfo(relationInfoBean);
            promise.resolve("ok");
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 群信息修改
     *
     * @param map     参数
     * @param promise 回执
     */
    @ReactMethod
    public void changeGroupInfo(ReadableMap map, Promise promise) {
        // isTop, isDisturb, isContacts, isScreenNames and selfDisplayName mark a settings change;
        // groupName, announcement and groupPhoto mark an info change. The same JSON, holding every
        // given key plus GroupId, goes to each endpoint whose flag is set, and both calls receive
        // this promise.
        try {
            boolean settingFlag = false;//设置管理
            boolean infoFlag = false;//基本信息管理
            JSONObject json = new JSONObject();
            json.put("GroupId", map.getInt("groupID"));
            if (map.hasKey("isTop")) {
                settingFlag = true;
                json.put("IsTop", map.getBoolean("isTop"));
            }
            if (map.hasKey("isDisturb")) {
                settingFlag = true;
                json.put("IsDisturb", map.getBoolean("isDisturb"));
            }
            if (map.hasKey("isContacts")) {
                settingFlag = true;
                json.put("IsSaveAddressBook", map.getInt("isContacts"));
            }
            if (map.hasKey("isScreenNames")) {
                settingFlag = true;
                json.put("IsShowMembersName", map.getInt("isScreenNames"));
            }
            if (map.hasKey("selfDisplayName")) {
                settingFlag = true;
                json.put("DisplayName", map.getString("selfDisplayName"));
            }
            if (map.hasKey("groupName")) {
                infoFlag = true;
                json.put("Name", map.getString("groupName"));
            }
            if (map.hasKey("announcement")) {
                infoFlag = true;
                json.put("Announcement", map.getString("announcement"));
            }
            if (map.hasKey("groupPhoto")) {
                infoFlag = true;
                json.put("Photo", map.getString("groupPhoto"));
            }
            if (infoFlag) {
                ChatNetWork.changeGroupInfo(getReactApplicationContext(), json.toString(), promise);
            }
            if (settingFlag) {
                ChatNetWork.changeGroupSetting(getReactApplicationContext(), json.toString(), promise);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 单聊用户信息修改(置顶、免扰)
     *
     * @param map     发送参数
     * @param promise 回执
     */
    @ReactMethod
    public void changeUserInfo(ReadableMap map, Promise promise) {
        // Only the keys present in the map are sent, next to RecieverId; ChatNetWork settles the
        // promise.
        try {
            JSONObject json = new JSONObject();
            json.put("RecieverId", map.getInt("recieverId"));
            if (map.hasKey("isTop")) {
                json.put("IsTop", map.getBoolean("isTop"));
            }
            if (map.hasKey("isDisturb")) {
                json.put("IsDisturb", map.getBoolean("isDisturb"));
            }
            ChatNetWork.changeUserProFile(json.toString(), promise);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    //聊天室Start//

    @ReactMethod
    public void enterRoom(int roomID, Promise promise) {
        // Remembers the room so that RoomMessage and onDestroyRoom use the same ID.
        this.roomID = roomID;
        IMService.getInstance().enterRoom(roomID);
        promise.resolve(true);
    }

    @ReactMethod
    public void leaveRoom(int roomID, Promise promise) {
        this.roomID = roomID;
        IMService.getInstance().leaveRoom(roomID);
        promise.resolve(true);
    }

    /**
     * 删消息
     *
     * @param map     参数
     * @param promise 回执
     */
    @ReactMethod
    public void deleteMessage(ReadableMap map, Promise promise) {
        // Clears a conversation's stored messages of the given type. Unlike the private
        // deleteMessage, it does not refresh the conversation cache.
        try {
            int relationID = map.getInt("relationID");

            int appID = ChatUtil.getImAppID();
            if (map.hasKey("appID")) {
                appID = map.getInt("appID");
            }
            new UserMessageManager(getReactApplicationContext())
                    .deleteUserMessage(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), map.getInt("type"));
            promise.resolve(true);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 搜索消息
     *
     * @param map     参数
     * @param promise 回执
     */
    @ReactMethod
    public void searchMessage(ReadableMap map, Promise promise) {
        // pageIndex defaults to 0 and pageSize to 10 when absent.
        try {
            int relationID = map.getInt("relationID");
            int appID = ChatUtil.getImAppID();
            if (map.hasKey("appID")) {
                appID = map.getInt("appID");
            }
            int relationType = map.getInt("relationType");
            String searchKey = map.getString("keyword");
            int pageNumber = 0;
            int pageSize = 10;
            if (map.hasKey("pageIndex")) {
                pageNumber = map.getInt("pageIndex");
            }
            if (map.hasKey("pageSize")) {
                pageSize = map.getInt("pageSize");
            }
            List<UserMessageBean> userMessageBeanList = new ArrayList<>();
            // A keyword that is empty after trimming returns an empty array without querying the
            // store.
            if (searchKey.trim().length() != 0) {
                userMessageBeanList = new UserMessageManager(getReactApplicationContext())
                        .searchUserMessage(ChatUtil.getCurrentUserLongID(), ChatUtil.getLongID(relationID, appID), relationType, searchKey, pageNumber, pageSize);
            }
            WritableArray array = Arguments.createArray();
            for (int i = 0; i < userMessageBeanList.size(); i++) {
                array.pushMap(ChatUtil.getUserMessageMap(userMessageBeanList.get(i)));
            }
            promise.resolve(array);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * 获取未读消息个数
     *
     * @param promise 返回值
     */
    @ReactMethod
    public void getCurrentLocalBadge(Promise promise) {
        // Also refreshes the cached count, so countChange compares later totals against this
        // value.
        messageCornerCount = new UserMessageManager(getReactApplicationContext()).getMessageCornerCount(ChatUtil.getCurrentUserLongID());
        promise.resolve(messageCornerCount);
    }

    @ReactMethod
    public void clearFileCache(Promise promise) {
        FileCache.getInstance().clear();
        promise.resolve("ok");
    }

    @ReactMethod
    public void clearChatRecord(Promise promise) {
        // Deletes the current user's message databases by name prefix; the trailing underscore
        // keeps user 12 from matching Message_User_123_. Relation rows and the conversation cache
        // are cleared afterwards.
        String[] list = context.databaseList();
        for (String databaseName : list) {
            if (databaseName.startsWith("Message_Group_" + ChatUtil.getCurrentUserID() + "_") || databaseName.startsWith("Message_User_" + ChatUtil.getCurrentUserID() + "_")) {
                context.deleteDatabase(databaseName);
            }
        }
        new UserMessageManager(context).deleteUserRelation(ChatUtil.getCurrentUserID());

        CacheHistoricalMessage.clearHistoricalMessageList();
        promise.resolve("ok");
    }

    private void countChange() {
        // Example: cached 3 and a stored total of 5 emit {count: 5} on badgeCountChange and cache
        // 5; a later call still at 5 emits nothing.
        int currentMessageCornerCount = new UserMessageManager(getReactApplicationContext()).getMessageCornerCount(ChatUtil.getCurrentUserLongID());
        if (currentMessageCornerCount != messageCornerCount) {
            messageCornerCount = currentMessageCornerCount;
            WritableMap map = Arguments.createMap();
            map.putInt("count", messageCornerCount);
            getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(badgeCountChange, map);
        }
    }

    /**
     * C端服务IMSDK集成
     */
    private void RoomInit() {
        // The IM service is stopped before the UID and token change and started again afterwards,
        // so the new connection uses the current user's credentials. The room is joined only after
        // start.
        IMService.getInstance().stop();
        PeerMessageHandler.getInstance(getReactApplicationContext()).setUID(ChatUtil.getCurrentUserID());
        GroupMessageHandler.getInstance(getReactApplicationContext()).setUID(ChatUtil.getCurrentUserID());
        // 消息IMService
        IMService.getInstance().setToken(ChatUtil.getUserIMToken());
        IMService.getInstance().start();
        // Room got message
        RoomMessage();
    }

    /**
     * Room Message
     */
    private void RoomMessage() {
        // Registers for room messages, then joins the room stored in roomID.
        IMService.getInstance().addRoomObserver(this);
        IMService.getInstance().addObserver(this);
        IMService.getInstance().enterRoom(roomID);
    }

    /**
     * 离开聊天室
     */
    private void onDestroyRoom() {
        // Leaves roomID and removes the room and general observers that RoomMessage added.
        IMService.getInstance().leaveRoom(roomID);
        IMService.getInstance().removeRoomObserver(this);
        IMService.getInstance().removeObserver(this);
    }

    //聊天室End//


    @Override
    public void onConnectState(IMService.ConnectState state) {
        setSubtitle();
    }

    private void setSubtitle() {
        IMService.ConnectState connectState = IMService.getInstance().getConnectState();
        switch (connectState) {
            case STATE_CONNECTING:
            case STATE_CONNECTFAIL:
                break;
            case STATE_CONNECTED://连接成功
                break;
            case STATE_UNCONNECTED://连接断开

                break;
        }
    }

    /**
     * A null bean emits nothing.
     */
    private void newOnMessage(UserMessageBean messageBean) {
        if (messageBean != null) {
            WritableMap map = ChatUtil.getUserMessageMap(messageBean);
            setChatMessage(map);
        }
    }


    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default locale. An unparseable or null string falls back
     * to the current time.
     */
    private Date getStringByDate(String time) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Turns a stored row back into an outgoing IMessage. ChatUtil splits the long IDs into IM app
     * and user IDs, the stored local ID is kept so acknowledgements match the row, and the
     * timestamp comes from the row's creation time.
     */
    private IMessage getMessageByMessageBean(UserMessageBean userMessageBean) {
        IMessage message = new IMessage();
        message.msgLocalID = userMessageBean.getLocalMessageID();
        message.senderAppID = ChatUtil.getImAppID();
        message.receiverAppID = ChatUtil.getIMAppID(userMessageBean.getRelationID());
        message.senderID = ChatUtil.getIMUserID(userMessageBean.getUserID());
        message.receiverID = ChatUtil.getIMUserID(userMessageBean.getRelationID());
        message.setContent(userMessageBean.getMessageContext());
        Date date = getStringByDate(userMessageBean.getCreateTime());
        message.timestamp = now(date);
        message.isOutgoing = true;
        return message;
    }

    /**
     * Time of the last sound and vibration; sendNewsMessageReact alerts at most once per second.
     */
    private long intervalTime;

    /**
     * Alerts the user, then loads the message from the store by UUID and decides whether JS gets a
     * new message, a new conversation or only a send-state change.
     */
    private void sendNewsMessageReact(long currentUserID, long messagePeerUID, int relationType, String messageUUId) {
        // Example: messages at 0 ms and 400 ms alert once, and one at 1200 ms alerts again. Alert
        // errors are only logged and do not stop the processing below.
        if ((System.currentTimeMillis() - intervalTime) > 1000) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
                Vibrator myVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // 震动500ms
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    myVibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    myVibrator.vibrate(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            intervalTime = System.currentTimeMillis();
        }
        UserMessageManager messageManager = new UserMessageManager(getReactApplicationContext());
        // A null UUID is looked up as an empty string.
        UserMessageBean userMessageBean = messageManager.getMessageByID(currentUserID, messagePeerUID, relationType, messageUUId == null ? "" : messageUUId);
        if (userMessageBean != null) {
            // The sender's name and photo come from the sender's one-to-one profile owned by the
            // current user, when one is stored.
            RelationInfoBean relationInfoBean = messageManager.getRelationInfo(userMessageBean.getUserID(), 0, currentUserID);
            if (relationInfoBean != null) {
                userMessageBean.setRelationName(relationInfoBean.getRelationName());
                userMessageBean.setRelationPhoto(relationInfoBean.getRelationPhoto());
            }
            // With bit 0x80 of the send status clear, the row is handled as a new message;
            // otherwise only its send state is emitted. A new message is announced only when
            // ChatUtil holds a first-local entry for its ID.
            if ((userMessageBean.getSendStatus() & 0x80) == 0) {
                //消息创建第一条消息
                SaveUserMessageBean saveUserMessageBean = ChatUtil.getFirstLocalMessage(userMessageBean.getMessageID());
                if (saveUserMessageBean != null) {
                    // An ADD entry also emits newConversation, after filling in and saving the
                    // preview text of the cached conversation.
                    if (saveUserMessageBean.getSaveUserRelationBean().getSaveUserRelationType() == DBUtil.SaveUserRelationType.ADD) {
                        HistoricalMessageBean historicalMessageBean = CacheHistoricalMessage.get(saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean().getUserID(),
                                saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean().getRelationID(), saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean().getRelationType());
                        if (historicalMessageBean.getUserMessageBean() != null) {
                            if (TextUtils.isEmpty(historicalMessageBean.getUserMessageBean().getShowText())) {
                                ChatUtil.setMessageShowText(historicalMessageBean.getUserRelationBean().getRelationID(), historicalMessageBean.getUserMessageBean());
                                if (!TextUtils.isEmpty(historicalMessageBean.getUserMessageBean().getShowText())) {
                                    new UserMessageManager(getReactApplicationContext())
                                            .updateMessage(historicalMessageBean.getUserMessageBean());
                                }
                            }
                        }
                        setCreateNewConversation(historicalMessageBean);
                    }

                    //清空缓存
                    ChatUtil.removeFirstLocalMessage(saveUserMessageBean);
                    //通知新消息
                    newOnMessage(userMessageBean);
                    // The first-local entry is already removed and chatMessage emitted, so a
                    // repeated callback for this message emits nothing more. Audio is downloaded
                    // as soon as it is announced.
                    if (userMessageBean.getMessageType() == MessageType.MESSAGE_AUDIO) {
                        downMessageAudio(getMessageByMessageBean(userMessageBean));
                    }
                }
            } else {
                //通知发送消息状态
                setSendMessageStatus(userMessageBean);
            }
        }

    }

    /**
     * Uses ChatUtil.getConversationMessage for the payload, unlike the HistoricalMessageBean
     * overload below, which uses getHisUserMessage.
     */
    private void setCreateNewConversation(HistoricalMessageBean messageBean) {
        setNewConversation(ChatUtil.getConversationMessage(messageBean.getUserRelationBean(), messageBean.getUserMessageBean()));
    }

    private void setNewConversation(HistoricalMessageBean messageBean) {
        setNewConversation(ChatUtil.getHisUserMessage(messageBean.getUserRelationBean(), messageBean.getUserMessageBean()));
    }

    /**
     * 新消息通知
     *
     * @param map
     */
    private void setNewConversation(WritableMap map) {
        // Emits only while the JS instance is active; otherwise the event is dropped, not queued.
        ReactApplicationContext context = getReactApplicationContext();
        if (context.hasActiveCatalystInstance()) {
            context.getJSModule(RCTNativeAppEventEmitter.class).emit(newConversation, map);
        }
    }

    /**
     * 新消息通知
     *
     * @param map
     */
    private void setChatMessage(WritableMap map) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context.hasActiveCatalystInstance()) {
            context.getJSModule(RCTNativeAppEventEmitter.class).emit(chatMessage, map);
        }
    }

    /**
     * 状态新消息通知
     *
     * @param map
     */
    private void setChatMessageStateChange(WritableMap map) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context.hasActiveCatalystInstance()) {
            context.getJSModule(RCTNativeAppEventEmitter.class).emit(chatMessageStateChange, map);
        }
    }

    private void setChatViewMessage(WritableMap map) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context.hasActiveCatalystInstance()) {
            context.getJSModule(RCTNativeAppEventEmitter.class).emit(chatViewMessage, map);
        }
    }

    /**
     * The parameters arrive as receiver then sender but are passed to the store as sender then
     * receiver; the updated row is then emitted.
     */
    private void updateMessageStatus(int msgLocalID, long receiverPeerUID, long senderPeerUID, int relationType) {
        UserMessageManager messageManager = new UserMessageManager(getReactApplicationContext());
        // Status 8 is written here for a failed send and 4 when a message is saved or resent, in
        // the conversation of the send's relation type.
        UserMessageBean userMessageBean = messageManager.updateMessageStatus(senderPeerUID, receiverPeerUID, relationType, msgLocalID, 8);
        setSendMessageStatus(userMessageBean);
    }

    /**
     * Writes nothing: it re-reads the row by local ID and emits its current state, and does
     * nothing when the row is missing.
     */
    private void noticeSendMessageStatus(int msgLocalID, long peerUID, long currentUserID, int relationType) {
        UserMessageManager messageManager = new UserMessageManager(getReactApplicationContext());
        UserMessageBean userMessageBean = messageManager.getMessageByLocalMessageID(currentUserID, peerUID, relationType, msgLocalID);
        if (userMessageBean != null) {
            setSendMessageStatus(userMessageBean);
        }
    }

    /**
     * Acts only on uploads that sendMessagePeer registered. It marks them failed under the queued
     * relation type, emits the state and removes the entry, so later callbacks for the same UUID
     * are ignored.
     */
    public void uploadFileMessageStatus(IMessage message) {
        if (ChatUtil.uploadQueueMap.containsKey(message.getUUID())) {
            UserMessageManager userMessageManager = new UserMessageManager(getReactApplicationContext());
            UserMessageBean userMessageBean = userMessageManager.updateMessageStatus(message.getSender(), message.getReceiver(), ChatUtil.uploadQueueMap.get(message.getUUID()), message.msgLocalID, 8);
            noticeSendMessageStatus(userMessageBean.getLocalMessageID(), userMessageBean.getRelationID(), userMessageBean.getUserID(), ChatUtil.uploadQueueMap.get(message.getUUID()));
            ChatUtil.uploadQueueMap.remove(message.getUUID());
        }
    }

    /**
     * Receiver app ID and user ID of the send in progress, written by sendMessage and read by
     * sendMessageContentPeer.
     */
    private int peerAppID;
    private int messagePeerUID;


    //单聊 服务端 响应
    @Override
    public void onPeerMessage(IMMessage msg) {
        // Only the UUID is read from the content. The pair is ordered so the current user comes
        // first whichever side sent the message, and the badge is recomputed afterwards.
        IMessage imessage = new IMessage();
        imessage.setContent(msg.content);
        if (ChatUtil.getCurrentUserID() == msg.sender) {
            sendNewsMessageReact(msg.sender, msg.receiver, 0, imessage.getUUID());
        } else {
            sendNewsMessageReact(msg.receiver, msg.sender, 0, imessage.getUUID());
        }
        countChange();
    }

    //单聊消息ack 服务端 (通知)
    @Override
    public void onPeerMessageACK(int msgLocalID, long peerUID, long currentUserID) {
        // An acknowledgement is not written here; the stored row is re-read and its state emitted.
        noticeSendMessageStatus(msgLocalID, peerUID, currentUserID, 0);
    }

    //单聊消息发送失败 服务端 (通知)
    @Override
    public void onPeerMessageFailure(int msgLocalID, long peerUID, long currentUserID) {
        // Handled exactly like an acknowledgement: the stored row's current state is emitted.
        noticeSendMessageStatus(msgLocalID, peerUID, currentUserID, 0);
    }

    //单聊输入状态
    @Override
    public void onPeerInputting(long uid) {

    }

    //单聊图片上传成功
    @Override
    public void onImageUploadSuccess(IMessage msg, String url) {
    }

    //单聊视频上传成功
    @Override
    public void onVideoUploadSuccess(IMessage msg, String videoURL, String thumbnailURL) {
    }

    //单聊图片上传失败
    @Override
    public void onImageUploadFail(IMessage msg) {
        // Image, video and audio upload failures all end in uploadFileMessageStatus.
        uploadFileMessageStatus(msg);
    }

    //单聊视频上传失败
    @Override
    public void onVideoUploadFail(IMessage msg) {
        uploadFileMessageStatus(msg);
    }

    //单聊音频上传成功
    @Override
    public void onAudioUploadSuccess(IMessage msg, String url) {

    }

    //单聊音频上传失败
    @Override
    public void onAudioUploadFail(IMessage msg) {
        uploadFileMessageStatus(msg);

    }

    //群聊的消息回调接口 服务端 响应
    @Override
    public void onGroupMessage(IMMessage msg) {
        // A group message uses its receiver as the conversation ID, with relation type 1.
        IMessage imessage = new IMessage();
        imessage.setContent(msg.content);
        sendNewsMessageReact(ChatUtil.getCurrentUserLongID(), msg.receiver, 1, imessage.getUUID());
        countChange();
    }

    private void startAlarm() {
        // Plays the default notification sound once through a MediaPlayer that is released on
        // completion. prepare errors are logged, and start is still called.
        MediaPlayer mp = MediaPlayer.create(context, getSystemDefaultRingtoneUri());
        try {
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }

    private Uri getSystemDefaultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

    }

    //群聊消息ack 服务端 (通知)
    @Override
    public void onGroupMessageACK(int msgLocalID, long groupID, long currentUserID) {
        // The group ID is converted with ChatUtil.getLongID before the row is looked up.
        noticeSendMessageStatus(msgLocalID, ChatUtil.getLongID(groupID), currentUserID, 1);
    }

    //群聊消息发送失败 服务端 (通知)
    @Override
    public void onGroupMessageFailure(int msgLocalID, long groupID, long currentUserID) {
        noticeSendMessageStatus(msgLocalID, ChatUtil.getLongID(groupID), currentUserID, 1);
    }

    @Override
    public void onAudioDownloadSuccess(IMessage msg) {
    }

    @Override
    public void onAudioDownloadFail(IMessage msg) {

    }

    @Override
    public void onGroupNotification(IMessage.Content msg) {
        // A group notification uses the GroupId inside its content as the conversation, with
        // relation type 1.
        sendNewsMessageReact(ChatUtil.getCurrentUserLongID(), msg.getGroupNotification().MessageContent.GroupId, 1, msg.getUUID());
    }

    //Room 消息
    @Override
    public void onRoomMessage(RoomMessage msg) {

        // Parses the room payload with Gson. The timestamp is the local receive time in
        // milliseconds, sender and receiver are narrowed to int, and msgType is the fixed string
        // text.
        ReceiveMsg receiveMsg = new Gson().fromJson(msg.content, ReceiveMsg.class);
        String text = receiveMsg.getText();
        String uuid = receiveMsg.getUuid();
        long timeMillis = System.currentTimeMillis();
        WritableMap map = Arguments.createMap();
        map.putInt("receiver", (int) msg.receiver);
        map.putInt("sender", (int) msg.sender);
        map.putDouble("timestamp", timeMillis);
        map.putString("text", text);
        map.putString("uuid", uuid);
        map.putString("msgType", "text");
        setRoomMessage(map);

    }

    /**
     * room 消息发送
     */
    private void setRoomMessage(WritableMap map) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context.hasActiveCatalystInstance()) {
            context.getJSModule(RCTNativeAppEventEmitter.class).emit(roomMessage, map);
        }
    }
}
