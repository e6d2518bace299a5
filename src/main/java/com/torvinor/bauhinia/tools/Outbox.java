/*
 * Sends media messages in two stages: upload produces a remote path, then a subclass's send method
 * sends the message with that path. ChatUtil.getUploadDownType decides where files go. With 0 they
 * go to OSS under a random key; with any other value they are posted to the file server, and the
 * path is read from its reply. A video is sent only after both its video file and its thumbnail
 * upload succeed. On any failure, markMessageFailure runs and every observer receives the matching
 * fail callback.
 */
package com.torvinor.bauhinia.tools;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.selrero.aliyunoss.utils.CallBackBean;
import com.selrero.aliyunoss.utils.OssAsynCallBack;
import com.selrero.aliyunoss.utils.OssTool;
import com.selrero.chat.utils.ChatUtil;
import com.selrero.networking.FileInfoBean;
import com.selrero.networking.NetWorkCallBack;
import com.selrero.networking.ResponseInfoBean;
import com.selrero.networking.Uploader;
import com.torvinor.bauhinia.db.IMessage;

import org.json.JSONArray;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads a media message's file, to OSS (upload type 0) or the file server (type 1), then sends
 * the message with the remote path; observers hear of each upload on the main thread.
 */
public abstract class Outbox {

    /** The bucket of chat media under upload type 0, as ChatNetWork's photo upload uses it; the key starts with OSS_BUCKET_NAME. */
    static final String OSS_BUCKET = "chanww";

    public interface OutboxObserver {
        void onImageUploadSuccess(IMessage msg, String url);

        void onVideoUploadSuccess(IMessage msg, String videoURL, String thumbnailURL);

        void onImageUploadFail(IMessage msg);

        void onVideoUploadFail(IMessage msg);

        void onAudioUploadSuccess(IMessage msg, String url);

        void onAudioUploadFail(IMessage msg);
    }

    /**
     * Continuation for one upload: it receives the remote path, or null on failure, so each chain
     * of uploads reacts in one place.
     */
    private interface Uploaded {
        void path(String remote);
    }

    /**
     * Copy-on-write, so observers can be added or removed while tell is looping over them.
     */
    private final List<OutboxObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void addObserver(OutboxObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(OutboxObserver observer) {
        observers.remove(observer);
    }

    /**
     * Called before observers hear of a failure, so they see a message that is already marked
     * failed.
     */
    protected abstract void markMessageFailure(IMessage msg);

    protected abstract void sendImageMessage(IMessage msg, String url);

    protected abstract void sendAudioMessage(IMessage msg, String url);

    protected abstract void sendVideoMessage(IMessage msg, String url, String thumbUrl);

    public void uploadImage(final IMessage msg, String filePath, ReactApplicationContext context) {
        // Upload type 0 is used for images.
        upload(filePath, 0, new Uploaded() {
            @Override
            public void path(final String remote) {
                if (remote == null) {
                    failed(msg, "image");
                } else {
                    // The message is sent first and observers are told after, both on whatever
                    // thread delivered the path.
                    sendImageMessage(msg, remote);
                    tell(new Tell() {
                        @Override
                        public void to(OutboxObserver observer) {
                            observer.onImageUploadSuccess(msg, remote);
                        }
                    });
                }
            }
        });
    }

    public void uploadAudio(final IMessage msg, String filePath, ReactApplicationContext context) {
        // Type 1 marks the file as audio for the file-server upload.
        upload(filePath, 1, new Uploaded() {
            @Override
            public void path(final String remote) {
                if (remote == null) {
                    failed(msg, "audio");
                } else {
                    sendAudioMessage(msg, remote);
                    tell(new Tell() {
                        @Override
                        public void to(OutboxObserver observer) {
                            observer.onAudioUploadSuccess(msg, remote);
                        }
                    });
                }
            }
        });
    }

    public void uploadVideo(final IMessage msg, String videoPath, final String thumbnailPath, ReactApplicationContext context) {
        // The video goes up first with type 2. The thumbnail upload starts only after the video
        // succeeds, so a failed video never uploads its thumbnail.
        upload(videoPath, 2, new Uploaded() {
            @Override
            public void path(final String video) {
                if (video == null) {
                    failed(msg, "video");
                    return;
                }
                // The thumbnail goes up as a picture (type 0). If it fails, the video already
                // uploaded is not used and the message is reported as a failed video.
                upload(thumbnailPath, 0, new Uploaded() {
                    @Override
                    public void path(final String thumbnail) {
                        if (thumbnail == null) {
                            failed(msg, "video");
                        } else {
                            sendVideoMessage(msg, video, thumbnail);
                            tell(new Tell() {
                                @Override
                                public void to(OutboxObserver observer) {
                                    observer.onVideoUploadSuccess(msg, video, thumbnail);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * kind selects the callback: image and audio match by name, and anything else counts as video,
     * which is how both stages of a video report failure.
     */
    private void failed(final IMessage msg, final String kind) {
        markMessageFailure(msg);
        tell(new Tell() {
            @Override
            public void to(OutboxObserver observer) {
                if (kind.equals("image")) {
                    observer.onImageUploadFail(msg);
                } else if (kind.equals("audio")) {
                    observer.onAudioUploadFail(msg);
                } else {
                    observer.onVideoUploadFail(msg);
                }
            }
        });
    }

    private interface Tell {
        void to(OutboxObserver observer);
    }

    /**
     * Calls the observers synchronously on the current thread; this method does no posting of its
     * own.
     */
    private void tell(final Tell tell) {
        for (OutboxObserver observer : observers) {
            tell.to(observer);
        }
    }

    /** Answers the remote path, or null, on the main thread. */
    private void answer(final Uploaded done, final String remote) {
        // Posts to the main looper so the continuation runs there, whichever thread the uploader
        // called back on.
        main.post(new Runnable() {
            @Override
            public void run() {
                done.path(remote);
            }
        });
    }

    private static byte[] read(File file) throws IOException {
        // Sizes the buffer from the file length. readFully fills it exactly and throws
        // EOFException if the file is shorter than that.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }

    /** Uploads the file (type 0 picture, 1 audio, 2 video) and answers its remote path, or null, on the main thread. */
    private void upload(String path, int type, final Uploaded done) {
        // Removes a file: prefix, so file:/sdcard/a.jpg becomes /sdcard/a.jpg; other paths pass
        // through unchanged.
        String local = path.startsWith("file:") ? path.substring(5) : path;
        // Takes the text from the last dot onward, so /sdcard/a.jpg gives .jpg; a path with no dot
        // gives an empty suffix.
        String suffix = local.contains(".") ? local.substring(local.lastIndexOf('.')) : "";
        // A random UUID with its dashes removed (32 hex characters) names the upload on both
        // paths, so repeated uploads of the same file never collide.
        String key = UUID.randomUUID().toString().replace("-", "");
        if (ChatUtil.getUploadDownType() == 0) {
            // The object key (bucket-name prefix, key and suffix) is also the remote path handed
            // on.
            final String objectKey = ChatUtil.getOssBucketName() + "/" + key + suffix;
            new OssTool(ChatUtil.context, ChatUtil.getOssUrl(), ChatUtil.getOSS_Access_Key_ID(), ChatUtil.getOSS_Access_Key_Secret())
                    .picMultipartUpload(OSS_BUCKET, objectKey, local, new OssAsynCallBack() {
                        @Override
                        public void success(CallBackBean bean) {
                            // The OSS callback calls done directly, not through answer, so the
                            // continuation runs on whatever thread the OSS tool calls back on.
                            done.path(objectKey);
                        }

                        @Override
                        public void failure(CallBackBean bean) {
                            done.path(null);
                        }

                        @Override
                        public void onUploading(CallBackBean bean) {
                        }
                    });
            return;
        }
        try {
            // The whole file is read into memory on the caller's thread before the request starts;
            // a read error lands in the catch below, which answers null.
            FileInfoBean file = new FileInfoBean(local, read(new File(local)), key);
            file.setAudioPath(local);
            file.setVideoPath(local);
            Map<String, String> params = new HashMap<>();
            params.put("bucketName", ChatUtil.getFileBucketName());
            params.put("resourceID", key);
            params.put("storageType", "1");
            new Uploader().UploadMultiFile(ChatUtil.getSelreRoFileUploadUrl(), Collections.singletonList(file), params, type, new NetWorkCallBack() {
                @Override
                public void success(ResponseInfoBean response) {
                    String remote = null;
                    try {
                        // Success needs code 200 and a message that parses as a JSON array, whose
                        // first element is the remote path; for example, ["x/y.amr"] gives
                        // x/y.amr. Any other code gives null, and a message that can't be parsed
                        // is logged and also gives null.
                        remote = response.getCode() == 200 ? new JSONArray(response.getMessage()).getString(0) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    answer(done, remote);
                }

                @Override
                public void error(Exception e) {
                    answer(done, null);
                }
            });
        } catch (Exception e) {
            // Any exception while building the request still produces an answer, so every chain
            // ends with either a path or a failure.
            e.printStackTrace();
            answer(done, null);
        }
    }
}
