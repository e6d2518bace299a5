/*
 * Holds one process-wide SelreRoPlayerView reference in an eagerly created singleton, so command
 * code can reach the current player view without holding it itself.
 */
package com.selrero.player;

public class SelreRoPlayer {
    private static final SelreRoPlayer ourInstance = new SelreRoPlayer();

    public static SelreRoPlayer getInstance() {
        return ourInstance;
    }
    public static SelreRoPlayerView getViewInstance() {
        // Null until a SelreRoPlayerView has been constructed.
        return ourInstance.selreRoPlayerView;
    }

    private SelreRoPlayerView selreRoPlayerView; // 视图实例

    private SelreRoPlayer() {
    }

    /**
     * Overwrites any earlier view; passing null clears it.
     */
    public void setSelreRoPlayerView(SelreRoPlayerView selreRoPlayerView) {
        this.selreRoPlayerView = selreRoPlayerView;
    }

}
