/*
 * Carries one upload part for HttpManager.uploadAsyn: the bytes and object key are sent, while the
 * path supplies only the file-name extension and the error message. The audio and video paths are
 * optional, set after construction and not read by the upload.
 */
package com.selrero.networking;

/**
 * One file to upload: its local path, its (compressed) bytes and the object key it is stored under.
 */
public class FileInfoBean {

    private final String formatPath;
    /**
     * Null when the picture couldn't be read; uploadAsyn then throws before sending anything.
     */
    private final byte[] fileByte;
    private final String objectKey;
    private String audioPath;
    private String videoPath;

    public FileInfoBean(String formatPath, byte[] fileByte, String objectKey) {
        this.formatPath = formatPath;
        this.fileByte = fileByte;
        this.objectKey = objectKey;
    }

    public String getFormatPath() {
        return formatPath;
    }

    public byte[] getFileByte() {
        return fileByte;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
