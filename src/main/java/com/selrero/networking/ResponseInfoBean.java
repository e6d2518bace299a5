package com.selrero.networking;

/**
 * The upload service's answer: the HTTP status code and the body.
 */
public class ResponseInfoBean {

    /**
     * Both fields stay at their defaults, 0 and null, until set.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
