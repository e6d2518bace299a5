/*
 * Robolectric tests of the "AliyunOSS" module, taken from a fresh Bridge whose HTTP goes to a
 * local recording server. UploadFiles takes capitalised keys (FilePath, OssFolder, FileType, Tag).
 * putFile and putFiles take lowercase keys with a numeric type. download answers a callback with a
 * JSON string. Uploaded files are fetched back and compared byte for byte. Several tests check
 * that a failed batch leaves the next batch or putFile call unaffected.
 */
package com.selrero.aliyunoss;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.selrero.Bridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OssToolModuleTest {
    private OssToolModule oss;

    @Before
    public void setUp() throws Exception {
        // A new Bridge destroys the previous test's modules, so each test gets its own module
        // instance.
        oss = new Bridge().module("AliyunOSS");
    }

    /**
     * Fills the temp file with (byte) (i * 31), e.g. i = 9 gives 279, stored as 23, so the content
     * varies and a shifted or truncated download fails the byte comparison.
     */
    private static File file(String suffix, int size) throws Exception {
        File file = File.createTempFile("oss", suffix);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static WritableMap uploadItem(File file, String tag) {
        WritableMap item = Arguments.createMap();
        item.putString("FilePath", file.getPath());
        item.putString("OssFolder", "photos");
        item.putString("FileType", "0");
        // Tag is left out entirely for null, to test untagged items.
        if (tag != null) {
            item.putString("Tag", tag);
        }
        return item;
    }

    private JSONObject download(String objectKey, File into) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The callback's first argument is the JSON answer string; "t1" is the tag the answer must
        // echo back.
        oss.download(objectKey, into.getPath(), "t1", args -> answer.set(args[0]));
        Bridge.idleUntil(() -> answer.get() != null);
        return new JSONObject((String) answer.get());
    }

    @Test
    public void uploadFilesResolvesEveryFileOnceAllAreInAndDownloadFetchesThem() throws Exception {
        File big = file(".png", 300 * 1024);
        WritableArray items = Arguments.createArray();
        items.pushMap(uploadItem(big, "a"));
        // Results may come back in either order, so the "a" entry is picked by its Tag.
        items.pushMap(uploadItem(file(".png", 1000), "b"));
        Bridge.Result result = new Bridge.Result();
        oss.UploadFiles(items, result);
        ReadableArray uploaded = (ReadableArray) result.await().value;
        assertEquals(2, uploaded.size());
        ReadableMap first = uploaded.getMap(0).getString("Tag").equals("a") ? uploaded.getMap(0) : uploaded.getMap(1);
        String key = first.getString("OssFileName");
        // The expected key is the folder, a four-two-two digit date, then the local temp file name
        // with no separator.
        assertTrue(key.matches("photos/\\d{4}-\\d{2}-\\d{2}" + big.getName()));
        // The size is the byte count as a string: 300 * 1024 = 307200.
        assertEquals(String.valueOf(big.length()), first.getString("OssFileSize"));

        File copy = File.createTempFile("copy", ".png");
        JSONObject answer = download(key, copy);
        assertEquals("success", answer.getString("msg"));
        assertEquals("t1", answer.getString("tag"));
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(copy.toPath()));
        // A key never uploaded still answers the callback, with msg starting with the server's
        // "NoSuchKey" code.
        assertTrue(download("photos/none.png", copy).getString("msg").startsWith("NoSuchKey"));
    }

    @Test
    public void putFileResolvesOneMapWithItsKeyAndSuffix() throws Exception {
        WritableMap item = Arguments.createMap();
        item.putString("bucket", "sampleapp");
        item.putString("filePath", file(".png", 2000).getPath());
        // type is put as a double, as JS numbers arrive, and is expected back as the int 0.
        item.putDouble("type", 0);
        item.putString("ossFolder", "avatars");
        item.putString("objectKey", "me");
        item.putString("tag", "avatar");
        WritableArray items = Arguments.createArray();
        items.pushMap(item);
        Bridge.Result result = new Bridge.Result();
        oss.putFile(items, result);
        ReadableMap uploaded = (ReadableMap) result.await().value;
        // The key is ossFolder/objectKey plus the local file's suffix, and Suffix carries no dot.
        assertEquals("avatars/me.png", uploaded.getString("OssFileName"));
        assertEquals("me", uploaded.getString("ObjectKey"));
        assertEquals("png", uploaded.getString("Suffix"));
        assertEquals(0, uploaded.getInt("type"));
        assertEquals("avatar", uploaded.getString("Tag"));
    }

    @Test
    public void aMixedBatchWithAUrlAndNoPathResolvesAllWithAKeyEachAndALaterPutFileStillResolves() throws Exception {
        // Four items: one with folder and type, one with only a path, a remote URL and one with no
        // path; only the first two have no "tag".
        WritableMap local = Arguments.createMap();
        local.putString("filePath", file(".png", 1500).getPath());
        local.putDouble("type", 0);
        local.putString("ossFolder", "logos");
        WritableMap second = Arguments.createMap();
        second.putString("filePath", file(".png", 1200).getPath());
        WritableMap remote = Arguments.createMap();
        remote.putString("filePath", "http://cdn.example/already.png");
        remote.putString("tag", "remote");
        WritableMap noPath = Arguments.createMap();
        noPath.putString("tag", "none");
        WritableArray items = Arguments.createArray();
        items.pushMap(local);
        items.pushMap(second);
        items.pushMap(remote);
        items.pushMap(noPath);
        Bridge.Result result = new Bridge.Result();
        oss.putFiles(items, result);
        ReadableArray uploaded = (ReadableArray) result.await().value;
        assertEquals(4, uploaded.size());
        java.util.Set<String> keys = new java.util.HashSet<>();
        for (int i = 0; i < uploaded.size(); i++) {
            ReadableMap entry = uploaded.getMap(i);
            if (!entry.hasKey("tag")) {
                // Both untagged entries are expected under "logos/" with a 32-hex-digit name and
                // .png, and the set requires the two keys to differ.
                assertTrue(entry.getString("OssFileName").matches("logos/[0-9a-f]{32}\\.png"));
                keys.add(entry.getString("OssFileName"));
            } else if (entry.getString("tag").equals("remote")) {
                // A remote URL comes back unchanged as filePath rather than being uploaded.
                assertEquals("http://cdn.example/already.png", entry.getString("filePath"));
            }
        }
        assertEquals(2, keys.size());
        // Runs the single putFile check on the same module to show the mixed batch left it usable.
        putFileResolvesOneMapWithItsKeyAndSuffix();
    }

    @Test
    public void putFilesUploadsAVideoWithItsThumbnail() throws Exception {
        File video = file(".mp4", 5000);
        Bitmap frame = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
        // Retriever frame times are in microseconds, so the frame at 1,000,000 sits at 1000 ms,
        // half the 2000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(source, 1000000, frame); // the device decodes the middle frame
        WritableMap item = Arguments.createMap();
        item.putString("filePath", video.getPath());
        item.putDouble("type", 1);
        item.putString("ossFolder", "videos");
        WritableArray items = Arguments.createArray();
        items.pushMap(item);
        Bridge.Result result = new Bridge.Result();
        oss.putFiles(items, result);
        ReadableMap uploaded = ((ReadableArray) result.await().value).getMap(0);
        assertEquals(1, uploaded.getInt("type"));
        assertEquals("mp4", uploaded.getString("Suffix"));
        File thumbnail = File.createTempFile("thumb", ".png");
        // The thumbnail is expected under the same folder as ObjectKey plus ".png".
        assertEquals("success", download("videos/" + uploaded.getString("ObjectKey") + ".png", thumbnail).getString("msg"));
    }

    @Test
    public void aMissingLocalFileRejects555WithItsDetailsAndTheNextBatchCountsAfresh() throws Exception {
        WritableArray items = Arguments.createArray();
        // The first item's file does not exist, so the batch rejects with code "555" and a JSON
        // message carrying that item's tag "x".
        items.pushMap(uploadItem(new File("/no/such/photo.png"), "x"));
        items.pushMap(uploadItem(file(".png", 800), "y"));
        Bridge.Result result = new Bridge.Result();
        oss.UploadFiles(items, result);
        assertEquals("555", result.await().code);
        assertEquals("x", new JSONObject(result.message).getString("tag"));
        // Waiting lets the second upload finish so it cannot be counted in a later batch.
        Bridge.idle(1500); // "y" is in too

        WritableArray untagged = Arguments.createArray();
        // An item with no tag still rejects with "555".
        untagged.pushMap(uploadItem(new File("/no/such/other.png"), null));
        Bridge.Result refused = new Bridge.Result();
        oss.UploadFiles(untagged, refused);
        assertEquals("555", refused.await().code);

        WritableArray next = Arguments.createArray();
        next.pushMap(uploadItem(file(".png", 900), "p"));
        next.pushMap(uploadItem(file(".png", 900), "q"));
        Bridge.Result whole = new Bridge.Result();
        // A fresh two-item batch must resolve with both entries, showing the count restarted after
        // the failed batches.
        oss.UploadFiles(next, whole);
        assertEquals(2, ((ReadableArray) whole.await().value).size());
    }

    @Test
    public void aFailedPutFilesLeavesTheNextPutFileWholeAndAMissingVideoRejects() throws Exception {
        WritableMap missing = Arguments.createMap();
        missing.putString("filePath", "/no/such/photo.png");
        missing.putDouble("type", 0);
        missing.putString("ossFolder", "logos");
        WritableMap present = Arguments.createMap();
        present.putString("filePath", file(".png", 700).getPath());
        WritableArray items = Arguments.createArray();
        items.pushMap(missing);
        items.pushMap(present);
        Bridge.Result result = new Bridge.Result();
        oss.putFiles(items, result);
        // A missing file in putFiles rejects with the module's fixed failure text rather than a
        // code.
        assertTrue(result.await().message.contains("上传失败"));
        Bridge.idle(1500); // the present file is in too
        // After the failed batch and its late upload, a single putFile must still resolve
        // normally.
        putFileResolvesOneMapWithItsKeyAndSuffix();

        WritableMap video = Arguments.createMap();
        // A missing video with type 1 and no folder rejects with the same failure text.
        video.putString("filePath", "/no/such/clip.mp4");
        video.putDouble("type", 1);
        WritableArray videos = Arguments.createArray();
        videos.pushMap(video);
        Bridge.Result noVideo = new Bridge.Result();
        oss.putFiles(videos, noVideo);
        assertTrue(noVideo.await().message.contains("上传失败"));
    }
}
