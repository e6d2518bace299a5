/*
 * Carries the details of a video call start notice: sender and receiver ids, an avatar URL and
 * user name, a message type code with its description text, the call channel id and a device brand
 * description. Each field has a plain setter and getter, and nothing is validated or derived.
 */
package com.selrero.chat.network.bean.response;

public class NotifyStartVideoConnect {

    /**
     * 消息的发送者：
     */
    private int Sender;
    /**
     * 当前用户的Avatar
     */
    private String AvatarURL;
    /**
     * 当前用户的名称
     */
    private String CurrentUserName;
    /**
     * 接收者
     */
    private int ReceivID;
    /**
     * 消息说明
     */
    private String MessageTypeDes;
    /**
     * 消息的类型：
     */
    private int MessageType;

    /**
     * 视频通话通道号
     */
    private String ChannelID;
    /**
     * DeviceBrandDes is free text; nothing here reads or restricts it.
     */
    private String DeviceBrandDes;

    public void setSender(int Sender) {
        this.Sender = Sender;
    }

    public void setAvatarURL(String AvatarURL) {
        this.AvatarURL = AvatarURL;
    }

    public void setCurrentUserName(String CurrentUserName) {
        this.CurrentUserName = CurrentUserName;
    }

    public void setReceivID(int ReceivID) {
        this.ReceivID = ReceivID;
    }

    public void setMessageTypeDes(String MessageTypeDes) {
        this.MessageTypeDes = MessageTypeDes;
    }

    /**
     * MessageType and MessageTypeDes are set separately, so a caller that changes one must keep
     * the other in step itself.
     */
    public void setMessageType(int MessageType) {
        this.MessageType = MessageType;
    }

    /**
     * ChannelID is held as a String, unlike the two int ids.
     */
    public void setChannelID(String ChannelID) {
        this.ChannelID = ChannelID;
    }

    public int getSender() {
        return Sender;
    }

    public String getAvatarURL() {
        return AvatarURL;
    }

    public String getCurrentUserName() {
        return CurrentUserName;
    }

    public int getReceivID() {
        return ReceivID;
    }

    public String getMessageTypeDes() {
        return MessageTypeDes;
    }

    public int getMessageType() {
        return MessageType;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setDeviceBrandDes(String deviceBrandDes) {
        DeviceBrandDes = deviceBrandDes;
    }

    public String getDeviceBrandDes() {
        return DeviceBrandDes;
    }
}
