/*
 * Holds shared string keys as static fields: a persistence name and the entry names used to
 * describe an upload, such as bucket, type, folder, size, progress, result and address.
 */
package com.selrero.chooseimage.customutil;

/**
 *
 * 提供一些公共的数据
 *
 */
public class CustomConstant {
  public static String sharedName = "com.selrero.shareName";      // 持久化Name

  public static String bucket = "bucket";
  public static String FileType = "FileType";         // 上传的文件分类
  public static String ServerFolder = "ServerFolder"; // 上传到服务器的路径（文件根路径）
  public static String fileName = "fileName";         // 上传到服务器的文件名
  public static String msg = "msg";                   // 信息
  public static String fileSize = "fileSize";         // 文件大小
  public static String currentSize = "currentSize";   // 当前大小
  public static String success = "success";           // 是否上传成功
  public static String suffixName = "suffixName";     // 后缀名
  /**
   * The stored key is "persent", not the field name, so code reading the progress entry must go
   * through this constant.
   */
  public static String onPersent = "persent";         // 上传进度
  public static String tag = "tag";                   // 上传标签
  public static String UpdateloadUrl = "UpdateloadUrl";   // 上传成功后的地址

  public static String FilePath = "FilePaht";    // 文件地址
}
