/*
 * Describes one member of a group by GroupId, AppId and UserId, with MyNickName, UUID, an int
 * Status with its StatusDescription text, and LogoImageUrl, all held as private fields behind
 * plain getters and setters.
 */
package com.selrero.chat.network.bean.response;

public class GroupMembers {
    private int GroupId;
    private int AppId;
    private int UserId;

    private String MyNickName;
    /**
     * UUID is kept as a String and is not parsed or checked here.
     */
    private String UUID;
    /**
     * Status and StatusDescription are set independently; neither setter changes the other, so
     * callers must keep them consistent.
     */
    private int Status;
    private String StatusDescription;
    private String LogoImageUrl;

    public void setGroupId(int GroupId) {
        this.GroupId = GroupId;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setAppId(int AppId) {
        this.AppId = AppId;
    }

    public int getAppId() {
        return AppId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getUUID() {
        return UUID;
    }

    public void setMyNickName(String MyNickName) {
        this.MyNickName = MyNickName;
    }

    public String getMyNickName() {
        return MyNickName;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatusDescription(String StatusDescription) {
        this.StatusDescription = StatusDescription;
    }

    public String getStatusDescription() {
        return StatusDescription;
    }

    public String getLogoImageUrl() {
        return LogoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        LogoImageUrl = logoImageUrl;
    }
}
