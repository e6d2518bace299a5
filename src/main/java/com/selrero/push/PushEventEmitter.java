package com.selrero.push;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sends the push Messages posted on EventBus to JavaScript as device events.
 */
public class PushEventEmitter {

    private static PushEventEmitter current;
    private final ReactApplicationContext reactContext;

    private PushEventEmitter(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * Subscribes for this React context, in place of the one registered for an earlier context.
     */
    public static synchronized void register(ReactApplicationContext reactContext) {
        // The earlier subscriber is unregistered first, so each Message reaches JavaScript once,
        // through the newest context.
        if (current != null) {
            EventBus.getDefault().unregister(current);
        }
        current = new PushEventEmitter(reactContext);
        EventBus.getDefault().register(current);
    }

    /**
     * MAIN delivers on the main thread, whatever thread posted the Message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message message) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(message.getName(), message.getParams());
    }
}
