/*
 * Declares the callbacks a camera screen implements for showing pictures, playing or stopping
 * video, state changes, tips, preview and focus.
 */
package com.selrero.chooseimage.camera.view;

import android.graphics.Bitmap;

public interface CameraView {

    void showPicture(Bitmap bitmap,boolean isVertical);

    void playVideo(Bitmap firstFrame,String url);

    void stopVideo();

    void resetState(int type);

    void confirmState(int type);

    void setTip(String tip);

    void startPreviewCallback();

    boolean handlerFoucs(float x, float y);
}
