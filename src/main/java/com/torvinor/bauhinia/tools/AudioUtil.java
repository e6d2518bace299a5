/*
 * Plays audio files through at most one MediaPlayer at a time. startPlay stops and releases any
 * current player before it creates a new one. stopPlay releases the player and tells the stop
 * listener. The completion listener is attached to each new player when it is created.
 * getAudioDuration uses its own short-lived player and does not touch playback.
 */
package com.torvinor.bauhinia.tools;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio file at a time.
 */
public class AudioUtil {

    public interface OnStopListener {
        void onStop(int state);
    }

    private MediaPlayer player;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private OnStopListener onStopListener;

    /**
     * The context is not used.
     */
    public AudioUtil(Context context) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        onStopListener = listener;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void startPlay(String path) throws IOException {
        // Stopping first releases the previous player, so two files never play at once; this also
        // fires onStop for the old one.
        stopPlay();
        player = new MediaPlayer();
        // The listener is read when playback starts, so a listener set later only applies from the
        // next startPlay.
        player.setOnCompletionListener(onCompletionListener);
        player.setDataSource(path);
        // prepare is synchronous and can throw an IOException. The field then holds an unstarted
        // player, isPlaying reports false, and the next stopPlay releases it.
        player.prepare();
        player.start();
    }

    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
            if (onStopListener != null) {
                // Reports state 0, and only when a player existed; calling stopPlay with nothing
                // playing fires nothing.
                onStopListener.onStop(0);
            }
        }
    }

    /** The file's length in milliseconds, 0 when it can't be read. */
    public static long getAudioDuration(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // getDuration gives milliseconds as an int, which is widened to long.
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        } finally {
            // Runs on both success and failure, so the probe player is always freed.
            player.release();
        }
    }
}
