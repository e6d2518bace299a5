/*
 * Puts an audio message's file into the FileCache under the audio URL, then reports the result to
 * the registered observers. If a stream is given, it is copied in on the calling thread; otherwise
 * the file is downloaded from OSS to the cache path. Each outcome goes through tell, which posts
 * to the main thread. Observers are kept in a copy-on-write list, so one can be added or removed
 * during a notification.
 */
package com.torvinor.bauhinia.tools;

import android.os.Handler;
import android.os.Looper;

import com.selrero.aliyunoss.utils.CallBackBean;
import com.selrero.aliyunoss.utils.OssAsynCallBack;
import com.selrero.aliyunoss.utils.OssTool;
import com.selrero.chat.utils.ChatUtil;
import com.torvinor.bauhinia.db.IMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Brings an audio message's file into the FileCache: from the stream the file server gave, or,
 * without one, from OSS; then tells the observers on the main thread.
 */
public class AudioDownloader {

    public interface AudioDownloaderObserver {
        void onAudioDownloadSuccess(IMessage msg);

        void onAudioDownloadFail(IMessage msg);
    }

    /**
     * One shared instance, so every observer registered on it hears about every download.
     */
    private static final AudioDownloader instance = new AudioDownloader();
    private final List<AudioDownloaderObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AudioDownloader getInstance() {
        return instance;
    }

    public void addObserver(AudioDownloaderObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(AudioDownloaderObserver observer) {
        observers.remove(observer);
    }

    public void downloadAudio(final IMessage msg, InputStream in) throws IOException {
        // The message must have audio content. The URL is both the cache key and the OSS object
        // key.
        final String url = msg.content.getAudio().url;
        if (in != null) {
            // storeFile closes the stream. If it throws an IOException, the exception goes to the
            // caller and no observer is told.
            FileCache.getInstance().storeFile(url, in);
            tell(msg, true);
            return;
        }
        // The target path is worked out first, so the OSS download writes exactly where isCached
        // and getCachedFilePath will look.
        final String local = FileCache.getInstance().getCachedFilePath(url);
        new OssTool(ChatUtil.context, ChatUtil.getOssUrl(), ChatUtil.getOSS_Access_Key_ID(), ChatUtil.getOSS_Access_Key_Secret())
                .download(Outbox.OSS_BUCKET, url, local, new OssAsynCallBack() {
                    @Override
                    public void success(CallBackBean callBackBean) {
                        tell(msg, true);
                    }

                    @Override
                    public void failure(CallBackBean callBackBean) {
                        tell(msg, false);
                    }

                    // Progress is ignored; only the final result is reported.
                    @Override
                    public void onUploading(CallBackBean callBackBean) {
                    }
                });
    }

    private void tell(final IMessage msg, final boolean ok) {
        // Posting makes observer calls run on the main thread even when the OSS callback arrives
        // on another thread. The stream path posts too, so no observer is ever called inside
        // downloadAudio itself.
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AudioDownloaderObserver observer : observers) {
                    if (ok) {
                        observer.onAudioDownloadSuccess(msg);
                    } else {
                        observer.onAudioDownloadFail(msg);
                    }
                }
            }
        });
    }
}
