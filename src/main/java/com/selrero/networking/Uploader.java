/*
 * Sends multipart/form-data POST uploads and plain GET downloads over HttpURLConnection. Each
 * public method starts a new thread, runs the blocking private helper on it, and reports the
 * result or any thrown exception to the supplied callback from that background thread. post writes
 * the text fields, then one part per FileInfoBean, then the closing boundary. It returns the
 * status code and trimmed body in a ResponseInfoBean whether or not the status is 200.
 */
package com.selrero.networking;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Uploader {

    private final static String TAG = "Uploader";

    public void UploadMultiFile(final String actionURL, final List<FileInfoBean> fileList, final Map<String, String> params, final int type
            , final NetWorkCallBack netWorkCallBack) {
        // A fresh thread per call keeps network I/O off the caller's thread; success and error run
        // on that worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseInfoBean response = post(actionURL, params, fileList, type);
                    // A non-200 status does not throw here, so callers must check the code in the
                    // returned bean.
                    netWorkCallBack.success(response);
                } catch (Exception e) {
                    netWorkCallBack.error(e);
                }
            }
        }).start();
    }

    public void downFile(final String url, final DownFileCallBack downFileCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = downFile(url);
                    downFileCallBack.success(in);
                } catch (Exception e) {
                    downFileCallBack.error(e);
                }
            }
        }).start();
    }

    /**
     * 单纯的将文件从网上下载下来的方法
     *
     * @param urlpath 下载的url
     * @return 响应的输入流
     */
    private InputStream downFile(String urlpath) throws MalformedURLException,
            IOException {
        URL url = new URL(urlpath);
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        // The stream is returned unread, so the success callback is left to read and close it.
        // HttpURLConnection's getInputStream throws an IOException for an error status, and that
        // exception surfaces through error().
        return huc.getInputStream();
    }

    /**
     * 上传文件
     */
    private ResponseInfoBean post(String actionUrl, Map<String, String> params, List<FileInfoBean> uploadFileList, int type) throws IOException {
        ResponseInfoBean responseInfoBean = new ResponseInfoBean();
        // A random UUID makes a clash with field values or file bytes unlikely. Every part
        // delimiter and the final terminator must use this same value.
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型
        URL uri = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        // Both timeouts are 5 * 60 * 1000 = 300000 ms.
        conn.setReadTimeout(5 * 60 * 1000); // 读取超时时间
        conn.setConnectTimeout(5 * 60 * 1000);// 超时时间
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false);// 不允许使用缓存
        conn.setRequestMethod("POST");// 请求方式
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

        //  首先组拼文本类型的参数
        StringBuilder sb = new StringBuilder();
        // Each text field becomes its own part: delimiter line, three header lines, blank line,
        // value, CRLF.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
            sb.append("Content-Type: text/plain; charset=" + "UTF-8" + LINE_END);
            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        outStream.write(sb.toString().getBytes());
        //  发送文件数据
        if (uploadFileList != null) {
            for (int i = 0; i < uploadFileList.size(); i++) {
                FileInfoBean uploadFile = uploadFileList.get(i);
                String file_fix = "";
                // Type picks which path supplies the extension: 0 uses the format path, 1 the
                // audio path and 2 the video path, and any other value leaves it empty. A path
                // with no dot makes lastIndexOf return -1 and substring throw, which
                // UploadMultiFile reports through error().
                if (type == 0) {
                    file_fix = uploadFile.getFormatPath().substring(uploadFile.getFormatPath().lastIndexOf('.'));
                } else if (type == 1) {
                    file_fix = uploadFile.getAudioPath().substring(uploadFile.getAudioPath().lastIndexOf('.'));
                } else if (type == 2) {
                    file_fix = uploadFile.getVideoPath().substring(uploadFile.getVideoPath().lastIndexOf('.'));
                }
                // For example, key "abc" and path "/img/p.jpg" give "abc.jpg". The key also serves
                // as the part's field name.
                String uploadFileName = uploadFile.getObjectKey() + file_fix;
                Log.e("uploadImage.....", "suffixName=" + file_fix + "   fileName=" + uploadFileName);
                StringBuilder sb1 = new StringBuilder();
                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);
                sb1.append("Content-Disposition: form-data; name=\"" + uploadFile.getObjectKey() + "\"; filename=\"" + uploadFileName + "\"" + LINE_END);
                sb1.append("Content-Type: application/octet-stream; charset=" + "UTF-8" + LINE_END);
                sb1.append(LINE_END);
                outStream.write(sb1.toString().getBytes());
                outStream.write(uploadFile.getFileByte());
                // The CRLF after the raw bytes ends the part before the next delimiter.
                outStream.write(LINE_END.getBytes());
            }
        }
        // The terminator is the boundary written as --BOUNDARY-- plus CRLF; without it the server
        // cannot tell the body is complete.
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        outStream.write(end_data);
        outStream.flush();
        int code = conn.getResponseCode();
        InputStream is;
        // Only exactly 200 reads the normal stream; any other status, including other 2xx codes,
        // is read from the error stream.
        if (code == 200) {
            is = conn.getInputStream();
        } else {
            is = conn.getErrorStream();
        }
        responseInfoBean.setCode(code);
        int len;
        StringBuffer buffer = new StringBuffer();
        // A refusal without a body has no error stream; it reads as an empty message.
        InputStreamReader inputStreamReader=new InputStreamReader(is != null ? is : new ByteArrayInputStream(new byte[0]), "utf-8");
        // Reading one char at a time through the UTF-8 decoder keeps multi-byte characters whole;
        // the result is then trimmed.
        while ((len =inputStreamReader.read() ) != -1) {
            buffer.append((char) len);
        }
        responseInfoBean.setMessage(buffer.toString().trim());
        inputStreamReader.close();
        outStream.close();
        conn.disconnect();
        return responseInfoBean;
    }
}
