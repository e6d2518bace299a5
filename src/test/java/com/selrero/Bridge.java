package com.selrero;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.network.OkHttpClientProvider;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests: a resumed React context with SelreRoPackage's modules, events recorded. */
public class Bridge {
    /** The previous test's bridge, which goes (host paused, modules destroyed) when the next one starts. */
    private static Bridge previous;
    public final ReactApplicationContext context;
    public final List<String> events = new ArrayList<>();
    private final Map<String, NativeModule> modules = new HashMap<>();

    public Bridge() throws Exception {
        // The previous test's modules are paused and destroyed before this bridge builds its own,
        // so only one set of modules is live.
        if (previous != null) {
            previous.context.onHostPause();
            for (NativeModule module : previous.modules.values()) {
                ((ReactContextBaseJavaModule) module).onCatalystInstanceDestroy();
            }
        }
        StandInServer.ensureRunning();
        OkHttpClientProvider.replaceOkHttpClient(new OkHttpClient.Builder().addInterceptor(StandInServer.hostsToLoopback()).build());
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Each JS module call is recorded as its last two arguments joined by a space; for an
        // emitted event these are its name and data.
        context.setJSModuleHandler((proxy, method, args) -> events.add(args[args.length - 2] + " " + args[args.length - 1]));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (NativeModule module : new SelreRoPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        context.onHostResume(host); // the host activity resumes once the bridge's modules exist
        previous = this;
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        // Unchecked: a wrong type fails at the caller's assignment, and an unknown name gives
        // null.
        return (T) modules.get(name);
    }

    /** Idles the main looper until the condition holds or 20 s pass. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, 20000);
    }

    /** Idles the main looper for a while, letting requests and callbacks finish. */
    public static void idle(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }

    private static void idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // Ends when the condition holds or the time is up. It never fails on timeout, so callers
        // assert afterwards.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); // the clock runs with real time
            // The sleep gives background threads real time to answer between looper runs.
            Thread.sleep(5);
        }
    }

    /** What the stand-in server was sent, in order: [path, body]. */
    public static List<String[]> received() {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18088/standin/received").build()).execute()) {
            return Arrays.asList(new Gson().fromJson(response.body().string(), String[][].class));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The body last sent to the path, after the server's first requests (from), or null. */
    public static String sent(String path, int from) {
        String body = null;
        List<String[]> received = received();
        // A from greater than the number of requests throws. Later matches replace earlier ones,
        // so the last body wins.
        for (String[] request : received.subList(from, received.size())) {
            body = request[0].equals(path) ? request[1] : body;
        }
        return body;
    }

    /** A promise that records how it settled. */
    public static class Result implements Promise {
        public Object value;
        public String code;
        public String message;
        public boolean settled;

        public Result await() throws InterruptedException {
            // Returns after the timeout even if unsettled, with value, code and message still
            // null.
            idleUntil(() -> settled);
            return this;
        }

        @Override public void resolve(Object v) { value = v; settled = true; }
        @Override public void reject(String c, String m) { code = c; message = m; settled = true; }
        /**
         * Only String.valueOf of the throwable is kept as the message. With both a message and a
         * throwable, the throwable is dropped.
         */
        @Override public void reject(String c, Throwable e) { reject(c, String.valueOf(e)); }
        @Override public void reject(String c, String m, Throwable e) { reject(c, m); }
        @Override public void reject(Throwable e) { reject(null, String.valueOf(e)); }
        @Override public void reject(String m) { reject(null, m); }
    }
}
