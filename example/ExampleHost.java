/*
 * Runs inside Robolectric as one JUnit test: run() builds the application, the bridge context and
 * a resumed host activity, and registers every module and view manager by name. It then feeds each
 * JSON step to call(), which sends it to click, png, view or device, or calls a method by
 * reflection. Every step ends in idle(), which runs the main looper in 10 ms slices until the
 * shared answer field is set or the step's time runs out, then prints answer or a default. Answers
 * come from PrintingPromise, Callback lambdas and caught exceptions, and each resolved map is kept
 * in last for later "$field" values. Activities opened from the host are stacked in opened, and
 * settle() pops finished ones and returns their results to their callers.
 */
import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;

import com.common.YuanYangPush;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.selrero.DeviceMedia;
import com.selrero.Microphone;
import com.selrero.SelreRoPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the React Native host's part: an application with a started activity, Fresco, the package's
 * modules, then each step of -Dcalls=<file> called as JavaScript calls it. Prints one line a result
 * ("resolve", "reject", "callback") and one a JavaScript event ("event"). A step with "static" instead of
 * "module" calls a static Java entry point as the host app does (Context parameters get the application)
 * and prints what it returns after "wait" seconds. {"click": "<view id name>", "child": n?} taps a view
 * (or its n-th child) in any window; {"png": "<file>"} draws the windows into a PNG. {"view": "<manager>"}
 * creates a view manager's view in the activity, {"prop": name, "value": v} sets its prop, {"command": name,
 * "args": [...]} sends it a command; {"media": path, "duration": seconds} is media the device can play.
 * The device's part: {"pictures": [paths], "videos": [paths]} are its media, {"deny": [permissions]}
 * withdraws permissions granted at start, {"microphone": clip, "level": 0-32767} is what its microphone hears, {"answer": "ok"|"cancel", "file": path} answers a permission
 * prompt or the system activity (camera) started for a result, writing the file to its EXTRA_OUTPUT
 * ("noData": true answers with no intent, as some cameras do); {"open": true}
 * opens the project's activity just started, {"back": true} presses back on the top one; a finished
 * activity's result goes to its caller. {"wait": seconds} alone lets time pass (events print meanwhile).
 * An argument "$name" is that field of the last call's result, as JavaScript passes it on.
 * mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    /**
     * Native modules keyed by getName() in package creation order; a later module with the same
     * name replaces an earlier one, and call() finds a step's "module" here.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * View managers keyed by getName(); a "view" step picks one here by name.
     */
    private final Map<String, ViewManager> managers = new LinkedHashMap<>();
    /**
     * The bridge context the modules were created with; results addressed to the host go to it,
     * and each view's themed context is built on it.
     */
    private ReactApplicationContext context;
    /**
     * Set by the latest "view" step; "prop" and "command" steps act on this manager and its view,
     * so they must come after a "view" step.
     */
    private ViewManager manager;
    private View view;
    /**
     * Built with setup(), so it is created, started and resumed before any module sees it; it
     * stays at the bottom of the activity stack.
     */
    private Activity host;
    /** The opened activities, last on top: [activity, caller, request, controller]. */
    private final List<Object[]> opened = new ArrayList<>();
    /**
     * The line the current step will print; cleared when a step starts, set by a promise, a
     * callback or a caught error, and any non-null value ends idle() early.
     */
    private String answer;
    /** The last result that was a map. */
    private static ReadableMap last;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        // Fresco is initialized with the application before any module or view manager is created.
        Fresco.initialize(app);
        StandInServer.ensureRunning();
        // Replaces the client OkHttpClientProvider hands out, so requests made through it pass the
        // interceptor from StandInServer.hostsToLoopback; the server is started first.
        OkHttpClientProvider.replaceOkHttpClient(new OkHttpClient.Builder().addInterceptor(StandInServer.hostsToLoopback()).build());
        YuanYangPush.init(app);
        // Four permissions start granted; a "deny" step withdraws some of them, and a prompt
        // answered "ok" grants what it asked for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(Microphone::amr); // it plays AMR files
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000); // free space
        DeviceMedia.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(app);
        // Every call to a JavaScript module lands here, and its last two arguments are printed as
        // event name and payload, so emitting "progress" with a map prints as event progress
        // {...}; null is returned since JavaScript sends nothing back.
        context.setJSModuleHandler((proxy, method, args) -> {
            System.out.println("event " + args[args.length - 2] + " " + json(args[args.length - 1]));
            return null;
        });
        // A fresh package instance for each list; createNativeModules also registers
        // PushEventEmitter with this context before building the modules.
        for (NativeModule module : new SelreRoPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager viewManager : new SelreRoPackage().createViewManagers(context)) {
            managers.put(viewManager.getName(), viewManager);
        }
        context.onHostResume(host); // the host activity resumes once the bridge's modules exist
        System.out.println("modules " + modules.keySet() + " view managers " + managers.keySet());
        // Without -Dcalls only the module and view manager names print; with it, each array
        // element is one step run in order, and an exception a step does not catch ends the whole
        // run.
        String calls = System.getProperty("calls");
        if (calls != null) {
            JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8));
            for (int i = 0; i < steps.length(); i++) {
                call(steps.getJSONObject(i));
            }
        }
    }

    /**
     * Reads WindowManagerGlobal's private mViews list by reflection: the root view of each added
     * window in the order it was added; png() takes the first one as the screen size.
     */
    private static List<View> windows() {
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    private void click(JSONObject step) throws Exception {
        // The view id is looked up by name among the com.selrero package's resources; an unknown
        // name gives 0.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(step.getString("click"), "id", "com.selrero");
        View found = null;
        for (View window : windows()) {
            // Only shown windows are searched, and the first one that holds the id wins because
            // found is kept once it is set.
            found = found == null && window.isShown() ? window.findViewById(id) : found;
        }
        if (found == null) {
            System.out.println("error no view " + step.getString("click"));
            return;
        }
        answer = null;
        // With "child", the found view must be a ViewGroup and its n-th child is tapped; an
        // AdapterView is tapped through performItemClick with n as both position and id, so it
        // needs "child".
        View child = step.has("child") ? ((ViewGroup) found).getChildAt(step.getInt("child")) : found;
        try {
            if (found instanceof AdapterView) {
                ((AdapterView<?>) found).performItemClick(child, step.getInt("child"), step.getInt("child"));
            } else {
                child.performClick();
            }
        } catch (RuntimeException e) {
            answer = "error " + e;
        }
        // Two seconds by default, or the step's "wait", for the tap's effects and any events to
        // run.
        idle(step, 2);
        System.out.println(answer == null ? "clicked" : answer);
    }

    private static void png(String file) throws Exception {
        // The first window sets the bitmap size; the others are placed inside it.
        View decor = windows().get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The first pass only starts and then ends animations; its drawing is covered by the grey
        // fill that follows.
        for (View window : windows()) {
            window.draw(canvas); // starts the windows' animations, which are then taken as ended
            endAnimations(window);
        }
        canvas.drawColor(Color.LTGRAY);
        for (View window : windows()) {
            if (window.isShown()) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                Rect at = new Rect();
                // Places each window from its gravity and x, y offsets; for example, a 400x300
                // window with CENTER gravity in a 480x800 bitmap lands at left 40, top 250.
                Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, at);
                canvas.save();
                canvas.translate(at.left, at.top);
                // Drawn in list order, so windows added later cover earlier ones.
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png " + file);
    }

    /**
     * Clears the animation on the view and, recursively, on every descendant.
     */
    private static void endAnimations(View view) {
        view.clearAnimation(); // as the end of a (short) animation does on a device
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void view(JSONObject step) throws Exception {
        answer = null;
        if (step.has("media")) {
            // Registers playable media by path: "duration" in seconds becomes milliseconds, e.g. 5
            // becomes 5000, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(step.getString("media")),
                    new ShadowMediaPlayer.MediaInfo(step.getInt("duration") * 1000, 0));
        } else if (step.has("view")) {
            manager = managers.get(step.getString("view"));
            // The view's themed context is built on the bridge context with host as its base
            // context.
            view = manager.createView(new ThemedReactContext(context, host));
            view.setId(View.generateViewId());
            // Added to the host's content at full width and 300 px high, over what the host
            // already shows; the generated id is what the printed line reports.
            host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            answer = "view " + manager.getName() + " " + view.getId();
        } else if (step.has("prop")) {
            // Every public method annotated @ReactProp with that name is called with the view and
            // the JSON value converted to the setter's second parameter type; if none matches,
            // nothing happens and the step prints done.
            for (Method setter : manager.getClass().getMethods()) {
                ReactProp prop = setter.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(step.getString("prop"))) {
                    setter.invoke(manager, view, convert(step.opt("value"), setter.getParameterTypes()[1]));
                }
            }
        } else {
            // The command name maps to its integer id through getCommandsMap; missing "args" is
            // sent as an empty array, and an exception from the command becomes the answer.
            Integer command = (Integer) manager.getCommandsMap().get(step.getString("command"));
            try {
                manager.receiveCommand(view, command, toArray(step.optJSONArray("args") == null ? new JSONArray() : step.getJSONArray("args")));
            } catch (RuntimeException e) {
                answer = "error " + e;
            }
        }
        // One second by default, or the step's "wait".
        idle(step, 1);
        System.out.println(answer == null ? "done" : answer);
    }

    private Activity top() {
        // The last opened activity, or host when none is open; prompts, results and back presses
        // go to it.
        return opened.isEmpty() ? host : (Activity) opened.get(opened.size() - 1)[0];
    }

    /** The device decodes its videos: 3 s of 80x60 grey frames. */
    private static void describeVideo(String path) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Both frames share one 80x60 grey bitmap; the retriever keys frames by time in
        // microseconds, so 1500000 is 1.5 s, half of the 3000 ms duration.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ShadowMediaMetadataRetriever.addFrame(source, 1, frame); // where the picker reads it
        ShadowMediaMetadataRetriever.addFrame(source, 1500000, frame); // the middle, for thumbnails
    }

    private void device(JSONObject step) throws Exception {
        answer = null;
        // Entered only when "pictures" is present; "videos" is read in the same step, and either
        // list may be missing or empty.
        if (step.has("pictures")) {
            for (String kind : new String[]{"pictures", "videos"}) {
                JSONArray paths = step.optJSONArray(kind) == null ? new JSONArray() : step.getJSONArray(kind);
                for (int i = 0; i < paths.length(); i++) {
                    // Each file is copied into DCIM on external storage under its own file name,
                    // replacing an earlier copy with that name.
                    java.io.File onDevice = new java.io.File(new java.io.File(Environment.getExternalStorageDirectory(), "DCIM"),
                            Paths.get(paths.getString(i)).getFileName().toString());
                    onDevice.getParentFile().mkdirs();
                    Files.copy(Paths.get(paths.getString(i)), onDevice.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    BitmapFactory.Options size = new BitmapFactory.Options();
                    // Only the bounds are decoded, so an image's width and height are read without
                    // loading its pixels.
                    size.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(onDevice.getPath(), size);
                    if (kind.equals("videos")) {
                        describeVideo(onDevice.getPath());
                        // Videos take the 80x60 size given by describeVideo in place of whatever
                        // the bitmap decode reported.
                        size.outWidth = 80;
                        size.outHeight = 60;
                    }
                    // Each entry is {kind, path, width, height} as strings, kind being "image" or
                    // "video"; entries are added in step order, pictures before videos.
                    DeviceMedia.MEDIA.add(new String[]{kind.equals("videos") ? "video" : "image", onDevice.getPath(), String.valueOf(size.outWidth), String.valueOf(size.outHeight)});
                }
            }
        } else if (step.has("microphone")) {
            Microphone.hear(step.getString("microphone"), step.getInt("level"));
        } else if (step.has("deny")) {
            JSONArray permissions = step.getJSONArray("deny");
            for (int i = 0; i < permissions.length(); i++) {
                // Each listed permission is denied for the application as a whole.
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions.getString(i));
            }
        } else if (step.has("answer") && shadowOf(top()).getLastRequestedPermission() != null) {
            ShadowActivity.PermissionsRequest prompt = shadowOf(top()).getLastRequestedPermission();
            boolean allow = step.getString("answer").equals("ok");
            if (allow) {
                // Granted before the callback runs, so a permission check inside
                // onRequestPermissionsResult already sees the grant.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
            }
            int[] results = new int[prompt.requestedPermissions.length];
            // Every permission in the prompt gets the same result; "cancel" to a prompt for CAMERA
            // and RECORD_AUDIO gives {DENIED, DENIED}.
            Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
            top().onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        } else {
            // Takes and consumes the next activity the top one started for a result, so each
            // started activity is answered or opened once.
            ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
            if (started == null) {
                answer = "error nothing was started";
            } else if (step.has("open")) {
                // The class named by the intent's component is built and set up with that same
                // intent.
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
                org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started.intent).setup();
                // The caller is read with top() before the new entry is added, so it is the
                // previous top; the controller is kept for the later pause, stop and destroy.
                opened.add(new Object[]{controller.get(), top(), started, controller});
                System.out.println("open " + type.getSimpleName());
            } else {
                boolean ok = step.getString("answer").equals("ok");
                if (ok && step.has("file")) {
                    // The file's bytes are written through the content resolver to the Uri the
                    // caller passed as EXTRA_OUTPUT.
                    Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                        out.write(Files.readAllBytes(Paths.get(step.getString("file"))));
                    }
                    if (output.getLastPathSegment().endsWith(".mp4")) { // a recorded video, on the device's storage
                        java.util.stream.Stream<java.nio.file.Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath());
                        // Every file under external storage whose name equals the Uri's last
                        // segment gets video metadata, so later reads of it see 80x60 and 3 s.
                        files.filter(f -> f.getFileName().toString().equals(output.getLastPathSegment())).forEach(f -> describeVideo(f.toString()));
                    }
                }
                // "ok" gives RESULT_OK and any other answer RESULT_CANCELED; the result intent is
                // empty unless "noData" makes it null.
                deliver(top(), started, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, step.optBoolean("noData") ? null : new Intent());
            }
        }
        idle(step, 2);
        System.out.println(answer == null ? "done" : answer);
    }

    /**
     * Results for host go through the bridge context's onActivityResult, where modules listening
     * for activity results get them; results for an opened activity go to its shadow.
     */
    private void deliver(Activity to, ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        if (request.requestCode < 0) {
            return; // started without asking for a result
        } else if (to == host) {
            context.onActivityResult(host, request.requestCode, resultCode, data);
        } else {
            shadowOf(to).receiveResult(request.intent, resultCode, data);
        }
    }

    /** Hands each finished activity's result to its caller. */
    private void settle() {
        // Finished activities are popped from the top down, so a chain that finishes together
        // unwinds in one pass, each result going to the activity beneath it.
        while (!opened.isEmpty() && top().isFinishing()) {
            Object[] done = opened.remove(opened.size() - 1);
            ((org.robolectric.android.controller.ActivityController<?>) done[3]).pause().stop().destroy();
            ShadowActivity finished = shadowOf((Activity) done[0]);
            deliver((Activity) done[1], (ShadowActivity.IntentForResult) done[2], finished.getResultCode(), finished.getResultIntent());
        }
    }

        private void idle(JSONObject step, int seconds) throws InterruptedException {
        // The step's "wait" replaces the default, in whole seconds; wait 3 sets a deadline 3000 ms
        // of real time ahead.
        long end = System.currentTimeMillis() + step.optInt("wait", seconds) * 1000L;
        // Stops early once answer is set; each pass runs the main looper's tasks due in the next
        // 10 ms and settles finished activities.
        while (answer == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the clock runs with real time
            settle();
            Thread.sleep(10);
        }
    }

    private void call(JSONObject step) throws Exception {
        // A step with "wait" as its only key just idles that long; with other keys, "wait" only
        // sets how long that step idles.
        if (step.length() == 1 && step.has("wait")) {
            answer = null;
            idle(step, 0);
            System.out.println("waited");
            return;
        } else if (step.has("click")) {
            click(step);
            return;
        } else if (step.has("png")) {
            png(step.getString("png"));
            return;
        } else if (step.has("view") || step.has("prop") || step.has("command") || step.has("media")) {
            view(step);
            return;
        } else if (step.has("back")) {
            answer = null;
            // If the top activity finishes on back, the settle() calls inside idle pop it and
            // deliver its result.
            top().onBackPressed();
            idle(step, 2);
            System.out.println(answer == null ? "done" : answer);
            return;
        } else if (step.has("pictures") || step.has("microphone") || step.has("deny") || step.has("answer") || step.has("open")) {
            device(step);
            return;
        }
        // With "static", the step names a class and only public static methods qualify; otherwise
        // "module" names a registered module and only @ReactMethod methods qualify.
        boolean isStatic = step.has("static");
        NativeModule module = modules.get(step.optString("module"));
        Class<?> target = isStatic ? Class.forName(step.getString("static")) : module == null ? null : module.getClass();
        JSONArray args = step.optJSONArray("args") == null ? new JSONArray() : step.getJSONArray("args");
        Method method = null;
        // Among methods with the step's name that fit the arguments, the last one getMethods lists
        // wins.
        for (Method m : target == null ? new Method[0] : target.getMethods()) {
            if (m.getName().equals(step.getString("method")) && fits(m.getParameterTypes(), args)
                    && (isStatic ? Modifier.isStatic(m.getModifiers()) : m.isAnnotationPresent(ReactMethod.class))) {
                method = m;
            }
        }
        if (method == null) {
            // Printed when the module or class is unknown or no method with that name fits the
            // arguments.
            System.out.println("error no method " + step.optString("module", step.optString("static")) + "." + step.getString("method"));
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] params = new Object[types.length];
        int next = 0;
        // Promise, Callback and Context parameters are supplied here; every other parameter takes
        // the next JSON argument in order.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                params[i] = new PrintingPromise();
            } else if (types[i] == Callback.class) {
                // A callback's values print space-separated, so invoke("ok", 3) prints callback
                // "ok" 3.
                params[i] = (Callback) values -> answer = "callback " + json(values);
            } else if (Context.class.isAssignableFrom(types[i])) {
                params[i] = RuntimeEnvironment.getApplication();
            } else {
                params[i] = convert(args.opt(next++), types[i]);
            }
        }
        answer = null;
        Object returned = null;
        try {
            // invoke ignores the receiver for a static method, so module is unused in that case.
            returned = method.invoke(module, params);
        } catch (InvocationTargetException e) {
            // The cause is the method's own exception; it becomes the answer and ends idle at
            // once, while other reflective failures end the run.
            answer = "error " + e.getCause();
        }
        // Module calls wait up to 20 s for a promise or callback; static calls get 2 s.
        idle(step, isStatic ? 2 : 20);
        if (answer == null && isStatic) {
            // A static call's return value prints only if nothing else answered, and a void method
            // prints done.
            answer = method.getReturnType() == void.class ? "done" : "return " + json(returned);
        }
        // A module call with no resolve, reject or callback within its time prints no answer.
        System.out.println(answer == null ? "no answer" : answer);
    }

    /** Whether the JSON args fill the parameters that the host does not supply (strings go to String). */
    private static boolean fits(Class<?>[] types, JSONArray args) {
        int next = 0;
        for (Class<?> type : types) {
            if (type != Promise.class && type != Callback.class && !Context.class.isAssignableFrom(type)
                    && (next >= args.length() || args.opt(next++) instanceof String != (type == String.class))) {
                return false;
            }
        }
        // Extra arguments fail too: ["a", 3, 4] leaves next at 2, not 3.
        return next == args.length();
    }

    /**
     * JSON null gives null, ReadableMap and ReadableArray are built recursively, and other types
     * get the value as is, or its text for String.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            // intValue truncates, so a JSON 2.9 passed to an int parameter arrives as 2.
            return ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == ReadableMap.class) {
            return toMap((JSONObject) value);
        } else if (type == ReadableArray.class) {
            return toArray((JSONArray) value);
        }
        return type == String.class ? value.toString() : value;
    }

    private static WritableMap toMap(JSONObject json) {
        WritableMap map = Arguments.createMap();
        for (String key : iterable(json.keys())) {
            Object v = json.opt(key);
            // A value starting with "$" is replaced by that field of the last resolved map, even
            // in nested maps since toMap recurses: "$id" with last {"id": 7} becomes 7.0, and
            // non-number fields are read as strings.
            if (v instanceof String && ((String) v).startsWith("$")) {
                String field = ((String) v).substring(1);
                v = last.getType(field) == ReadableType.Number ? (Object) last.getDouble(field) : last.getString(field);
            }
            if (v instanceof JSONObject) map.putMap(key, toMap((JSONObject) v));
            else if (v instanceof JSONArray) map.putArray(key, toArray((JSONArray) v));
            else if (v instanceof Boolean) map.putBoolean(key, (Boolean) v);
            else if (v instanceof Number) map.putDouble(key, ((Number) v).doubleValue());
            else if (v instanceof String) map.putString(key, (String) v);
            else map.putNull(key);
        }
        return map;
    }

    /**
     * Builds arrays as toMap builds maps, but without "$" substitution.
     */
    private static WritableArray toArray(JSONArray json) {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < json.length(); i++) {
            Object v = json.opt(i);
            if (v instanceof JSONObject) array.pushMap(toMap((JSONObject) v));
            else if (v instanceof JSONArray) array.pushArray(toArray((JSONArray) v));
            else if (v instanceof Boolean) array.pushBoolean((Boolean) v);
            else if (v instanceof Number) array.pushDouble(((Number) v).doubleValue());
            else if (v instanceof String) array.pushString((String) v);
            else array.pushNull();
        }
        return array;
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        // The wrapper lets a for-each walk the iterator, and it can be walked only once.
        return () -> iterator;
    }

    static String json(Object value) {
        if (value instanceof ReadableMap) {
            String text = value.toString();
            // Strips the 13-character "{ NativeMap: " prefix and the last two characters, so {
            // NativeMap: {"a":1} } prints as {"a":1}.
            return text.substring("{ NativeMap: ".length(), text.length() - 2);
        } else if (value instanceof String) {
            // Strings print quoted and escaped as JSON.
            return JSONObject.quote((String) value);
        } else if (value instanceof Object[]) {
            StringBuilder out = new StringBuilder();
            for (Object v : (Object[]) value) {
                // Arrays such as callback arguments print space-separated, each element formatted
                // by json.
                out.append(out.length() == 0 ? "" : " ").append(json(v));
            }
            return out.toString();
        }
        // Anything else, null included, prints through String.valueOf.
        return String.valueOf(value);
    }

    /**
     * Each call gets its own instance, but all of them write the shared answer, so a promise
     * settled after its step ends sets the answer a later step prints.
     */
    private class PrintingPromise implements Promise {
        @Override public void resolve(Object value) {
            // Only map results replace last; other results leave the previous map in place.
            last = value instanceof ReadableMap ? (ReadableMap) value : last;
            answer = "resolve " + json(value);
        }
        @Override public void reject(String code, String message) { answer = "reject " + code + " " + message; }
        /**
         * Every reject overload ends in the two-argument form; throwables print through
         * String.valueOf, and a missing code prints as null.
         */
        @Override public void reject(String code, Throwable e) { reject(code, String.valueOf(e)); }
        @Override public void reject(String code, String message, Throwable e) { reject(code, message); }
        @Override public void reject(Throwable e) { reject(null, String.valueOf(e)); }
        @Override public void reject(String message) { reject(null, message); }
    }
}
