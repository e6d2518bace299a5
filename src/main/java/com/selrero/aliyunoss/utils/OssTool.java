/*
 * Wraps an OSSClient built once from an endpoint and an access key pair, and starts asynchronous
 * multipart uploads and object downloads with it. Each transfer gets its own CallBackBean, which
 * the SDK's callbacks fill in and deliver() hands to the caller's OssAsynCallBack through a
 * main-looper Handler. Progress reports go to onUploading; the final report goes to success only
 * when its message is exactly "success", and to failure otherwise with the SDK's error text. A
 * download writes the whole object to the local path before it reports success.
 */
package com.selrero.aliyunoss.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads files to and downloads objects from Aliyun OSS; callbacks arrive on the main thread.
 */
public class OssTool {

    private final OSSClient oss;
    /**
     * Every callback is posted here, so OssAsynCallBack methods run on the main thread in posting
     * order.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public OssTool(Context context, String endpoint, String accessKeyId, String accessKeySecret) {
        // The client is built on the application context from a plain access key id and secret.
        oss = new OSSClient(context.getApplicationContext(), endpoint, new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret));
    }

    /**
     * Multipart upload (initiate, parts, complete) of the local file to bucket/objectKey.
     */
    public void picMultipartUpload(final String bucket, final String objectKey, final String localPath, final OssAsynCallBack callBack) {
        // One bean per upload, shared by every progress report and the final one, so a callback
        // sees later changes if it keeps the bean.
        final CallBackBean bean = new CallBackBean();
        bean.setBucket(bucket);
        bean.setFilePath(localPath);
        // The folder is the key up to its last slash: "a/b/c.jpg" gives "a/b", and a key with no
        // slash gives "".
        bean.setOssFolder(objectKey.contains("/") ? objectKey.substring(0, objectKey.lastIndexOf('/')) : "");
        bean.setOssFileName(objectKey);
        // Taken after the last dot anywhere in the path: "/x/y.png" gives "png", and a path with
        // no dot gives "".
        bean.setSuffix(localPath.contains(".") ? localPath.substring(localPath.lastIndexOf('.') + 1) : "");
        MultipartUploadRequest<MultipartUploadRequest> request = new MultipartUploadRequest<>(bucket, objectKey, localPath);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                bean.setCurrentSize(currentSize);
                bean.setOssFileSize(totalSize);
                // Integer division rounds down: 3 of 8 bytes gives "37%", and a zero total gives
                // "0%" rather than dividing by zero.
                bean.setPersent(totalSize == 0 ? "0%" : currentSize * 100 / totalSize + "%");
                // Progress reports leave msg unchanged and always go to onUploading.
                deliver(callBack, bean, null, true);
            }
        });
        oss.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                // The final size is the local file's length, not a size the service reports.
                long size = new File(localPath).length();
                bean.setUpdateLoadUrl(result.getLocation());
                bean.setOssFileSize(size);
                bean.setCurrentSize(size);
                bean.setPersent("100%");
                deliver(callBack, bean, "success", false);
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // Either error may be null; message() prefers the service error's text.
                deliver(callBack, bean, message(clientException, serviceException), false);
            }
        });
    }

    /**
     * Fetches objectKey from the default bucket into the file at localPath.
     */
    public void download(final String objectKey, final String localPath, final OssAsynCallBack callBack) {
        // Uses the bucket UploadBean.getInstance() holds.
        download(UploadBean.getInstance().getBucket(), objectKey, localPath, callBack);
    }

    /**
     * Fetches objectKey from the bucket into the file at localPath.
     */
    public void download(String bucket, final String objectKey, final String localPath, final OssAsynCallBack callBack) {
        final CallBackBean bean = new CallBackBean();
        bean.setBucket(bucket);
        bean.setOssFileName(objectKey);
        bean.setFilePath(localPath);
        oss.asyncGetObject(new GetObjectRequest(bean.getBucket(), objectKey), new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                try {
                    // The object is copied to the file inside onSuccess, before anything is
                    // posted, so the file is complete when success runs.
                    InputStream in = result.getObjectContent();
                    try {
                        OutputStream out = new FileOutputStream(localPath);
                        try {
                            byte[] buffer = new byte[8192];
                            // read returns -1 at the end of the object, which ends the loop.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    // The size is the object's content length; any exception while writing sends
                    // its message to failure.
                    bean.setOssFileSize(result.getContentLength());
                    bean.setCurrentSize(result.getContentLength());
                    bean.setPersent("100%");
                    deliver(callBack, bean, "success", false);
                } catch (Exception e) {
                    deliver(callBack, bean, e.getMessage(), false);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                deliver(callBack, bean, message(clientException, serviceException), false);
            }
        });
    }

    private static String message(ClientException clientException, ServiceException serviceException) {
        // A service error gives "code: raw message"; otherwise the client error's message, or
        // "null" when both are null.
        return serviceException != null ? serviceException.getErrorCode() + ": " + serviceException.getRawMessage()
                : String.valueOf(clientException == null ? null : clientException.getMessage());
    }

    private void deliver(final OssAsynCallBack callBack, final CallBackBean bean, final String msg, final boolean progress) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A progress post skips msg so the final message is set only once.
                if (progress) {
                    callBack.onUploading(bean);
                    return;
                }
                bean.setMsg(msg);
                // Only the exact text "success" reaches success; any other message, null included,
                // goes to failure.
                if ("success".equals(msg)) {
                    callBack.success(bean);
                } else {
                    callBack.failure(bean);
                }
            }
        });
    }
}
