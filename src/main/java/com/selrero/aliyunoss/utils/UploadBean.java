/*
 * Describes where an upload goes in OSS: a bucket plus five strings that, in the shared instance,
 * hold key names rather than values. getInstance hands out one static object, so any setter called
 * on it changes what every later caller sees.
 */
package com.selrero.aliyunoss.utils;

/**
 * Where a file goes in OSS. The shared instance holds the default bucket and, in the other fields,
 * the key names that the JS items use for them.
 */
public class UploadBean {

    /**
     * Built once at class load; the first argument is the default bucket and the other five are
     * the key names, in the constructor's field order.
     */
    private static final UploadBean instance = new UploadBean("sampleapp", "OssFolder", "FilePath", "Tag", "FileType", "SortNo");

    private String bucket;
    private String ossFolder;
    private String filePath;
    private String tag;
    private String fileType;
    private String sortNo;

    /**
     * Leaves every field null; subclasses start from here and fill the fields through the setters.
     */
    protected UploadBean() {
    }

    private UploadBean(String bucket, String ossFolder, String filePath, String tag, String fileType, String sortNo) {
        this.bucket = bucket;
        this.ossFolder = ossFolder;
        this.filePath = filePath;
        this.tag = tag;
        this.fileType = fileType;
        this.sortNo = sortNo;
    }

    public static UploadBean getInstance() {
        return instance;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getOssFolder() {
        return ossFolder;
    }

    public void setOssFolder(String ossFolder) {
        this.ossFolder = ossFolder;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getSortNo() {
        return sortNo;
    }

    public void setSortNo(String sortNo) {
        this.sortNo = sortNo;
    }
}
