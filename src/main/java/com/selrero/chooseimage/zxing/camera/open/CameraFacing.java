/*
 * Identifies which side of the device a camera faces.
 */
package com.selrero.chooseimage.zxing.camera.open;

public enum CameraFacing {

  BACK,
  FRONT
}
