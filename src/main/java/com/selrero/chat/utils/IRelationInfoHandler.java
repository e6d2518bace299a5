/*
 * Callback that is handed one RelationInfoBean per relation info event.
 */
package com.selrero.chat.utils;

import com.selrero.chat.bean.RelationInfoBean;

public interface IRelationInfoHandler {
    void relationInfoEvent(RelationInfoBean userInfoBean);
}
