/*
 * Describes one group: numeric ids for the group, the app and Master, text such as Name,
 * Announcement, Photo and StatusDescription, several boolean settings and the list of
 * GroupMembers. All fourteen fields are private, each with one getter and one setter and no logic
 * between them.
 */
package com.selrero.chat.network.bean.response;

import java.util.List;

public class GroupInfo {
    private int GroupId;
    private int AppId;
    private int Master;
    private boolean Super;

    private String Name;
    private String Announcement;
    private String Photo;
    /**
     * Status is a bare int whose values are not defined here; StatusDescription is a separate text
     * field that setStatus does not update.
     */
    private int Status;
    private boolean IsDisturb;
    private boolean IsTop;
    private boolean IsSaveAddressBook;
    /**
     * Unlike its neighbours this field starts with a lower-case is, while its accessors use the
     * same getIsShowNembersName and setIsShowNembersName form as the others.
     */
    private boolean isShowNembersName;
    private String StatusDescription;
    /**
     * Stores the list reference exactly as passed to setMembers, with no copy, so later changes to
     * the caller's list show here; it stays null until set.
     */
    private List<GroupMembers> Members;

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

    public void setMaster(int Master) {
        this.Master = Master;
    }

    public int getMaster() {
        return Master;
    }

    public void setSuper(boolean Super) {
        this.Super = Super;
    }

    /**
     * The Super flag is read through getSuper() rather than an is-prefixed getter.
     */
    public boolean getSuper() {
        return Super;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setAnnouncement(String Announcement) {
        this.Announcement = Announcement;
    }

    public String getAnnouncement() {
        return Announcement;
    }

    public void setPhoto(String Photo) {
        this.Photo = Photo;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public int getStatus() {
        return Status;
    }

    /**
     * The boolean flags here keep the Is prefix in both accessor names, e.g. getIsTop and
     * setIsTop, unlike ConversationProfile and Users, which use isTop and setTop.
     */
    public void setIsDisturb(boolean IsDisturb) {
        this.IsDisturb = IsDisturb;
    }

    public boolean getIsDisturb() {
        return IsDisturb;
    }

    public void setIsTop(boolean IsTop) {
        this.IsTop = IsTop;
    }

    public boolean getIsTop() {
        return IsTop;
    }

    public void setIsSaveAddressBook(boolean IsSaveAddressBook) {
        this.IsSaveAddressBook = IsSaveAddressBook;
    }

    public boolean getIsSaveAddressBook() {
        return IsSaveAddressBook;
    }

    public void setIsShowNembersName(boolean isShowNembersName) {
        this.isShowNembersName = isShowNembersName;
    }

    public boolean getIsShowNembersName() {
        return isShowNembersName;
    }

    public void setStatusDescription(String StatusDescription) {
        this.StatusDescription = StatusDescription;
    }

    public String getStatusDescription() {
        return StatusDescription;
    }

    public void setMembers(List<GroupMembers> Members) {
        this.Members = Members;
    }

    public List<GroupMembers> getMembers() {
        return Members;
    }

}
