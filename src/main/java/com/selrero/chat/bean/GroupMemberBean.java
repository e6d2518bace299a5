/*
 * Pairs a group id with a member id; the two-argument constructor sets both at once, and the empty
 * one leaves both 0 for the setters to fill.
 */
package com.selrero.chat.bean;

/**
 * One member of a group.
 */
public class GroupMemberBean {

    private long groupID;
    private long memberID;

    public GroupMemberBean() {
    }

    public GroupMemberBean(long groupID, long memberID) {
        this.groupID = groupID;
        this.memberID = memberID;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public long getMemberID() {
        return memberID;
    }

    public void setMemberID(long memberID) {
        this.memberID = memberID;
    }
}
