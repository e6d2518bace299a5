/* Stand-in for the call screens (a call needs a camera, a microphone and a media server): it shows who is called and ends with a result. */
package com.torvinor.voip;

public class VOIPVoiceActivity extends CallScreen {
    public VOIPVoiceActivity() {
        super("voice");
    }
}
