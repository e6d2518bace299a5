/*
 * Keeps one process-wide, lazily loaded list of HistoricalMessageBean entries and edits it in
 * memory as messages, reads, reminders and settings change. getHistoricalMessageList loads the
 * list from UserMessageManager for the current user. The other methods find entries by the key of
 * user id, relation id and relation type; setUserInfo matches without the user id. Most methods
 * read the list without a null check, so it must be loaded before they are called.
 */
package com.selrero.chat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selrero.chat.bean.HistoricalMessageBean;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.UserMessageBean;
import com.selrero.chat.bean.UserRelationBean;
import com.selrero.chat.db.UserMessageManager;

import java.util.List;

public class CacheHistoricalMessage {


    /**
     * Null means not loaded; getHistoricalMessageList fills it on first use and again after
     * clearHistoricalMessageList.
     */
    private static List<HistoricalMessageBean> historicalMessageList = null;

    /**
     * Updates every entry with the same relation id and type, whatever its user id; an empty name
     * or photo in the incoming bean leaves the cached value as it is, and a null list makes this a
     * no-op.
     */
    public static void setUserInfo(RelationInfoBean relationInfoBean) {
        if (historicalMessageList != null) {
            for (int i = 0; i < historicalMessageList.size(); i++) {
                if (historicalMessageList.get(i).getUserRelationBean().getRelationID() == relationInfoBean.getRelationID()
                        && historicalMessageList.get(i).getUserRelationBean().getRelationType() == relationInfoBean.getRelationType()) {
                    if (!TextUtils.isEmpty(relationInfoBean.getRelationName())) {
                        historicalMessageList.get(i).getUserRelationBean().setRelationName(relationInfoBean.getRelationName());
                    }
                    if (!TextUtils.isEmpty(relationInfoBean.getRelationPhoto())) {
                        historicalMessageList.get(i).getUserRelationBean().setRelationPhoto(relationInfoBean.getRelationPhoto());
                    }
                }
            }
        }
    }

    /**
     * Replaces the first matching entry with a last message freshly loaded from
     * UserMessageManager; the new entry is appended, so its position moves, e.g. a match at index
     * 0 in a list of three ends up at index 2.
     */
    public static void getLastMessage(Context context, long userID, long relationID, int relationType) {
        for (int i = 0; i < historicalMessageList.size(); i++) {
            if (isExists(historicalMessageList.get(i).getUserRelationBean(), userID, relationID, relationType)) {
                // Removal comes before the add, and the method returns at once, so the loop never
                // runs over the shifted indexes.
                historicalMessageList.remove(i);
                historicalMessageList.add(new UserMessageManager(context).getLastMessage(userID, relationID, relationType));
                return;
            }
        }
    }

    /**
     * Resets the unread count of the first matching entry to zero; any later entry with the same
     * key is left alone.
     */
    public static void setIsReader(long userID, long relationID, int relationType) {
        for (int i = 0; i < historicalMessageList.size(); i++) {
            if (isExists(historicalMessageList.get(i).getUserRelationBean(), userID, relationID, relationType)) {
                historicalMessageList.get(i).getUserRelationBean().setNotMessageCount(0);
                return;
            }
        }
    }

    /**
     * Clears the at-reminder value of the first match in memory only; nothing is written to
     * storage here.
     */
    public static void removeAtRemind(long userID, long relationId, int relationType) {
        for (int i = 0; i < historicalMessageList.size(); i++) {
            if (isExists(historicalMessageList.get(i).getUserRelationBean(), userID, relationId, relationType)) {
                historicalMessageList.get(i).getUserRelationBean().setAtRemind(0);
                return;
            }
        }
    }

    /**
     * Two entries match only when user id, relation id and relation type are all equal; the
     * two-bean overload below applies the same rule.
     */
    public static boolean isExists(UserRelationBean source, long userID, long relationID, int relationType) {
        return source.getUserID() == userID && source.getRelationID() == relationID && source.getRelationType() == relationType;
    }

    public static boolean isExists(UserRelationBean source, UserRelationBean dest) {
        return source.getUserID() == dest.getUserID() && source.getRelationID() == dest.getRelationID() && source.getRelationType() == dest.getRelationType();
    }

    /**
     * Copies only the IsTop value into the first cached entry with the same key; the other fields
     * of the cached bean stay as they were.
     */
    public static void setIsTop(UserRelationBean userRelationBean) {
        for (int i = 0; i < historicalMessageList.size(); i++) {
            if (isExists(historicalMessageList.get(i).getUserRelationBean(), userRelationBean)) {
                historicalMessageList.get(i).getUserRelationBean().setIsTop(userRelationBean.getIsTop());
                break;
            }
        }
    }

    /**
     * Removes at most one entry, the first match, and breaks right away, so the index shift caused
     * by remove is never iterated over.
     */
    public static void delete(UserRelationBean userRelationBean) {
        for (int i = 0; i < historicalMessageList.size(); i++) {
            if (isExists(historicalMessageList.get(i).getUserRelationBean(), userRelationBean)) {
                historicalMessageList.remove(i);
                break;
            }
        }
    }

    /**
     * A linear scan that returns false for an empty list but throws if the list was never loaded.
     */
    public static boolean isExists(UserRelationBean userRelationBean) {
        for (int i = 0; i < historicalMessageList.size(); i++) {
            if (isExists(historicalMessageList.get(i).getUserRelationBean(), userRelationBean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads once for ChatUtil.getCurrentUserLongID() and then returns the same list object, so a
     * caller that modifies the returned list modifies the cache.
     */
    public static List<HistoricalMessageBean> getHistoricalMessageList(Context context) {
        if (historicalMessageList == null) {
            historicalMessageList = new UserMessageManager(context).getHisMessageList(ChatUtil.getCurrentUserLongID());
        }
        return historicalMessageList;
    }


    /**
     * The next getHistoricalMessageList call reloads from storage; until then get returns null,
     * setUserInfo does nothing, and the unguarded loops throw unless they catch the exception.
     */
    public static void clearHistoricalMessageList() {
        historicalMessageList = null;
    }

    public static void setHistoricalMessageList(UserRelationBean userRelationBean) {
        // Any exception, including a NullPointerException when the list is not loaded, is caught
        // and printed, so callers see no failure.
        try {
            for (int i = 0; i < historicalMessageList.size(); i++) {
                if (isExists(historicalMessageList.get(i).getUserRelationBean(), userRelationBean)) {
                    // Unlike the other updaters, this does not stop at the first match, so every
                    // entry with the same key receives the new bean.
                    historicalMessageList.get(i).setUserRelationBean(userRelationBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached entry itself, not a copy, or null when the list is not loaded or no entry
     * has the key.
     */
    public static HistoricalMessageBean get(long userID, long relationID, int relationType) {
        if (historicalMessageList != null) {
            for (int i = 0; i < historicalMessageList.size(); i++) {
                if (historicalMessageList.get(i).getUserRelationBean().getUserID() == userID
                        && historicalMessageList.get(i).getUserRelationBean().getRelationID() == relationID
                        && historicalMessageList.get(i).getUserRelationBean().getRelationType() == relationType) {
                    return historicalMessageList.get(i);
                }
            }
        }
        return null;
    }

    public static void setHistoricalMessageList(Context context, UserRelationBean userRelationBean, UserMessageBean userMessageBean) {
        // Calling getHistoricalMessageList in this test loads the list when needed, before the
        // loop reads the field directly.
        if (getHistoricalMessageList(context).size() != 0) {
            boolean found = false;
            for (int i = 0; i < historicalMessageList.size(); i++) {
                if (isExists(historicalMessageList.get(i).getUserRelationBean(), userRelationBean)) {
                    found = true;
                    historicalMessageList.get(i).setUserMessageBean(userMessageBean);
                    // The message and the relation bean are both replaced in place, so the entry
                    // keeps its position.
                    historicalMessageList.get(i).setUserRelationBean(userRelationBean);
                    break;
                }
            }
            if (!found) {
                HistoricalMessageBean historicalMessageBean = new HistoricalMessageBean();
                // For a new key, the relation bean is read back from UserMessageManager by its
                // three ids rather than taken from the argument, so the stored values are what
                // gets cached.
                historicalMessageBean.setUserRelationBean(new UserMessageManager(context).getByUserRelation(userRelationBean.getUserID(), userRelationBean.getRelationID(), userRelationBean.getRelationType()));
                historicalMessageBean.setUserMessageBean(userMessageBean);
                historicalMessageList.add(historicalMessageBean);
            }
        } else {
            // An empty list takes the same path as a miss, and both branches build the new entry
            // the same way.
            HistoricalMessageBean historicalMessageBean = new HistoricalMessageBean();
            historicalMessageBean.setUserRelationBean(new UserMessageManager(context).getByUserRelation(userRelationBean.getUserID(), userRelationBean.getRelationID(), userRelationBean.getRelationType()));
            historicalMessageBean.setUserMessageBean(userMessageBean);
            historicalMessageList.add(historicalMessageBean);
        }

    }
}
