/*
 * Pairs a UserMessageBean with a SaveUserRelationBean, which carries a relation and a DBUtil save
 * type. Both references are null until their setters run.
 */
package com.selrero.chat.bean;

public class SaveUserMessageBean {
    private SaveUserRelationBean saveUserRelationBean;
    private UserMessageBean userMessageBean;

    public SaveUserRelationBean getSaveUserRelationBean() {
        return saveUserRelationBean;
    }

    public void setSaveUserRelationBean(SaveUserRelationBean saveUserRelationBean) {
        this.saveUserRelationBean = saveUserRelationBean;
    }

    public UserMessageBean getUserMessageBean() {
        return userMessageBean;
    }

    public void setUserMessageBean(UserMessageBean userMessageBean) {
        this.userMessageBean = userMessageBean;
    }
}
