/*
 * Request body naming a channel, a command number and a receiver id. Gson writes ChannelID, cmd
 * and ReceivID as the JSON keys, spelled exactly as the fields are.
 */
package com.selrero.chat.network.bean.request;

public class NotifyStartVideoConnectBean extends BaseBean {
    private String ChannelID;
    /**
     * Unlike the other keys this one is lower-case, and any int the caller passes is sent as is.
     */
    private int cmd;
    private int ReceivID;

    public NotifyStartVideoConnectBean(String channelId, int cmd, int receivId) {
        ChannelID = channelId;
        this.cmd = cmd;
        ReceivID = receivId;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setChannelID(String channelID) {
        ChannelID = channelID;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getReceivID() {
        return ReceivID;
    }

    public void setReceivID(int receivID) {
        ReceivID = receivID;
    }
}
