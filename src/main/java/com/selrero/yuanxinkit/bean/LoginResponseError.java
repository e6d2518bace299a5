/*
 * Read-only holder for an OAuth error body; error holds the code and error_description the
 * readable text, and each is null when its key is absent.
 */
package com.selrero.yuanxinkit.bean;

/**
 * OAuth error answer, e.g. {"error":"invalid_grant","error_description":"..."}.
 */
public class LoginResponseError {

    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
