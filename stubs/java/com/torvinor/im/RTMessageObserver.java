/* Stand-in for the IM client library (its native transport and servers are not available): the members this project calls, over a loopback socket of the stand-in server. */
package com.torvinor.im;

public interface RTMessageObserver {
    void onRTMessage(RTMessage msg);
}
