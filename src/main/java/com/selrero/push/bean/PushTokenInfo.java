/*
 * Carries four string values (an app id, a device id, a push token and a user id) through plain
 * getters and setters, with a toString that prints all four.
 */
package com.selrero.push.bean;

public class PushTokenInfo {

    /**
     * Only the implicit no-argument constructor exists, so each field is null until set. The
     * accessor is spelled getAppid with a lowercase i, unlike getAppId in DeviceInfo.
     */
    private String Appid;
    private String DeviceId;
    private String PushToken;
    private String UserId;

    public String getAppid() {
        return Appid;
    }

    public void setAppid(String Appid) {
        this.Appid = Appid;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public String getPushToken() {
        return PushToken;
    }

    public void setPushToken(String PushToken) {
        this.PushToken = PushToken;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    @Override
    public String toString() {
        // An unset field prints as 'null' in quotes, the same as the string null.
        return "PushTokenInfo{" +
                "Appid='" + Appid + '\'' +
                ", DeviceId='" + DeviceId + '\'' +
                ", PushToken='" + PushToken + '\'' +
                ", UserId='" + UserId + '\'' +
                '}';
    }
}
