/*
 * Mutable record of one message: type, send type and status codes, local and string message IDs,
 * user and relation IDs, relation type, name and photo, content, read state, creator, creation
 * time and a display text. It has no constructor beyond the default, so the numbers start at 0 and
 * the references at null. Each field has one plain getter and setter with no checks.
 */
package com.selrero.chat.bean;

import com.torvinor.bauhinia.db.IMessage;

public class UserMessageBean {
    //消息类型
    private MessageType messageType;
    private int sendType;
    /**
     * Two identifiers are kept: this int local ID and the string messageID below.
     */
    private int localMessageID;
    private int sendStatus;
    private String messageID;
    private long userID;
    private long relationID;
    private int relationType;
    //消息内容
    private IMessage.Content messageContext;
    //是否已读
    private int isReader;
    //创建者
    private long createUser;
    //创建时间
    private String createTime;
    //名称
    private String relationName;
    //头像
    private String relationPhoto;

    /**
     * Display text that no code in this class derives or checks.
     */
    private String showText;


    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public int getLocalMessageID() {
        return localMessageID;
    }

    public void setLocalMessageID(int localMessageID) {
        this.localMessageID = localMessageID;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getRelationID() {
        return relationID;
    }

    public void setRelationID(long relationID) {
        this.relationID = relationID;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setMessageContext(IMessage.Content messageContext) {
        this.messageContext = messageContext;
    }

    public IMessage.Content getMessageContext() {
        return messageContext;
    }

    public int getIsReader() {
        return isReader;
    }

    public void setIsReader(int isReader) {
        this.isReader = isReader;
    }

    public long getCreateUser() {
        return createUser;
    }

    public void setCreateUser(long createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getRelationPhoto() {
        return relationPhoto;
    }

    public void setRelationPhoto(String relationPhoto) {
        this.relationPhoto = relationPhoto;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
