package com.torvinor.bauhinia.db;

import android.content.Context;

import com.torvinor.im.IMMessage;
import com.torvinor.im.IMService;
import com.google.gson.Gson;
import com.selrero.chat.bean.SaveUserMessageBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.db.UserHisMessageDB;
import com.selrero.chat.db.UserMessageManager;
import com.selrero.chat.utils.CacheHistoricalMessage;
import com.selrero.chat.utils.ChatUtil;

public class PeerMessageHandler implements com.torvinor.im.PeerMessageHandler {
    private Context context;
    private static PeerMessageHandler instance;

    private int appID;
    private long uid;

    public PeerMessageHandler(Context context) {
        this.context = context;
    }

    public static PeerMessageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PeerMessageHandler(context);
        }
        return instance;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public void setUID(long uid) {
        this.uid = uid;
    }


    //收到消息
    @Override
    public boolean handleMessage(IMMessage imMessage) {
        IMessage im = new IMessage();
        im.timestamp = imMessage.timestamp;
        im.senderAppID = imMessage.getSenderAppID();
        im.senderID = imMessage.getSenderID();
        im.receiverAppID = imMessage.getReceiverAppID();
        im.receiverID = imMessage.getReceiverID();

        im.setContent(imMessage.content);

        // message sent by the current user
        if (uid == imMessage.getSenderID() && appID == imMessage.getSenderAppID()) {
            im.flags = 2;
        }


        Gson gson = new Gson();
        IMessage.Content content = gson.fromJson(im.content.getRaw(), IMessage.Content.class);
        if (content.getRecall() == null) {
            SaveUserMessageBean saveUserMessageBean = new UserMessageManager(context).addMessage(im,
                    0,
                    uid == imMessage.getSenderID() ? 0 : 1,
                    2,
                    ChatUtil.getCurrentUserID());

            UserRelationBean relationBean = saveUserMessageBean.getSaveUserRelationBean().getUserRelationBean();
            if (im.getSender() != ChatUtil.getCurrentUserID()) {
                relationBean.setNotMessageCount(relationBean.getNotMessageCount() + 1);
                UserHisMessageDB.getInstance(context).update(relationBean);
            }

            imMessage.msgLocalID = im.msgLocalID;

            CacheHistoricalMessage.setHistoricalMessageList(relationBean);

            ChatUtil.setFirstLocalMessage(saveUserMessageBean);
            IMService.getInstance().publishPeerMessage(imMessage);
        } else {

            UserMessageBean bean = new UserMessageManager(context).receiveMessageReCall(im.getReceiver(), im.getSender(), 0, content.getRecall());
            if (bean != null) {
                imMessage.msgLocalID = bean.getLocalMessageID();
                UserRelationBean relationBean = new UserMessageManager(context).getByUserRelation(ChatUtil.getLongID(im.getReceiver()), ChatUtil.getLongID(im.getSender()),0);

                SaveUserMessageBean messageBean = new SaveUserMessageBean();
                messageBean.setUserMessageBean(bean);

                if(relationBean != null && relationBean.getNotMessageCount()>0) {
                    relationBean.setNotMessageCount(relationBean.getNotMessageCount() - 1);
                    relationBean.setRelationName(im.content.getSenderInfo().getName());
                    relationBean.setRelationPhoto(im.content.getSenderInfo().getAvatar());
                    new UserMessageManager(context).updateUserRelation(relationBean);

                    messageBean.setSaveUserRelationBean(UserHisMessageDB.getInstance(context).save(ChatUtil.getCurrentUserLongID(),ChatUtil.getLongID(im.getSender()),bean.getRelationType()));
                }

                CacheHistoricalMessage.getLastMessage(context, im.getReceiver(), im.getSender(), 0);
                IMService.getInstance().publishPeerMessage(imMessage);
            }

        }


        return true;
    }

    //收到消息应答
    @Override
    public boolean handleMessageACK(int msgLocalID, long peerUID, long currentUserID) {
        UserMessageBean userMessageBean = new UserMessageManager(context).getMessageByLocalMessageID(currentUserID, peerUID, 0, msgLocalID);

        if (userMessageBean != null) {

            // 0x80: recall bit
            if((userMessageBean.getSendStatus()&0x80) != 0) {
                new UserMessageManager(context).updateMessageStatus(
                        currentUserID,
                        peerUID,
                        0,
                        msgLocalID,
                        130);


            }else {
                new UserMessageManager(context).updateMessageStatus(currentUserID, peerUID, 0, msgLocalID, 2);
            }

        }

        return true;
    }

    //消息发送失败
    @Override
    public boolean handleMessageFailure(int msgLocalID, long peerUID, long currentUserID) {
        UserMessageBean userMessageBean = new UserMessageManager(context).getMessageByLocalMessageID(currentUserID, peerUID, 0, msgLocalID);
        if (userMessageBean == null) {
            return true;
        }
        if((userMessageBean.getSendStatus()&0x80) != 0) {
            new UserMessageManager(context).reStoreReCallMessage(currentUserID, peerUID, 0, msgLocalID);
        }else {
            new UserMessageManager(context).updateMessageStatus(currentUserID, peerUID, 0, msgLocalID, 8);
        }
        return true;
    }
}
