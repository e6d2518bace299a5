/*
 * Configures the IM service for a React Native host and logs it in with the user stored in the
 * "login" shared preferences. Construction reads the server host from manifest metadata, sets the
 * device ID, connectivity receiver and the peer and group message handlers on IMService, then
 * attempts a login. While the host is resumed, the instance is subscribed on EventBus, where the
 * strings "imLogin" and "imLogout" rerun login or stop the service. Resume and pause also switch
 * the service between foreground and background mode.
 */
package com.selrero.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.torvinor.bauhinia.db.GroupMessageHandler;
import com.torvinor.bauhinia.db.PeerMessageHandler;
import com.torvinor.bauhinia.db.SyncKeyHandler;
import com.torvinor.bauhinia.tools.FileCache;
import com.torvinor.im.IMService;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sinooceanland.commonutils.DeviceUtil;
import com.selrero.chat.utils.CacheHistoricalMessage;
import com.selrero.chat.utils.ChatUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatManager implements LifecycleEventListener {
    private static final String TAG = "ChatManager";

    /**
     * The context this instance was built for; getInstance compares it by reference to decide
     * whether to rebuild.
     */
    private ReactApplicationContext reactContext;
    private static ChatManager instance = null;

    /**
     * Returns the cached instance only when it was built for this same context object; any other
     * context, such as one from a React reload, replaces it with a new instance that reruns init
     * and imLogin.
     */
    public static ChatManager getInstance(ReactApplicationContext context) {
        if (instance == null) {
            instance = new ChatManager(context);
        } else if (instance.reactContext != context) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    public ChatManager (ReactApplicationContext reactContext){
        this.reactContext = reactContext;
        init();
        imLogin();
    }

    /**************************
     *  IM
     ***************************/
    void init(){
        ChatUtil.setCommandInfo(reactContext);
        ChatUtil.context = reactContext.getApplicationContext();
        reactContext.addLifecycleEventListener(this);
        ApplicationInfo app = null;
        try {
            // The manifest must define SELRERO_ADDRESS and SELRERO_HOST: get returns null for a
            // missing key, and the toString call below then throws.
            app = this.reactContext.getPackageManager().getApplicationInfo(reactContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding the app's own package is turned into an unchecked Error that aborts
            // construction.
            throw new Error(e);
        }
        String address = app.metaData.get("SELRERO_ADDRESS").toString();
        String host = app.metaData.get("SELRERO_HOST").toString();
        IMService service = IMService.getInstance();
        service.setHost(host);
        service.setDeviceID(DeviceUtil.getDeviceID(reactContext));
        service.registerConnectivityChangeReceiver(reactContext);
        PeerMessageHandler peerMessageHandler = PeerMessageHandler.getInstance(reactContext);
        service.setPeerMessageHandler(peerMessageHandler);
        GroupMessageHandler groupMessageHandler = GroupMessageHandler.getInstance(reactContext);
        service.setGroupMessageHandler(groupMessageHandler);

        boolean isAppProcess = isAppProcess();
        if (!isAppProcess) {
            return;
        }
    }

    public void imLogin(){
        SharedPreferences sharedPreferences = reactContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("IM_Token",null);
        int currentUserID = sharedPreferences.getInt("IM_UserId",-1);

        // Both values are required; a missing token or the default -1 user ID ends login before
        // the running service is stopped or changed.
        if(token == null || currentUserID == -1){
            return;
        }

        CacheHistoricalMessage.clearHistoricalMessageList();
        // Stopping first means the user ID, token and sync keys below are replaced while the
        // service is down, and it restarts only once all of them belong to this user.
        IMService.getInstance().stop();
        PeerMessageHandler.getInstance(reactContext).setUID(currentUserID);
        GroupMessageHandler.getInstance(reactContext).setUID(currentUserID);
        IMService.getInstance().setToken(token);
        SyncKeyHandler syncKeyHandler = new SyncKeyHandler(reactContext, "sync_key");
        syncKeyHandler.load();

        HashMap<Long, Long> superGroupSyncKeys = syncKeyHandler.getSuperGroupSyncKeys();
        // Clearing first drops super group keys from an earlier login, so only the keys just
        // loaded from the "sync_key" store are registered.
        IMService.getInstance().clearSuperGroupSyncKeys();
        for (Map.Entry<Long, Long> e : superGroupSyncKeys.entrySet()) {
            IMService.getInstance().addSuperGroupSyncKey(e.getKey(), e.getValue());
        }

        IMService.getInstance().setSyncKey(syncKeyHandler.getSyncKey());
        IMService.getInstance().setSyncKeyHandler(syncKeyHandler);
        // Each user gets a private cache directory named from the ID; for example, user 42 uses
        // "42_cache".
        FileCache.getInstance().setDir(reactContext.getDir(currentUserID + "_cache", Context.MODE_PRIVATE));
        ChatUtil.init(reactContext);
        // Starting comes last, so the service runs with the token, sync keys and cache directory
        // set above.
        IMService.getInstance().start();
    }

    /**
     * Only clears cached history and stops the service; the token in preferences is kept, so a
     * later "imLogin" event can log in again.
     */
    public void imLogout(){
        CacheHistoricalMessage.clearHistoricalMessageList();
        IMService.getInstance().stop();
    }

    @Override
    public void onHostResume() {
        IMService.getInstance().enterForeground();
        // Registration here and unregistration in onHostPause keep EventBus calls paired, since
        // EventBus refuses to register the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onHostPause() {
        IMService.getInstance().enterBackground();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * Declared for Object, so it receives every posted event on the main thread; non-strings and
     * strings other than the two commands are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event){
        if(event instanceof String){
            if(((String) event).equals("imLogin")) {
                this.imLogin();
            }else if (((String) event).equals("imLogout")) {
                this.imLogout();
            }
        }
    }

    /**
     * Finds this process's name by matching its pid among running processes. The main process is
     * named after the package and returns true, while a process such as "package:remote" returns
     * false. With no match the name stays "" and the result is false.
     */
    private boolean isAppProcess() {
        Context applicationContext = reactContext.getApplicationContext();
        int currentPid = android.os.Process.myPid();
        String currentProcessName = "";
        ActivityManager manager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (currentPid == processInfo.pid) {
                currentProcessName = processInfo.processName;
                break;
            }
        }
        return currentProcessName.equals(applicationContext.getPackageName());
    }
}
