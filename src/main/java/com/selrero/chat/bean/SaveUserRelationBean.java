/*
 * Couples a UserRelationBean with a DBUtil.SaveUserRelationType value. Both are null until set,
 * and the class adds no logic.
 */
package com.selrero.chat.bean;

import com.selrero.chat.db.DBUtil;

public class SaveUserRelationBean {
    private UserRelationBean userRelationBean;
    /**
     * The type is declared in DBUtil; this bean only stores it.
     */
    private DBUtil.SaveUserRelationType saveUserRelationType;

    public UserRelationBean getUserRelationBean() {
        return userRelationBean;
    }

    public void setUserRelationBean(UserRelationBean userRelationBean) {
        this.userRelationBean = userRelationBean;
    }

    public DBUtil.SaveUserRelationType getSaveUserRelationType() {
        return saveUserRelationType;
    }

    public void setSaveUserRelationType(DBUtil.SaveUserRelationType saveUserRelationType) {
        this.saveUserRelationType = saveUserRelationType;
    }
}
