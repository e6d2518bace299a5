/*
 * Request body for changing a group's name, announcement and photo. Gson writes the capitalized
 * field names as the JSON keys, so renaming a field changes the wire format.
 */
package com.selrero.chat.network.bean.request;

public class ChangeGroupInfoBean extends BaseBean {

    private int GroupId;
    private String Name;
    private String Announcement;
    private String Photo;

    /**
     * All four values are set together; by default Gson leaves null strings out of its output.
     */
    public ChangeGroupInfoBean(int groupId, String name, String announcement, String photo) {
        GroupId = groupId;
        Name = name;
        Announcement = announcement;
        Photo = photo;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAnnouncement() {
        return Announcement;
    }

    public void setAnnouncement(String announcement) {
        Announcement = announcement;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }
}
