/*
 * Pairs one UserMessageBean with one UserRelationBean. Both start as null and change only through
 * their setters, with no logic of their own.
 */
package com.selrero.chat.bean;

public class HistoricalMessageBean {
    private UserMessageBean userMessageBean;
    private UserRelationBean userRelationBean;

    public UserRelationBean getUserRelationBean() {
        return userRelationBean;
    }

    public void setUserRelationBean(UserRelationBean userRelationBean) {
        this.userRelationBean = userRelationBean;
    }

    public UserMessageBean getUserMessageBean() {
        return userMessageBean;
    }

    public void setUserMessageBean(UserMessageBean userMessageBean) {
        this.userMessageBean = userMessageBean;
    }
}
