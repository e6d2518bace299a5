/*
 * Request body holding a single user id, which Gson writes under the key UserId.
 */
package com.selrero.chat.network.bean.request;

public class UserIdBean extends BaseBean  {
    private int UserId;

    public UserIdBean(int userId) {
        this.UserId = userId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

}
