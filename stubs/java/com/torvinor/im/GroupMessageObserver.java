/* Stand-in for the IM client library (its native transport and servers are not available): the members this project calls, over a loopback socket of the stand-in server. */
package com.torvinor.im;

import com.torvinor.bauhinia.db.IMessage;

public interface GroupMessageObserver {
    void onGroupMessage(IMMessage msg);

    void onGroupMessageACK(int msgLocalID, long groupID, long currentUserID);

    void onGroupMessageFailure(int msgLocalID, long groupID, long currentUserID);

    void onGroupNotification(IMessage.Content notification);
}
