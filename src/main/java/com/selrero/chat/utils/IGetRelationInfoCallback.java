/*
 * Callback that receives relation info as a plain string array in one call.
 */
package com.selrero.chat.utils;

public interface IGetRelationInfoCallback {
    void onRelationInfo(String[] strings);
}
