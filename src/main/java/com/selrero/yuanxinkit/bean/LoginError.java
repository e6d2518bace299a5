/*
 * Serializable pair of an integer error code and a message, with accessors and a toString that
 * prints both.
 */
package com.selrero.yuanxinkit.bean;

import java.io.Serializable;

public class LoginError implements Serializable {

    /**
     * ErrorCode : 1
     * ErrorMsg : 错误信息
     */

    private int ErrorCode;
    private String ErrorMsg;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    /**
     * toString quotes the message but not the code.
     */
    @Override
    public String toString() {
        return "LoginError{" +
                "ErrorCode=" + ErrorCode +
                ", ErrorMsg='" + ErrorMsg + '\'' +
                '}';
    }
}
