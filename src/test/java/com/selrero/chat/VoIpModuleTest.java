/*
 * Exercises the VoipServices bridge module with a signed-in user and a second peer connected over
 * a socket. Outgoing voice and video calls must send the callee a real-time message and start the
 * matching call screen for result, and an incoming dial must open the screen as callee. Both tests
 * check the same gate: while a call screen is open no other screen starts. Feeding that screen's
 * request code back through onActivityResult reopens the gate. setUp signs in before building the
 * module and peer, and tearDown closes the peer's socket.
 */
package com.selrero.chat;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.selrero.Bridge;
import com.torvinor.voip.VOIPVideoActivity;
import com.torvinor.voip.VOIPVoiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoIpModuleTest {
    private Bridge bridge;
    private VoIpModule calls;
    private Activity host;
    /**
     * Second signed-in user whose socket receives the real-time messages the module sends and can
     * push dials back to it.
     */
    private ChatModuleTest.Peer bob;

    @Before
    public void setUp() throws Exception {
        // aliceSignedIn returns a bridge whose user is already signed in, so the module can send
        // real-time messages at once.
        bridge = ChatModuleTest.aliceSignedIn();
        calls = bridge.module("VoipServices");
        host = bridge.context.getCurrentActivity();
        bob = new ChatModuleTest.Peer("bob", "bob-pass");
    }

    @After
    public void tearDown() throws Exception {
        bob.socket.close();
    }

    /**
     * Callee arguments the call methods need; 1002 is also the peer_uid the incoming test expects
     * for Bob.
     */
    private static WritableMap callee() {
        WritableMap map = Arguments.createMap();
        map.putDouble("receiveID", 1002);
        map.putString("receiveName", "Bob");
        return map;
    }

    @Test
    public void outgoingCallsOfEachKindTellTheCalleeAndOpenTheirScreenUntilItEnds() throws Exception {
        Bridge.Result noOne = new Bridge.Result();
        // An empty map has no receiveID, so the call rejects and its message names the missing
        // key.
        calls.voiceCall(Arguments.createMap(), noOne);
        assertTrue(noOne.await().message.contains("receiveID"));
        Bridge.Result voice = new Bridge.Result();
        calls.voiceCall(callee(), voice);
        assertEquals(true, voice.await().value);
        // The screen is started for result on the host, and its request code is kept so the call
        // can be ended later.
        ShadowActivity.IntentForResult screen = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VOIPVoiceActivity.class.getName(), screen.intent.getComponent().getClassName());
        assertEquals("Bob", screen.intent.getStringExtra("peer_name"));
        assertTrue(screen.intent.getBooleanExtra("is_caller", false));
        // The peer's next rt message is the voice dial, whose content carries command 1.
        JsonObject rt = bob.next("rt");
        assertTrue(rt.get("content").getAsString().contains("\"command\":1"));

        // The result is not awaited; only the absence of a new screen is checked.
        calls.videoCall(callee(), new Bridge.Result());
        assertNull(shadowOf(host).getNextStartedActivityForResult()); // one call at a time

        // Returning the voice screen's result under its request code ends that call; without it
        // the video call below would be refused like the one above.
        bridge.context.onActivityResult(host, screen.requestCode, Activity.RESULT_OK, new Intent());
        Bridge.Result video = new Bridge.Result();
        calls.videoCall(callee(), video);
        assertEquals(true, video.await().value);
        assertEquals(VOIPVideoActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The video dial carries command 9, the same command the incoming test sends to dial
        // video.
        assertTrue(bob.next("rt").get("content").getAsString().contains("\"command\":9"));
    }

    @Test
    public void anIncomingDialOpensTheScreenAsCalleeAndNoOtherWhileItIsOpen() throws Exception {
        // Content is itself a JSON string inside the outer message, so the voip object is escaped
        // twice; it holds command 9, a channel id and the caller's name but no uid.
        String dial = "{\"cmd\":\"rt\",\"receiver\":1001,\"content\":\"{\\\"voip\\\":{\\\"command\\\":9,\\\"channel_id\\\":\\\"ch-1\\\",\\\"userName\\\":\\\"Bob\\\"}}\"}";
        bob.send(dial);
        // The dial arrives over a socket, so the test idles until a screen has been started.
        Bridge.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VOIPVideoActivity.class.getName(), screen.intent.getComponent().getClassName());
        // Bob's uid 1002 appears though the content names him only by userName, so the module
        // finds the sender's id outside the content.
        assertEquals(1002, screen.intent.getLongExtra("peer_uid", 0));
        assertEquals(false, screen.intent.getBooleanExtra("is_caller", true));

        bob.send(dial); // again while its screen is open
        // A fixed wait, since a screen that never starts gives nothing to wait for; peek leaves
        // the queue untouched.
        Bridge.idle(500);
        assertNull(shadowOf(host).peekNextStartedActivityForResult());

        // Ending the first screen and dialing on a new channel shows the gate has reopened and the
        // new channel_id reaches the screen.
        bridge.context.onActivityResult(host, screen.requestCode, Activity.RESULT_OK, new Intent());
        bob.send(dial.replace("ch-1", "ch-2"));
        Bridge.idleUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        assertEquals("ch-2", shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra("channel_id"));
    }
}
