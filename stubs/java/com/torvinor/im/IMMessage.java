/* Stand-in for the IM client library (its native transport and servers are not available): the members this project calls, over a loopback socket of the stand-in server. */
package com.torvinor.im;

/** A message over IM: sender and receiver are combined ids (app id in the high 32 bits, 0 for this app). */
public class IMMessage {
    public long sender;
    public long receiver;
    public int msgLocalID;
    public int timestamp;
    public String content;

    public long getSenderAppID() { return sender >>> 32; }
    public long getSenderID() { return sender & 0xFFFFFFFFL; }
    public long getReceiverAppID() { return receiver >>> 32; }
    public long getReceiverID() { return receiver & 0xFFFFFFFFL; }
}
