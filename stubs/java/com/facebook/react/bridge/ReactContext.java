/* Stand-in for React Native (the host runtime needs a device): only the members this project calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current activity and the lifecycle and activity-event listeners, which the host drives.
 * getJSModule hands a proxy whose calls go to the handler the host sets (JavaScript, in a real app).
 */
public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleListeners = new ArrayList<>();
    private final List<ActivityEventListener> activityListeners = new ArrayList<>();
    /**
     * A strong reference, unlike React Native, which keeps the current activity weakly.
     */
    private Activity currentActivity;
    private InvocationHandler jsHandler;

    public ReactContext(Context base) {
        super(base);
    }

    public void setJSModuleHandler(InvocationHandler handler) {
        jsHandler = handler;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        // With no handler set, Proxy throws NullPointerException, where React Native throws
        // IllegalStateException.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[]{jsInterface}, jsHandler);
    }

    public boolean hasActiveCatalystInstance() {
        return jsHandler != null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onHostPause();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : new ArrayList<>(activityListeners)) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
