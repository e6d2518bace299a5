/* Stand-in for the IM client library (its native transport and servers are not available): the members this project calls, over a loopback socket of the stand-in server. */
package com.torvinor.im;

import com.torvinor.bauhinia.db.IMessage;

/** Saves what arrives and publishes it; the ids are (message, group, current user). */
public interface GroupMessageHandler {
    boolean handleMessage(IMMessage msg);

    boolean handleMessageACK(int msgLocalID, long groupID, long currentUserID);

    boolean handleMessageFailure(int msgLocalID, long groupID, long currentUserID);

    boolean handleGroupNotification(IMessage.Content notification);
}
