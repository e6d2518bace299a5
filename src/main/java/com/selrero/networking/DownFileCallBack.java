/*
 * Receives a downloaded file as an input stream, or the failure exception.
 */
package com.selrero.networking;

import java.io.InputStream;

public interface DownFileCallBack {
     void success(InputStream inputStream);
     void error(Exception e);
}
