/*
 * Holds one group's details as mutable fields with getters and setters. ChatUtil.getGroupInfoMap
 * reads them to build the map JavaScript gets: groupID goes through the combined-id split,
 * masterID is cast to int, and the two flags go out as isTop and isDisturb.
 */
package com.selrero.chat.bean;

/**
 * A group as the chat shows one.
 */
public class GroupInfoBean {

    /**
     * May be a combined id; getGroupInfoMap sends only its low 32 bits as groupID and derives
     * appID from the high ones.
     */
    private long groupID;
    private String groupName;
    private String groupPhoto;
    /**
     * Cast to int when sent, so only its low 32 bits reach JavaScript.
     */
    private long masterID;
    private boolean isDisturb;
    private boolean isTop;
    private String announcement;
    private int state;

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPhoto() {
        return groupPhoto;
    }

    public void setGroupPhoto(String groupPhoto) {
        this.groupPhoto = groupPhoto;
    }

    public long getMasterID() {
        return masterID;
    }

    public void setMasterID(long masterID) {
        this.masterID = masterID;
    }

    public boolean getIsDisturb() {
        return isDisturb;
    }

    public void setIsDisturb(boolean isDisturb) {
        this.isDisturb = isDisturb;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setState(int state) {
        this.state = state;
    }
}
