/*
 * Exposes SelreRoPlayerView to React Native as the SelreRoPlayer component. The url prop is saved
 * in app-private shared preferences under one key, and a later start command reads it back, so the
 * last url set by any view is what plays. Each command arriving in receiveCommand first registers
 * its target view in SelreRoPlayer, and the helper methods then forward the call to that
 * registered view. Views dropped from the tree are shut down and removed from the holder.
 */
package com.selrero.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Commands act on the global current view, which each command first sets to its target view.
 */
public class SelreRoPlayerViewManager extends ViewGroupManager<SelreRoPlayerView> {
    private static final String REACT_CLASS = "SelreRoPlayer";

    private SharedPreferences sp;
    private SharedPreferences.Editor edt;

    private ReactContext reactContext;
    private SelreRoPlayerView playerView;

    private final int Start_Code = 1; // 播放命令
    private final int Stop_Code = 2; // 停止命令
    private final int Pause_Code = 3; // 暂停命令
    private final int Resume_Code = 4; // 恢复命令
    private final int Shutdown_Code = 5; // 关闭命令
    private final int SeekTo_Code = 6; // 跳转命令
    private final int Restart_Code = 7; // 重新播放命令

    @Override
    public SelreRoPlayerView createViewInstance(ThemedReactContext reactContext) {
        // Keeps the most recently created view and its context; reactContext must be set here
        // before setUrl or start can read preferences.
        playerView = new SelreRoPlayerView(reactContext);
        this.reactContext = reactContext;
        return playerView;
    }

    //RN组件播放常用方法下同
    @ReactProp(name = "url")
    public void setUrl(SelreRoPlayerView player, String url) {

        Log.e("TAG","url---" + url);
        // Stores the url under one key shared by every view; apply saves it without blocking.
        sp = reactContext.getSharedPreferences("sp_player", Context.MODE_PRIVATE);
        edt = sp.edit();
        edt.putString("player_url", url);
        edt.apply();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Maps the command names JavaScript dispatches to the integer ids handled in
        // receiveCommand.
        return MapBuilder.of("start", Start_Code,
                "stop", Stop_Code,
                "pause", Pause_Code,
                "resume", Resume_Code,
                "shutdown", Shutdown_Code,
                "seekTo", SeekTo_Code
        );
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers onCompletion as a direct event, so the view's receiveEvent calls reach the JS
        // prop of the same name.
        return MapBuilder.<String, Object>builder()
                .put("onCompletion", MapBuilder.of("registrationName", "onCompletion"))
                .build();
    }

    @Override
    public void receiveCommand(SelreRoPlayerView root, int commandId, @Nullable ReadableArray args) {
        // Must precede the switch, since every helper below reaches the view only through
        // SelreRoPlayer.getViewInstance().
        SelreRoPlayer.getInstance().setSelreRoPlayerView(root);
        switch (commandId) {
            case Start_Code:
                start();
                break;
            case Stop_Code:
                stop();
                break;
            case Pause_Code:
                pause();
                break;
            case Resume_Code:
                resume();
                break;
            case Shutdown_Code:
                shutdown();
                break;
            case SeekTo_Code:
                // Expects args like [{currentPlaybackTime: 12.5}], in seconds, which the view
                // turns into 12500 ms.
                ReadableMap map = args.getMap(0);
                double time = map.getDouble("currentPlaybackTime");
                seekTo(time);
                break;
        }
    }

    public void start() {
        sp = reactContext.getSharedPreferences("sp_player", Context.MODE_PRIVATE);
        // Null when no url prop has been stored yet, and that null goes straight to the view.
        String url = sp.getString("player_url",null);
        SelreRoPlayer.getViewInstance().start(url);
    }

    public void stop() {
        SelreRoPlayer.getViewInstance().stop();
    }

    public void pause() {
        SelreRoPlayer.getViewInstance().pause();
    }

    public void resume() {
        SelreRoPlayer.getViewInstance().resume();
    }

    public void shutdown() {
        SelreRoPlayer.getViewInstance().shutdown();
    }

    public void seekTo(double currentPlaybackTime) {
        SelreRoPlayer.getViewInstance().seekTo(currentPlaybackTime);

    }

    public void setError(SelreRoPlayerView root, String error) {
        // Emits onError carrying currentError to the given view's React tag.
        WritableMap event = Arguments.createMap();
        event.putString("currentError", error);
        ((ReactContext) root.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(root.getId(), "onError", event);
    }

    /**
     * An unmounted player is released, and the holder forgets it.
     */
    @Override
    public void onDropViewInstance(SelreRoPlayerView view) {
        super.onDropViewInstance(view);
        view.shutdown();
        // Clears the holder only when it still points at this view, so a newer view stays
        // registered.
        if (SelreRoPlayer.getViewInstance() == view) {
            SelreRoPlayer.getInstance().setSelreRoPlayerView(null);
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
