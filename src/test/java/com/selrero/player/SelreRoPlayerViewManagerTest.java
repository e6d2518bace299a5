/*
 * Drives the SelreRoPlayer view manager the way React Native does. The manager is found by name
 * among the package's view managers, a view is created and given a URL, and commands go through
 * receiveCommand with ids from getCommandsMap. The media player shadow is told the clip runs 3000
 * ms, and a create listener records every MediaPlayer so the latest can be inspected. Playback
 * time moves only when the main looper is idled, and events the view emits are read from
 * bridge.events.
 */
package com.selrero.player;

import android.media.MediaPlayer;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.selrero.Bridge;
import com.selrero.SelreRoPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelreRoPlayerViewManagerTest {
    private static final String CLIP = "/sdcard/clip.mp4";
    /**
     * Every MediaPlayer created, in order; the tests inspect the last one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Bridge bridge;
    private SelreRoPlayerViewManager manager;
    private SelreRoPlayerView view;

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Keeps the manager named SelreRoPlayer; if none matches, manager stays null and
        // createView below fails.
        for (ViewManager each : new SelreRoPackage().createViewManagers(bridge.context)) {
            manager = each.getName().equals("SelreRoPlayer") ? (SelreRoPlayerViewManager) each : manager;
        }
        view = manager.createView(new ThemedReactContext(bridge.context, bridge.context.getCurrentActivity()));
        view.setId(7);
        manager.setUrl(view, CLIP);
    }

    /**
     * Looks up the command id by name, then idles with no time passing so work the command posts
     * runs before the test checks.
     */
    private void command(String name, WritableArray args) {
        manager.receiveCommand(view, manager.getCommandsMap().get(name), args);
        play(0);
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    @Test
    public void startPlaysTheUrlFromTheBeginningToItsCompletionEvent() {
        command("start", null);
        assertTrue(player().isPlaying());
        assertEquals(0, player().getCurrentPosition());
        // 3100 ms passes the 3000 ms clip, so playback completes and onCompletion with state 0 is
        // the first event.
        play(3100);
        assertFalse(player().isPlaying());
        assertEquals("onCompletion { NativeMap: {\"state\":0} }", bridge.events.get(0));
    }

    @Test
    public void pauseHoldsThePlaceAndResumePlaysOn() {
        command("start", null);
        play(1000);
        command("pause", null);
        play(1000);
        assertFalse(player().isPlaying());
        // The position stays at 1000 after another second paused.
        assertEquals(1000, player().getCurrentPosition());
        command("resume", null);
        assertTrue(player().isPlaying());
        command("stop", null);
        // resume after stop plays again, just as it does after pause.
        command("resume", null);
        assertTrue(player().isPlaying());
    }

    @Test
    public void aCommandReachesItsOwnPlayerAndAnUnmountedPlayerIsReleased() {
        SelreRoPlayerView second = manager.createView(new ThemedReactContext(bridge.context, bridge.context.getCurrentActivity()));
        command("start", null); // to the first view
        // Pausing the second view leaves the first view's player playing, so a command reaches
        // only its own view's player.
        manager.receiveCommand(second, manager.getCommandsMap().get("pause"), null);
        play(0);
        assertTrue(player().isPlaying());
        // Dropping the view releases its player, which the shadow reports as the END state.
        manager.onDropViewInstance(view);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }

    @Test
    public void seekToMovesToTheGivenSecond() {
        command("start", null);
        WritableMap time = Arguments.createMap();
        // currentPlaybackTime is in seconds: 2.25 becomes 2250 ms.
        time.putDouble("currentPlaybackTime", 2.25);
        WritableArray args = Arguments.createArray();
        args.pushMap(time);
        command("seekTo", args);
        assertEquals(2250, player().getCurrentPosition());
        // 800 ms more reaches 3050 ms, past the clip's end, so exactly one event, the completion,
        // has been sent.
        play(800);
        assertEquals(1, bridge.events.size());
    }
}
