/*
 * Resolves the promise with a local file path for a video URL, served from FileCache when present,
 * otherwise downloaded with Uploader.downFile and stored in the cache first. Any download or
 * storage failure rejects the promise instead.
 */
package com.torvinor.bauhinia.tools;

import com.facebook.react.bridge.Promise;
import com.selrero.chat.utils.ChatUtil;
import com.selrero.networking.DownFileCallBack;
import com.selrero.networking.Uploader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a video message's file from the file server into the FileCache and resolves its local
 * path.
 */
public class VideoDownloader {

    /**
     * Shared by every getInstance caller; the class keeps no other state, so the cache decides
     * what is already downloaded.
     */
    private static final VideoDownloader instance = new VideoDownloader();

    public static VideoDownloader getInstance() {
        return instance;
    }

    public void downloadVideo(final String url, final Promise promise) throws IOException {
        if (FileCache.getInstance().isCached(url)) {
            promise.resolve(FileCache.getInstance().getCachedFilePath(url));
            return;
        }
        // A URL not starting with "http" is prefixed with the file server's download base, but the
        // cache key stays the original url so a later call with the same value hits the cache.
        new Uploader().downFile(url.startsWith("http") ? url : ChatUtil.getSelreRoFileDownUrl() + url, new DownFileCallBack() {
            @Override
            public void success(InputStream inputStream) {
                try {
                    // Stored before resolving so the returned path already exists; a failing store
                    // rejects rather than resolving.
                    FileCache.getInstance().storeFile(url, inputStream);
                    promise.resolve(FileCache.getInstance().getCachedFilePath(url));
                } catch (Exception e) {
                    promise.reject(e);
                }
            }

            @Override
            public void error(Exception e) {
                promise.reject(e);
            }
        });
    }
}
