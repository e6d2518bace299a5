/*
 * Carries settings for one conversation between a SenderId and a RecieverId, namely the IsTop,
 * IsDisturb and IsDeleted flags, each behind a plain getter and setter.
 */
package com.selrero.chat.network.bean.response;

public class ConversationProfile {
    private int SenderId;
    private int RecieverId;
    private boolean IsTop;
    private boolean IsDisturb;
    private boolean IsDeleted;

    public void setSenderId(int senderId) {
        this.SenderId = senderId;
    }

    public int getSenderId() {
        return SenderId;
    }

    /**
     * Boolean getters drop the Is prefix of their fields, so IsDisturb is read by isDisturb() and
     * written by setDisturb().
     */
    public boolean isDisturb() {
        return IsDisturb;
    }

    public void setDisturb(boolean disturb) {
        IsDisturb = disturb;
    }

    public int getRecieverId() {
        return RecieverId;
    }

    public void setRecieverId(int recieverId) {
        RecieverId = recieverId;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public boolean isTop() {
        return IsTop;
    }

    public void setTop(boolean top) {
        IsTop = top;
    }
}
