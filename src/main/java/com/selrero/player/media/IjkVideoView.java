/*
 * Wraps an IjkMediaPlayer drawing on a child SurfaceView. setVideoPath and resume build a fresh
 * player through openVideo, which prepares it asynchronously; until onPrepared fires, start and
 * seekTo only record the wanted state in mStartWhenPrepared and mSeekWhenPrepared, which
 * onPrepared then applies. release frees the player and drops mPrepared, so later calls are queued
 * again until the next prepare.
 */
package com.selrero.player.media;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view: a surface and an IjkMediaPlayer that opens the path, prepares it asynchronously and
 * starts or seeks once it is prepared when asked before.
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";

    private final SurfaceView mSurfaceView;
    private IMediaPlayer mMediaPlayer;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private String mPath;
    /**
     * True only between onPrepared and the next release; calls reach the player directly only
     * while it is set.
     */
    private boolean mPrepared;
    /**
     * The wanted play state: start sets it, pause and completion clear it, and onPrepared acts on
     * it.
     */
    private boolean mStartWhenPrepared;
    /**
     * Pending seek in milliseconds; 0 means none.
     */
    private long mSeekWhenPrepared;

    public IjkVideoView(Context context) {
        super(context);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        mPath = path;
        // Cleared so a new path starts from its beginning.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // false keeps a pending start, so start called before setVideoPath still plays once
        // prepared.
        release(false);
        if (mPath == null) {
            return;
        }
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                if (mSeekWhenPrepared != 0) {
                    mp.seekTo(mSeekWhenPrepared);
                }
                if (mStartWhenPrepared) {
                    mp.start();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Cleared so a later reopen after the end does not start playing by itself.
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unable to open " + mPath, e);
            // A failed open also forgets a pending start, leaving the view idle.
            release(true);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
        // Set even when already playing, so a reopen through resume plays again.
        mStartWhenPrepared = true;
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    /**
     * Plays on, reopening the path when the player was stopped or released.
     */
    public void resume() {
        // The player is null after stopPlayback or release; reopening from mPath lets start take
        // effect on prepare.
        if (mMediaPlayer == null) {
            openVideo();
        }
        start();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Kept for onPrepared, which seeks before starting.
            mSeekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release(true);
    }

    /**
     * Frees the player; with clearTargetState it also forgets a pending start.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        if (clearTargetState) {
            mStartWhenPrepared = false;
        }
    }
}
