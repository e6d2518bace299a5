/*
 * Request body for creating a group with a name, a super flag, member ids, an announcement and a
 * photo.
 */
package com.selrero.chat.network.bean.request;

public class CreateGroupBean extends BaseBean {
    private String GroupName;
    private boolean IsSuper;
    private int[] Members;
    private String Announcement;
    private String GroupPhoto;

    /**
     * The empty constructor leaves the strings and Members null and IsSuper false until the
     * setters fill them in.
     */
    public CreateGroupBean() {

    }

    public CreateGroupBean(String groupName, boolean isSuper, int[] members, String announcement, String groupPhoto) {
        GroupName = groupName;
        IsSuper = isSuper;
        // The array is stored as passed in, so later changes the caller makes to it appear in the
        // serialized JSON.
        Members = members;
        Announcement = announcement;
        GroupPhoto = groupPhoto;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    /**
     * The accessor names differ from the field, but Gson reads fields, so the JSON key stays
     * IsSuper.
     */
    public boolean isSuper() {
        return IsSuper;
    }

    public void setSuper(boolean aSuper) {
        IsSuper = aSuper;
    }

    public int[] getMembers() {
        return Members;
    }

    public void setMembers(int[] members) {
        Members = members;
    }

    public String getAnnouncement() {
        return Announcement;
    }

    public void setAnnouncement(String announcement) {
        Announcement = announcement;
    }

    public String getGroupPhoto() {
        return GroupPhoto;
    }

    public void setGroupPhoto(String groupPhoto) {
        GroupPhoto = groupPhoto;
    }
}
