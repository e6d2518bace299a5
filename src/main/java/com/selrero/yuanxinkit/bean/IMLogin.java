/*
 * Read-only holder for the IM identity parsed from the imKey answer; there are no setters, so
 * every value comes from the JSON key that matches the field's name.
 */
package com.selrero.yuanxinkit.bean;

/**
 * IM fields answered by /OAuthServices/account/imKey, filled from its JSON keys.
 */
public class IMLogin {

    private String imConnectionId;
    /**
     * A primitive int, so an answer without this key leaves 0 rather than null.
     */
    private int userId;
    private String uuid;
    private String userName;
    private String photo;

    public String getImConnectionId() {
        return imConnectionId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }
}
