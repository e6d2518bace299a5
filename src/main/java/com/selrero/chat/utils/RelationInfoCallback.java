package com.selrero.chat.utils;

import com.selrero.chat.bean.RelationInfoBean;

import java.util.List;

/**
 * Receives the loaded relation info list.
 */
public interface RelationInfoCallback {
    void onSuccess(List<RelationInfoBean> relationInfoList);
}
