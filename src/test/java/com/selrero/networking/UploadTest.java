/*
 * Tests SelreRoNetworkingManager uploads and the Uploader client against a local test server that
 * stores uploaded files and serves them back under /files/. setUp writes an 800 by 600 PNG to a
 * temp file that the tests upload. download fetches a stored path back so the tests check the
 * bytes and decoded size the server actually received. Results arrive through Bridge.Result or
 * through callbacks captured in an AtomicReference, and the tests idle until a value is set.
 */
package com.selrero.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.selrero.Bridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /**
     * Base of the local test server; download and the explicit upload URLs are built on it.
     */
    private static final String SERVER = "http://127.0.0.1:18088";
    private SelreRoNetWorkModule uploads;
    private String photo;

    @Before
    public void setUp() throws Exception {
        uploads = new Bridge().module("SelreRoNetworkingManager");
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFC85028);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = file.getPath();
    }

    /**
     * Fetches a stored path through Uploader.downFile and returns its bytes; an error or read
     * failure is stored as the exception, which the final cast turns into a ClassCastException so
     * the test fails.
     */
    private static byte[] download(String path) throws Exception {
        AtomicReference<Object> got = new AtomicReference<>();
        new Uploader().downFile(SERVER + "/files/" + path, new DownFileCallBack() {
            @Override
            public void success(InputStream inputStream) {
                // try-with-resources closes the stream once it has been copied byte by byte.
                try (InputStream in = inputStream) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1; ) {
                        out.write(b);
                    }
                    got.set(out.toByteArray());
                } catch (Exception e) {
                    got.set(e);
                }
            }

            @Override
            public void error(Exception e) {
                got.set(e);
            }
        });
        // The callback may come later, so the test idles until either branch has set a value.
        Bridge.idleUntil(() -> got.get() != null);
        return (byte[]) got.get();
    }

    @Test
    public void putFileUploadsTheShrunkPictureAndResolvesItsPath() throws Exception {
        WritableMap options = Arguments.createMap();
        options.putString("filePath", photo);
        // width 400 on the 800 by 600 photo shrinks it to 400 by 300 before upload, keeping the
        // ratio.
        options.putDouble("width", 400);
        options.putString("bucketName", "Office");
        options.putString("resourceID", "r-1");
        options.putDouble("storageType", 1);
        Bridge.Result result = new Bridge.Result();
        uploads.putFile(options, result);
        ReadableArray paths = (ReadableArray) result.await().value;
        assertEquals(1, paths.size());
        // The stored path begins with the bucket name and can be fetched directly under /files/.
        assertTrue(paths.getString(0).startsWith("Office/"));
        byte[] stored = download(paths.getString(0));
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(400, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }

    @Test
    public void uploadFilesSendsEachFileUnderTheDefaultBucket() throws Exception {
        WritableArray files = Arguments.createArray();
        for (int i = 0; i < 2; i++) {
            WritableMap file = Arguments.createMap();
            file.putString("filePath", photo);
            // scale 0.5 halves each side, so the 800-wide photo is stored 400 wide.
            file.putDouble("scale", 0.5);
            files.pushMap(file);
        }
        // No bucket is given, yet both files upload, so the module supplies a bucket of its own.
        WritableMap options = Arguments.createMap();
        options.putArray("files", files);
        Bridge.Result result = new Bridge.Result();
        uploads.uploadFiles(options, result);
        ReadableArray paths = (ReadableArray) result.await().value;
        assertEquals(2, paths.size());
        byte[] stored = download(paths.getString(1));
        assertEquals(400, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }

    @Test
    public void aFileThatIsNoPictureRejects() throws Exception {
        // An empty file with a picture extension cannot be decoded, so putFile rejects with a
        // message naming its path.
        File text = File.createTempFile("notes", ".jpg");
        new FileOutputStream(text).close();
        WritableMap options = Arguments.createMap();
        options.putString("filePath", text.getPath());
        options.putString("bucketName", "Office");
        options.putString("resourceID", "r-2");
        options.putDouble("storageType", 1);
        Bridge.Result result = new Bridge.Result();
        uploads.putFile(options, result);
        assertTrue(result.await().message.contains(text.getPath()));
    }

    @Test
    public void anUploadTheServiceRefusesRejects() throws Exception {
        WritableMap file = Arguments.createMap();
        file.putString("filePath", photo);
        WritableArray files = Arguments.createArray();
        files.pushMap(file);
        WritableMap options = Arguments.createMap();
        options.putArray("files", files);
        // An empty bucket makes the server answer 400, and the rejection message carries that
        // status.
        options.putString("bucket", "");
        Bridge.Result result = new Bridge.Result();
        uploads.uploadFiles(options, result);
        assertTrue(result.await().message.contains("400"));

        // The same options, now with a valid bucket, go to another endpoint; the promise rejects
        // and has no value.
        options.putString("bucket", "Office");
        options.putString("urlString", SERVER + "/NewPushService/api/upload"); // answers an object, no list
        Bridge.Result notAList = new Bridge.Result();
        uploads.uploadFiles(options, notAList);
        assertNotNull(notAList.await().message);
        assertEquals(null, notAList.value);
    }

    @Test
    public void uploaderPostsMultipartAndItsPathDownloadsTheSameBytes() throws Exception {
        // The uploaded bytes come from getCompressPic with its three numeric arguments at -1; the
        // last assert shows they still decode as a picture.
        byte[] bytes = LocalUtil.getCompressPic(photo, -1f, -1f, -1);
        Map<String, String> params = new HashMap<>();
        params.put("bucketName", "Chat");
        AtomicReference<Object> got = new AtomicReference<>();
        // Posts the bytes as multipart under the name group-photo with a bucketName parameter; the
        // 200 answer lists the stored path, whose .png suffix matches the source file.
        new Uploader().UploadMultiFile(SERVER + "/MobileBusiness/FileUploadService/api/upload",
                Collections.singletonList(new FileInfoBean(photo, bytes, "group-photo")), params, 0, new NetWorkCallBack() {
                    @Override
                    public void success(ResponseInfoBean response) {
                        got.set(response);
                    }

                    @Override
                    public void error(Exception e) {
                        got.set(e);
                    }
                });
        Bridge.idleUntil(() -> got.get() != null);
        ResponseInfoBean response = (ResponseInfoBean) got.get();
        assertEquals(200, response.getCode());
        assertEquals("[\"Chat/group-photo.png\"]", response.getMessage());
        // The stored file equals the uploaded bytes, so the multipart body reached the server
        // unchanged.
        assertArrayEquals(bytes, download("Chat/group-photo.png"));
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
