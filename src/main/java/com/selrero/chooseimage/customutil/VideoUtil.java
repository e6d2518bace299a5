/*
 * Reads facts about a local video file through Android media classes: a frame via
 * MediaMetadataRetriever and the duration via a prepared MediaPlayer, releasing each in a finally
 * block.
 */
package com.selrero.chooseimage.customutil;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

/**
 * Android视频相关工具类
 */
public class VideoUtil {

  /**
   * 获取视频缩略图
   * @param videoPath 视频文件路径
   * @return 视频缩略图Bitmap
   */
  public static Bitmap getVideoThumbnail(String videoPath) {
    MediaMetadataRetriever media = new MediaMetadataRetriever();
    try {
      media.setDataSource(videoPath);
      // With no time given the retriever picks the frame itself and may return null; an exception
      // from setDataSource reaches the caller.
      return media.getFrameAtTime();
    } finally {
      try {
        media.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 获取视频时长
   * @param videoPath 视频文件路径
   * @return 视频播放总时长（毫秒），失败时为0
   */
  public static int getVideoDuration(String videoPath) {
    MediaPlayer player = new MediaPlayer();
    try{
      player.setDataSource(videoPath);
      player.prepare();
      return  player.getDuration();
    }
    catch (Exception e){
      // Any failure, such as a missing file or unsupported format, yields 0 instead of an
      // exception.
      return 0;
    }
    finally {
      player.release();
    }

  }
}
