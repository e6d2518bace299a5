package com.selrero.aliyunoss.utils;

/**
 * Outcome of an OSS transfer, delivered on the main thread.
 */
public interface OssAsynCallBack {
    /**
     * Called once with msg "success"; failure carries the error text instead.
     */
    void success(CallBackBean callBackBean);

    void failure(CallBackBean callBackBean);

    /**
     * Called repeatedly during an upload; downloads report no progress.
     */
    void onUploading(CallBackBean callBackBean);
}
