/*
 * Request body holding a batch of user ids, serialized as the array key Ids.
 */
package com.selrero.chat.network.bean.request;

public class UserIdsBean extends BaseBean  {
    private int [] Ids;
    public UserIdsBean(int [] ids) {
        this.Ids = ids;
    }
    public int[] getIds() {
        return Ids;
    }

    public void setIds(int[] ids) {
        Ids = ids;
    }
}
