/*
 * Builds the bridge's native modules and view managers for a React Native host.
 * createNativeModules registers PushEventEmitter with the context, then constructs nine modules,
 * each given that same context, and createViewManagers returns a single player view manager. Both
 * lists are new on each call, so calling them twice gives fresh instances.
 */
package com.selrero;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.selrero.aliyunoss.OssToolModule;
import com.selrero.baidumap.ReactMapSearchModule;
import com.selrero.chat.ChatModule;
import com.selrero.chat.VoIpModule;
import com.selrero.chooseimage.ImageChooseModule;
import com.selrero.networking.SelreRoNetWorkModule;
import com.selrero.player.SelreRoPlayerViewManager;
import com.selrero.push.PushEventEmitter;
import com.selrero.yuanxinkit.AccountModule;
import com.selrero.yuanxinkit.BouncedModule;
import com.selrero.yuanxinkit.SelreRoToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the package a React Native app registers. It creates every module and view manager.
 */
public class SelreRoPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Runs on every call, before any module is constructed.
        PushEventEmitter.register(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        // The list follows construction order, which a host keying modules by name keeps.
        modules.add(new AccountModule(reactContext));
        modules.add(new BouncedModule(reactContext));
        modules.add(new SelreRoToastManager(reactContext));
        modules.add(new SelreRoNetWorkModule(reactContext));
        modules.add(new OssToolModule(reactContext));
        modules.add(new ReactMapSearchModule(reactContext));
        modules.add(new ImageChooseModule(reactContext));
        modules.add(new ChatModule(reactContext));
        modules.add(new VoIpModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        // The only view manager; it takes no context.
        managers.add(new SelreRoPlayerViewManager());
        return managers;
    }
}
