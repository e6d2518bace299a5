/*
 * Holds one user's ids, name and photo; getGroupInfoMap turns each member into a map, sending uuID
 * under the key uuId.
 */
package com.selrero.chat.bean;

/**
 * A user as the chat shows one: IM id, user-centre id, name and photo.
 */
public class UserInfoBean {

    /**
     * May be a combined id: only its low 32 bits are sent as userID, so an app id in the high bits
     * is dropped.
     */
    private long userID;
    private String uuID;
    private String userName;
    private String userPhoto;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUuID() {
        return uuID;
    }

    public void setUuID(String uuID) {
        this.uuID = uuID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
