/*
 * Wraps an IjkVideoView inside a FrameLayout for React Native and turns string and number commands
 * into calls on the player. Construction loads the ijk native libraries, builds the video view,
 * hooks its completion listener and registers this view as the global current one. start and
 * resume hop to the UI thread, while stop, pause, shutdown and seekTo call the player on whatever
 * thread invokes them. Completion is reported to JavaScript as an onCompletion event tied to this
 * view's id.
 */
package com.selrero.player;

import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.selrero.player.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SelreRoPlayerView extends FrameLayout {
    private static final String TAG = "RCTIJKPlayerView";
    private IjkVideoView mIJKPlayerView; // 视图
    private RCTEventEmitter mEventEmitter;
    public IjkVideoView getPlayer() { return mIJKPlayerView; }

    public SelreRoPlayerView(final ThemedReactContext context) {
        super(context);
        mEventEmitter = context.getJSModule(RCTEventEmitter.class);

        // Loads the ijk native libraries before the video view that depends on them is created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mIJKPlayerView = new IjkVideoView(context.getCurrentActivity()); // 创建视图
        // Must follow the assignment above, since it registers listeners on mIJKPlayerView.
        setListener();
        // Registers this view globally; commands routed through SelreRoPlayer reach only the
        // latest view created.
        SelreRoPlayer.getInstance().setSelreRoPlayerView(SelreRoPlayerView.this);
        addView(mIJKPlayerView); // 添加到View视图中
    }
    public void refresh() {
        Log.e(TAG, "view refresh");
        // postInvalidate may be called off the UI thread, but requestLayout is posted there.
        postInvalidate();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private void sendEvent(int state, String eventName) {
        Log.e(TAG, "sendEvent");
        ReactContext reactContext = (ReactContext) getContext();
        WritableMap event = Arguments.createMap();
        // state travels as a string, e.g. 3 becomes "3", and goes through the global device
        // emitter rather than to this view's id.
        event.putString("state",Integer.toString(state));
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName,event);
    }

    public void start(final String URL) {
        Log.e(TAG, String.format("start URL %s", URL));
        UiThreadUtil.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           mIJKPlayerView.setVideoPath(URL);
                                           // Rewinds so each start call plays the new path from 0
                                           // ms.
                                           mIJKPlayerView.seekTo(0);
                                           mIJKPlayerView.start();
                                       }
                                   });
    }

    public void stop() {
        Log.e(TAG, "stop");
        mIJKPlayerView.stopPlayback();
    }
    public void pause() {
        Log.e(TAG, "pause");
        mIJKPlayerView.pause();
    }
    public void resume() {
        Log.e(TAG, "resume");
        UiThreadUtil.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           mIJKPlayerView.resume();
                                       }
                                   });

    }
    public void shutdown() {
        Log.e(TAG, "shutdown");
        mIJKPlayerView.release(true);
    }
    public void seekTo(double currentPlaybackTime) {
        // Converts seconds to whole milliseconds with truncation: 12.5 gives 12500, 1.0009 gives
        // 1000.
        int time = (int)(currentPlaybackTime * 1000);
        Log.e(TAG, "seekTo " + currentPlaybackTime + ", " + time);
        mIJKPlayerView.seekTo(time);
    }

    public void setListener(){
        mIJKPlayerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

                WritableMap event = Arguments.createMap();
                event.putInt("state", 0);
                // Matches the onCompletion direct event exported by the view manager; getId() is
                // the React tag identifying this view.
                mEventEmitter.receiveEvent(getId(), "onCompletion", event);
                Log.v(TAG, "onCompletion");
            }
        });
    }

}
