package com.selrero.player.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Controller contract the video view drives to show, hide and attach playback controls.
 */
public interface IMediaController {
    /**
     * Hide the mediacontroller
     */
    void hide();
    
    boolean isShowing();

    void setEnabled(boolean enabled);
    
    void setAnchorView(View view);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Timeout is a duration after which the controller hides itself.
     */
    void show(int timeout);

    /**
     * Show the controller the first time when starting the media.
     */
    void showOnce(View view);
}
