/*
 * Wraps one payload of type T with a message, a success flag and a ResponseExtra, on top of the
 * paging values inherited from BasePageResponse.
 */
package com.selrero.chat.network.bean.response;

public class BaseResponse<T> extends BasePageResponse {

    /**
     * 消息
     */
    private String Message;

    /**
     * 是否成功
     */
    private boolean IsSuccess;
    /**
     * 数据对象
     */
    private T Data;
    private ResponseExtra Extra;

    /**
     * Leaves Message, Data and Extra null and the success flag false.
     */
    public BaseResponse() {

    }

    /**
     * Sets all four of its own fields in one call; the inherited paging values stay at zero.
     */
    public BaseResponse(String message, boolean success, T data, ResponseExtra extra) {
        this.Message = message;
        this.IsSuccess = success;
        this.Data = data;
        this.Extra = extra;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }

    public ResponseExtra getExtra() {
        return Extra;
    }

    public void setExtra(ResponseExtra extra) {
        Extra = extra;
    }
}
