/*
 * Declares four callbacks, each receiving a React Native bridge result: one as an array, three as
 * maps.
 */
package com.selrero.chooseimage;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public interface ImageResultCallback {
    void LaunchMeature(WritableArray imageResult);
    void meature(WritableMap imageResult);
    void CameraPic(WritableMap imageResult);
    void CameraVideo(WritableMap imageResult);
}
