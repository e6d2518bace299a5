/*
 * Holds one transfer's state as OssTool fills it in: the object key and suffix at the start, byte
 * counts and percent text on each progress report, and the location, final size and message at the
 * end. It extends UploadBean, whose bucket, path and folder OssTool sets too.
 */
package com.selrero.aliyunoss.utils;

/**
 * What a transfer reports: the object's key, URL and size, progress, and a message.
 */
public class CallBackBean extends UploadBean {

    /**
     * The location the completed upload reports.
     */
    private String updateLoadUrl;
    private String ossFileName;
    private long ossFileSize;
    private String suffix;
    /**
     * Whole-percent text such as "37%", or "0%" while the total is 0.
     */
    private String persent;
    /**
     * Exactly "success" on success; otherwise the failure text.
     */
    private String msg;
    private long currentSize;

    public String getUpdateLoadUrl() {
        return updateLoadUrl;
    }

    public void setUpdateLoadUrl(String updateLoadUrl) {
        this.updateLoadUrl = updateLoadUrl;
    }

    public String getOssFileName() {
        return ossFileName;
    }

    public void setOssFileName(String ossFileName) {
        this.ossFileName = ossFileName;
    }

    public long getOssFileSize() {
        return ossFileSize;
    }

    public void setOssFileSize(long ossFileSize) {
        this.ossFileSize = ossFileSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPersent() {
        return persent;
    }

    public void setPersent(String persent) {
        this.persent = persent;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
