/*
 * Read-only holder for the token answer. The fields keep the JSON's snake_case key names, because
 * values are matched to fields by name, and renaming a field would leave it empty after parsing.
 */
package com.selrero.yuanxinkit.bean;

/**
 * Token answer of /OAuthServices/token, filled from its JSON keys.
 */
public class Login {

    private String access_token;
    private String refresh_token;
    private String token_type;
    /**
     * An int, so a missing key reads as 0; expires_time beside it is kept as the server's string
     * and never parsed here.
     */
    private int expires_in;
    private String expires_time;
    private String open_id;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getExpires_time() {
        return expires_time;
    }

    public String getOpen_id() {
        return open_id;
    }
}
