/*
 * Sends media messages whose files are already uploaded: each override writes the uploaded URL
 * (and, for video, the thumbnail) into the message content, copies sender, receiver, raw content
 * and local ID into a new IMMessage, and passes it to IMService as a peer or group message. The
 * mode is a static flag that getInstance sets before returning the one shared instance, so all
 * callers use whichever mode was set last. A send that returns false goes to markMessageFailure.
 */
package com.torvinor.bauhinia.tools;

import com.torvinor.bauhinia.db.IMessage;
import com.torvinor.im.IMMessage;
import com.torvinor.im.IMService;
import com.selrero.chat.utils.ChatUtil;

public class PeerGroupOutbox extends Outbox {
    // 0 sends as peer messages, 1 sends as group messages
    private static int IsPeerGroup;

    private static PeerGroupOutbox instance = new PeerGroupOutbox();

    public static PeerGroupOutbox getInstance(int peerGroup) {
        // This overwrites the mode for every holder of the shared instance, not just this caller.
        IsPeerGroup = peerGroup;
        return instance;
    }

    @Override
    protected void markMessageFailure(IMessage msg){
        // The failure is handed to the chat module's status upload rather than recorded in this
        // class.
        ChatUtil.chatModule.uploadFileMessageStatus(msg);
    }

    @Override
    protected void sendImageMessage(IMessage msg, String url) {
        IMMessage imsg = new IMMessage();
        imsg.sender = msg.getSender();
        imsg.receiver = msg.getReceiver();
        // The URL is set before getRaw so that the sent content carries the uploaded address.
        msg.content.getImage().setUrl(url);
        imsg.content = msg.content.getRaw();
        imsg.msgLocalID = msg.msgLocalID;
        IMService im = IMService.getInstance();
        if (IsPeerGroup == 0) {
            if (!im.sendPeerMessage(imsg)) {
                markMessageFailure(msg);
            }
        } else if (IsPeerGroup == 1) {
            if (!im.sendGroupMessage(imsg)) {
                markMessageFailure(msg);
            }
        }
    }
    @Override
    protected void sendAudioMessage(IMessage msg, String url){
        IMMessage imsg = new IMMessage();
        imsg.sender = msg.getSender();
        imsg.receiver = msg.getReceiver();
        imsg.msgLocalID = msg.msgLocalID;
        // The URL must be set before getRaw, or the sent content would lack the uploaded address.
        msg.content.getAudio().setUrl(url);
        imsg.content = msg.content.getRaw();

        IMService im = IMService.getInstance();
        if (IsPeerGroup == 0) {
            if (!im.sendPeerMessage(imsg)) {
                markMessageFailure(msg);
            }
        } else if (IsPeerGroup == 1) {
            if (!im.sendGroupMessage(imsg)) {
                markMessageFailure(msg);
            }
        }
    }
    @Override
    protected void sendVideoMessage(IMessage msg, String url,String thumbUrl){
        IMMessage imsg = new IMMessage();
        imsg.sender = msg.getSender();
        imsg.receiver = msg.getReceiver();
        msg.content.getVideo().setUrl(url);
        // Both the URL and the thumbnail go in before the raw content is read.
        msg.content.getVideo().setThumbnail(thumbUrl);
        imsg.content = msg.content.getRaw();
        imsg.msgLocalID = msg.msgLocalID;
        IMService im = IMService.getInstance();
        if (IsPeerGroup == 0) {
            if (!im.sendPeerMessage(imsg)) {
                markMessageFailure(msg);
            }
        } else if (IsPeerGroup == 1) {
            if (!im.sendGroupMessage(imsg)) {
                markMessageFailure(msg);
            }
        }
    }
}
