/*
 * Holds a UserRelationBean and a RelationInfoBean side by side, so one result can carry both a
 * user's relation settings and that relation's profile data; it does no work of its own.
 */
package com.selrero.chat.db;

import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.UserRelationBean;

public class SearchUserInfoBean {
    private UserRelationBean userRelationBean;
    private RelationInfoBean relationInfoBean;

    public UserRelationBean getUserRelationBean() {
        return userRelationBean;
    }

    public void setUserRelationBean(UserRelationBean userRelationBean) {
        this.userRelationBean = userRelationBean;
    }

    public RelationInfoBean getRelationInfoBean() {
        return relationInfoBean;
    }

    public void setRelationInfoBean(RelationInfoBean relationInfoBean) {
        this.relationInfoBean = relationInfoBean;
    }
}
