/*
 * Builds a multipart form POST and sends it asynchronously with React Native's shared OkHttp
 * client, reporting through StringCallback. Params go first as text parts, then each file as a
 * binary part. A 2xx reply reaches onResponse with its body; a network error or any other status
 * reaches onFailure, on OkHttp's callback thread.
 */
package com.selrero.networking;

import com.facebook.react.modules.network.OkHttpClientProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart uploads through the app's shared OkHttp client.
 */
public class HttpManager {

    /**
     * onResponse gets only successful bodies; a refused status arrives at onFailure as an
     * IOException carrying the code and body.
     */
    public interface StringCallback {
        void onFailure(Call call, IOException e);

        void onResponse(String response);
    }

    /**
     * Posts the params as text parts and each file as a part named by its object key, with the
     * object key and the path's extension as file name. A refused request reaches onFailure.
     */
    public static void uploadAsyn(String url, final StringCallback callback, List<FileInfoBean> files, Map<String, String> params) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (FileInfoBean file : files) {
            // Checked while building, so one unreadable file throws to the caller and no request
            // is sent.
            if (file.getFileByte() == null) {
                throw new FileNotFoundException("Cannot read a picture at " + file.getFormatPath());
            }
            String path = file.getFormatPath();
            // Key "a1" with path "/x/p.jpg" gives "a1.jpg"; the path must contain a dot, or
            // substring(-1) throws.
            String fileName = file.getObjectKey() + path.substring(path.lastIndexOf('.'));
            body.addFormDataPart(file.getObjectKey(), fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file.getFileByte()));
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // Returns at once; the outcome comes only through the callback.
        OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        callback.onResponse(response.body().string());
                    } else {
                        callback.onFailure(call, new IOException("Upload refused: " + response.code() + " " + response.body().string()));
                    }
                } finally {
                    // Closing in finally frees the connection even when the callback throws.
                    response.close();
                }
            }
        });
    }
}
