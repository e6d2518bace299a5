/* Stand-in for ijkplayer (its native player needs a device): the members this project calls, playing through android.media.MediaPlayer. */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Each call goes straight to one wrapped android.media.MediaPlayer, so that class's state rules
 * apply.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();

    /** The native libraries: android.media.MediaPlayer needs none. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    @Override public void setDataSource(String path) throws IOException { player.setDataSource(path); }
    @Override public void setDisplay(SurfaceHolder holder) { player.setDisplay(holder); }
    @Override public void prepareAsync() { player.prepareAsync(); }
    @Override public void start() { player.start(); }
    @Override public void pause() { player.pause(); }
    @Override public void stop() { player.stop(); }
    @Override public void release() { player.release(); }
    /**
     * Unlike ijkplayer, which seeks with a long, this stub narrows to int, so positions past
     * Integer.MAX_VALUE milliseconds wrap.
     */
    @Override public void seekTo(long msec) { player.seekTo((int) msec); }
    @Override public boolean isPlaying() { return player.isPlaying(); }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }
}
