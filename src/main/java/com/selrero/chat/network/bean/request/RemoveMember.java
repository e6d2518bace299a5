/*
 * Request body naming one member to remove from one group, sent as GroupId and MemberId.
 */
package com.selrero.chat.network.bean.request;

public class RemoveMember extends BaseBean {
    private int GroupId;
    private int MemberId;

    /**
     * Unlike null strings, int fields are always written, even when their value is 0.
     */
    public RemoveMember(int groupId, int memberId) {
        GroupId = groupId;
        MemberId = memberId;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }
}
