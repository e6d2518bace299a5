/* Stand-in for the IM client library (its native transport and servers are not available): the members this project calls, over a loopback socket of the stand-in server. */
package com.torvinor.im;

/** Saves what arrives and publishes it; the ids are (message, peer, current user). */
public interface PeerMessageHandler {
    boolean handleMessage(IMMessage msg);

    boolean handleMessageACK(int msgLocalID, long peerUID, long currentUserID);

    boolean handleMessageFailure(int msgLocalID, long peerUID, long currentUserID);
}
