/*
 * Request body whose single field becomes the JSON key GroupId.
 */
package com.selrero.chat.network.bean.request;

public class GroupIdBean extends BaseBean {
    private int GroupId;
    public GroupIdBean(int id) {
        this.GroupId = id;
    }
    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }
}
