/*
 * Callback pair that receives an upload's ResponseInfoBean or the exception that ended it.
 */
package com.selrero.networking;

public interface NetWorkCallBack {

    public void success(ResponseInfoBean responsMessage);

    public void error(Exception e);
}
