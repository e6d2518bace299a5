/*
 * Drives the SelreRoImagePickerManager bridge module through its gallery, camera, crop, preview,
 * video recorder and base64 paths, acting as both the user and the system. Pictures are real PNG
 * files written under DCIM and registered in the shared MEDIA list that DeviceMedia installs. Each
 * flow calls the module, opens the activity it started with open, acts on its views, then hands
 * the result back with finished, returnTo or capture so the pending Bridge.Result settles. The
 * request field links open to the later finished call, so it is copied before another open
 * overwrites it.
 */
package com.selrero.chooseimage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.Button;
import android.widget.GridView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.selrero.Bridge;
import com.selrero.DeviceMedia;
import com.selrero.chooseimage.photo.PreviewActivity;
import com.selrero.chooseimage.zxing.ViewfinderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.selrero.DeviceMedia.MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChooseModuleTest {
    private Bridge bridge;
    private ImageChooseModule picker;
    private Activity host;
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        // MEDIA is static, so pictures registered by an earlier test would otherwise appear in
        // this test's gallery.
        MEDIA.clear();
        // FileProvider keeps the roots it first saw; each test has its own storage folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new java.util.HashMap<>());
        // Marks external storage mounted so the DCIM files and camera output paths used below are
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All four permissions are granted up front so flows run without a prompt; the denial test
        // revokes CAMERA by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DeviceMedia is set up before the module is created; the picture helper fills its MEDIA
        // list.
        DeviceMedia.install();
        bridge = new Bridge();
        picker = bridge.module("SelreRoImagePickerManager");
        host = bridge.context.getCurrentActivity();
    }

    /**
     * Writes a solid-colour PNG of the given size under DCIM and registers it in MEDIA as type,
     * path, width and height strings; the returned file can serve as a gallery entry, a camera
     * shot or a path.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MEDIA.add(new String[]{"image", file.getPath(), String.valueOf(width), String.valueOf(height)});
        return file;
    }

    /**
     * Builds a map from alternating keys and values: Booleans and Strings are put as such and
     * anything else as a double, so an odd-length list or a non-Number value throws.
     */
    private static WritableMap options(Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) map.putBoolean((String) keysAndValues[i], (Boolean) value);
            else if (value instanceof String) map.putString((String) keysAndValues[i], (String) value);
            else map.putDouble((String) keysAndValues[i], ((Number) value).doubleValue());
        }
        return map;
    }

    /** Opens the activity that the caller just started, as the device does. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity caller) throws Exception {
        // Idles 100 ms so a start posted to the looper has run before the queue is read.
        Bridge.idle(100);
        // Kept in a field so finished can later return the result under the request code the
        // activity was started with.
        request = shadowOf(caller).getNextStartedActivityForResult();
        // Builds the named activity with the very intent it was started with and runs it through
        // setup, so its extras, such as showfirst, reach it.
        return (T) Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent).setup().get();
    }

    /** Hands a finished activity's result (or the system camera's answer) to the caller. */
    private void returnTo(Activity caller, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Results for the host go through the bridge context's onActivityResult, which is where
        // the module receives them; any other caller is one of the picker's own activities and
        // takes the result directly.
        if (caller == host) {
            bridge.context.onActivityResult(host, started.requestCode, resultCode, data);
        } else {
            shadowOf(caller).receiveResult(started.intent, resultCode, data);
        }
    }

    private void finished(Activity caller, Activity done, ShadowActivity.IntentForResult started) {
        // Reads the result code and intent the finished activity set and passes them to the
        // activity that started it.
        returnTo(caller, started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Answers the system camera started by the caller, writing the picture to its EXTRA_OUTPUT. */
    private ShadowActivity.IntentForResult capture(Activity caller, File shot) throws Exception {
        Bridge.idle(100);
        // The module names the output Uri in EXTRA_OUTPUT; the shot's bytes are written there
        // through the content resolver, as a camera would.
        ShadowActivity.IntentForResult camera = shadowOf(caller).getNextStartedActivityForResult();
        if (shot != null) {
            try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(
                    (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
            }
        }
        // No shot means the capture was abandoned, answered as RESULT_CANCELED.
        returnTo(caller, camera, shot != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        return camera;
    }

    @Test
    public void launchImageLibraryResolvesThePicturesChosenUpToTheMaximum() throws Exception {
        picture("a.png", 400, 300);
        picture("b.png", 300, 500);
        picture("c.png", 200, 200);
        Bridge.Result result = new Bridge.Result();
        // maxCount 2 caps the selection; with isShowCamera true the pictures start at grid
        // position 1, as the sizes checked below show.
        picker.launchImageLibrary(options("maxCount", 2, "isShowCamera", true, "IsChoose", 0), result);
        Activity screen = open(host);
        ShadowActivity.IntentForResult toScreen = request;
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        // All three pictures are clicked, one more than the maximum; the third is refused and the
        // commit label counts 2 of 2.
        for (int position = 1; position <= 3; position++) {
            grid.performItemClick(null, position, position);
        }
        Bridge.idle(100);
        Button done = (Button) screen.findViewById(R.id.commit);
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();
        finished(host, screen, toScreen);
        // The chosen pictures come back in click order, each with the width and height registered
        // in MEDIA.
        ReadableArray chosen = (ReadableArray) result.await().value;
        assertEquals(2, chosen.size());
        assertEquals(400, chosen.getMap(0).getInt("width"));
        assertEquals(500, chosen.getMap(1).getInt("height"));
    }

    @Test
    public void aChosenVideoResolvesWithItsThumbnailAndDuration() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        new FileOutputStream(video).close();
        MEDIA.add(new String[]{"video", video.getPath(), "0", "0"});
        // The media shadows report a 4000 ms duration and a 64 by 48 frame for this path, the
        // values the result carries as duration and width.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        Bridge.Result result = new Bridge.Result();
        // IsChoose 1 lists the video entry at position 0, and the single choice resolves as one
        // map instead of the array the picture test gets.
        picker.launchImageLibrary(options("IsChoose", 1), result);
        Activity screen = open(host);
        ShadowActivity.IntentForResult toScreen = request;
        ((GridView) screen.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.commit).performClick();
        finished(host, screen, toScreen);
        ReadableMap chosen = (ReadableMap) result.await().value;
        assertEquals(video.getPath(), chosen.getString("filePath"));
        assertEquals(4000, chosen.getInt("duration"));
        assertEquals(64, chosen.getInt("width"));
        // The thumbnail is saved to a file whose path is returned; a non-empty file shows the
        // frame was written.
        assertTrue(new File(chosen.getString("thumbnail")).length() > 0);
    }

    @Test
    public void launchCameraResolvesThePhotoTaken() throws Exception {
        Bridge.Result result = new Bridge.Result();
        picker.launchCamera(options("IsCamera", 0), result);
        // The camera answers OK after a 320 by 240 PNG is written to its output Uri.
        capture(host, picture("shot.png", 320, 240));
        ReadableMap photo = (ReadableMap) result.await().value;
        assertEquals(320, photo.getInt("width"));
        assertEquals(0, photo.getInt("type"));
        // The file at filePath decodes to the captured width, so the photo itself was saved, not
        // only its size.
        assertEquals(320, BitmapFactory.decodeFile(photo.getString("filePath")).getWidth());
    }

    @Test
    public void launchCameraWithEditingCropsTheCentreSquareWithinTwiceTheCutSize() throws Exception {
        Bridge.Result result = new Bridge.Result();
        // isEdite with a 100 by 100 cut sends the photo to a crop screen before the promise
        // resolves.
        picker.launchCamera(options("IsCamera", 0, "isEdite", true, "cutWidth", 100, "cutHeight", 100), result);
        capture(host, picture("wide.png", 640, 400));
        // The crop screen is finished as set up, with no adjustment.
        Activity crop = open(host);
        finished(host, crop, request);
        ReadableMap photo = (ReadableMap) result.await().value;
        // From a 640 by 400 shot the result is 200 by 200: twice the 100 cut, smaller than the 400
        // square the shot's height allows.
        assertEquals(200, photo.getInt("width"));
        assertEquals(200, photo.getInt("height"));
    }

    @Test
    public void aCancelledCaptureRejects() throws Exception {
        Bridge.Result result = new Bridge.Result();
        // IsCamera 1 asks for a video; a cancelled answer rejects with code error.
        picker.launchCamera(options("IsCamera", 1), result);
        capture(host, null);
        assertEquals("error", result.await().code);
    }

    @Test
    public void aDeniedPermissionRejectsMinus100() throws Exception {
        // With CAMERA revoked, the module opens a prompt activity instead of the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Bridge.Result result = new Bridge.Result();
        picker.launchCamera(options("IsCamera", 0), result);
        Activity prompt = open(host);
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Each requested permission is answered as denied, which rejects with code -100.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("-100", result.await().code);
    }

    @Test
    public void showImagePickerInSingleModeCropsTheChoiceAndCarriesTheTag() throws Exception {
        picture("face.png", 500, 300);
        Bridge.Result result = new Bridge.Result();
        // maxCount 1 with isEdite makes a click go straight to a crop screen, started by the
        // gallery screen and not the host.
        picker.showImagePicker(options("CameraType", 2, "maxCount", 1, "isEdite", true, "tagString", "avatar"), result);
        Activity screen = open(host);
        ShadowActivity.IntentForResult toScreen = request;
        ((GridView) screen.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // Results unwind in start order: crop to gallery, then gallery to host.
        Activity crop = open(screen);
        finished(screen, crop, request);
        finished(host, screen, toScreen);
        ReadableMap picked = (ReadableMap) result.await().value;
        // The tagString comes back under the ImageChooseModule key beside the data array.
        assertEquals("avatar", picked.getString("ImageChooseModule"));
        // Width 300 from a 500 by 300 picture matches a square cut on its shorter side.
        assertEquals(300, picked.getArray("data").getMap(0).getInt("width"));
    }

    @Test
    public void showPhotoListOpensThePreviewAtTheLastPictureAndRejectsEmptyLists() throws Exception {
        WritableArray list = Arguments.createArray();
        list.pushString(picture("p1.png", 10, 10).getPath());
        list.pushString(picture("p2.png", 20, 20).getPath());
        WritableMap options = Arguments.createMap();
        options.putArray("imageList", list);
        // showfirst 5 is past the two-item list, and the preview is opened at the last index, 1.
        options.putDouble("showfirst", 5);
        picker.showPhotoList(options, new Bridge.Result());
        Activity preview = open(host);
        assertTrue(preview instanceof PreviewActivity);
        assertEquals(1, preview.getIntent().getIntExtra("showfirst", -1));

        WritableMap empty = Arguments.createMap();
        empty.putArray("imageList", Arguments.createArray());
        Bridge.Result rejected = new Bridge.Result();
        picker.showPhotoList(empty, rejected);
        // settled is read without await, so the rejection has to happen during the call itself.
        assertTrue(rejected.settled && rejected.message.contains("数组为空"));
    }

    @Test
    public void captureVideoRecordsAndResolvesTheFile() throws Exception {
        Bridge.Result result = new Bridge.Result();
        picker.captureVideo(result);
        Activity recorder = open(host);
        // The first click starts recording and the second stops it, after which the result holds
        // an .mp4 path and the recorder finishes.
        recorder.findViewById(R.id.video_record).performClick();
        recorder.findViewById(R.id.video_record).performClick();
        assertTrue(((ReadableMap) result.await().value).getString("filePath").endsWith(".mp4"));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aVideoTheCameraRecordsResolvesWhenItAnswersWithoutData() throws Exception {
        Bridge.Result result = new Bridge.Result();
        picker.launchCamera(options("IsCamera", 1), result);
        Bridge.idle(100);
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        // The module picks the output name; the test rebuilds that path in the yuanxinvideo cache
        // folder from the Uri's last segment so the file exists with media info when the answer
        // arrives.
        File video = new File(ImageChooseModule.getSDCacheDir("yuanxinvideo"), ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        new FileOutputStream(video).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The camera answers OK with a null data intent, and the module still resolves with the
        // output path it chose.
        returnTo(host, camera, Activity.RESULT_OK, null);
        assertEquals(video.getPath(), ((ReadableMap) result.await().value).getString("filePath"));
    }

    @Test
    public void getImageBase64EncodesEachPictureShrunkToItsWidthOrHeight() throws Exception {
        WritableMap item = Arguments.createMap();
        item.putString("filePath", picture("big.png", 800, 600).getPath());
        // Width 100 alone on an 800 by 600 picture yields a JPEG 100 wide; the second item's
        // height 30 yields one 30 high.
        item.putDouble("width", 100);
        WritableMap byHeight = Arguments.createMap();
        byHeight.putString("filePath", picture("big.png", 800, 600).getPath());
        byHeight.putDouble("height", 30);
        WritableArray items = Arguments.createArray();
        items.pushMap(item);
        items.pushMap(byHeight);
        Bridge.Result result = new Bridge.Result();
        picker.getImageBase64(items, result);
        byte[] jpeg = Base64.decode(((ReadableArray) result.await().value).getMap(0).getString("imageData"), Base64.DEFAULT);
        assertEquals(100, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // result.value is read directly because the await above has already settled it.
        jpeg = Base64.decode(((ReadableArray) result.value).getMap(1).getString("imageData"), Base64.DEFAULT);
        assertEquals(30, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
    }

    @Test
    public void viewfinderDrawsItsMaskAroundTheScanFrame() {
        // Created with no attributes, given a 96 by 48 scan frame, then drawn onto a 320 by 470
        // bitmap.
        ViewfinderView viewfinder = new ViewfinderView(host, null);
        viewfinder.setScanWidth(96);
        viewfinder.setScanHeight(48);
        Bitmap drawn = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        viewfinder.draw(new Canvas(drawn));
        // The corner pixel lies outside the frame, so it carries the mask colour.
        assertEquals(host.getResources().getColor(R.color.viewfinder_mask), drawn.getPixel(1, 1));
        assertTrue(drawn.getPixel(160, 257) != 0); // the frame's bottom edge at the bottom of its box
    }
}
