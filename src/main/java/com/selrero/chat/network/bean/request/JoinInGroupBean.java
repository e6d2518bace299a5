/*
 * Request body with a group id and the member ids to add, serialized as GroupId and MemberIds.
 */
package com.selrero.chat.network.bean.request;

public class JoinInGroupBean extends BaseBean  {
    private int GroupId;
    private int[] MemberIds;

    public JoinInGroupBean(int groupId, int[] memberIds) {
        this.GroupId = groupId;
        // The array is kept by reference; if it is null, Gson leaves it out by default.
        MemberIds = memberIds;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public int[] getMemberIds() {
        return MemberIds;
    }

    public void setMemberIds(int[] memberIds) {
        MemberIds = memberIds;
    }
}
