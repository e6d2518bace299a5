package com.selrero.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.wcdb.Cursor;
import com.selrero.chat.bean.HistoricalMessageBean;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.SaveUserRelationBean;
import com.selrero.chat.bean.UserRelationBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class UserHisMessageDB extends UserRelationDB {

    public UserHisMessageDB(Context context) {
        super(context);
    }

    private static UserHisMessageDB instance;

    public static synchronized UserHisMessageDB getInstance(Context context) {
        if (instance == null) {
            instance = new UserHisMessageDB(context);
        }
        return instance;
    }

    public UserRelationBean query(String id) {
        String sql = getUserRelationSQL(new String[]{"ID"});
        UserRelationBean bean = null;
        Cursor cursor = getSqLiteDatabase().rawQuery(sql, new String[]{id});
        if (cursor.moveToNext()) {
            bean = getModel(cursor);
        }
        cursor.close();
        return bean;
    }

    public long save(UserRelationBean model) {
        long result = 0;

        UserRelationBean bean = query(model.getUserID(), model.getRelationID(), model.getRelationType());
        if (bean == null) {
            ContentValues values = getContentValues(model, true);
            result = getSqLiteDatabase().insert(USER_RELATION_TABLE_NAME, null, values);
        } else {
            bean.setIsTop(model.getIsTop());
            bean.setIsDisturb(model.getIsDisturb());
            bean.setIsScreenNames(model.getIsScreenNames());
            bean.setStatus(model.getStatus());
            bean.setAtRemind(model.getAtRemind());
            result = update(bean);
        }
        return result;
    }

    public List<UserRelationBean> query(long relationID, int relationType) {
        List<UserRelationBean> list = new ArrayList<UserRelationBean>();
        String sql = getUserRelationSQL(new String[]{"RelationID", "RelationType"});
        Cursor cursor = getSqLiteDatabase().rawQuery(sql, new String[]{String.valueOf(relationID), String.valueOf(relationType)});
        while (cursor.moveToNext()) {
            list.add(getModel(cursor));
        }
        cursor.close();
        return list;
    }

    public SaveUserRelationBean save(long userID, long relationID, int relationType) {
        UserRelationBean bean = query(userID, relationID, relationType);
        ContentValues values = null;
        SaveUserRelationBean saveBean = new SaveUserRelationBean();
        RelationInfoBean relationInfoBean = RelationInfoDB.getInstance(context).query(relationID, relationType, userID);
        if (bean == null) {
            bean = new UserRelationBean();
            bean.setUserID(userID);
            bean.setRelationID(relationID);
            bean.setRelationType(relationType);
            bean.setIsScreenNames(1);
            bean.setStatus(1);
            values = getContentValues(bean, true);
            getSqLiteDatabase().insert(USER_RELATION_TABLE_NAME, null, values);
            saveBean.setSaveUserRelationType(DBUtil.SaveUserRelationType.ADD);
            if (values.containsKey("ID"))
                bean.setId(values.getAsString("ID"));
        } else {
            if (bean.getStatus() == 0) {
                saveBean.setSaveUserRelationType(DBUtil.SaveUserRelationType.ADD);
            } else {
                saveBean.setSaveUserRelationType(DBUtil.SaveUserRelationType.UPDATE);
            }
            bean.setCreateTime(getNowDateTime());
            bean.setStatus(1);
            update(bean);
        }
        if(relationInfoBean != null){
            bean.setRelationPhoto(relationInfoBean.getRelationPhoto());
            bean.setRelationName(relationInfoBean.getRelationName());
        }
        saveBean.setUserRelationBean(bean);
        return saveBean;
    }

    public List<UserRelationBean> query(long userID) {
        List<UserRelationBean> list = new ArrayList<UserRelationBean>();
        String sql = getUserRelationSQL(new String[]{"UserID", "Status"});
        Cursor cursor = getSqLiteDatabase().rawQuery(sql, new String[]{String.valueOf(userID), String.valueOf(1)});
        while (cursor.moveToNext()) {
            list.add(getModel(cursor));
        }
        cursor.close();
        return list;
    }

    public UserRelationBean query(long userID, long relationID, int relationType) {
        UserRelationBean bean = null;
        String sql = getUserRelationSQL(new String[]{"UserID", "RelationID", "RelationType"});
        Cursor cursor = getSqLiteDatabase().rawQuery(sql, new String[]{String.valueOf(userID), String.valueOf(relationID), String.valueOf(relationType)});
        if (cursor.moveToNext()) {
            bean = getModel(cursor);
        }
        cursor.close();
        return bean;
    }

    public int queryMessageCornerCount(long userID) {
        int messageCornerCount = 0;
        Cursor cursor = getSqLiteDatabase().rawQuery("select sum(NotMessageCount) from " + USER_RELATION_TABLE_NAME + " where UserID=?",
                new String[]{String.valueOf(userID)});
        if (cursor.moveToNext()) {
            messageCornerCount = cursor.getInt(0);
        }
        cursor.close();
        return messageCornerCount;
    }

    private UserRelationBean getModel(Cursor cursor) {
        UserRelationBean model = new UserRelationBean();
        model.setId(cursor.getString(cursor.getColumnIndex("ID")));
        model.setUserID(cursor.getLong(cursor.getColumnIndex("UserID")));
        model.setRelationID(cursor.getLong(cursor.getColumnIndex("RelationID")));
        model.setRelationName(cursor.getString(cursor.getColumnIndex("RelationName")));
        model.setRelationPhoto(cursor.getString(cursor.getColumnIndex("RelationPhoto")));

        if (cursor.getColumnIndex("IsTop") >= 0)
            model.setIsTop(cursor.getInt(cursor.getColumnIndex("IsTop")));
        if (cursor.getColumnIndex("IsDisturb") >= 0)
            model.setIsDisturb(cursor.getInt(cursor.getColumnIndex("IsDisturb")));
        if (cursor.getColumnIndex("IsScreenNames") >= 0)
            model.setIsScreenNames(cursor.getInt(cursor.getColumnIndex("IsScreenNames")));
        if (cursor.getColumnIndex("Status") >= 0)
            model.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));

        model.setRelationType(cursor.getInt(cursor.getColumnIndex("RelationType")));
        model.setNotMessageCount(cursor.getInt(cursor.getColumnIndex("NotMessageCount")));
        model.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
        if (cursor.getColumnIndex("AtRemind") >= 0)
            model.setAtRemind(cursor.getInt(cursor.getColumnIndex("AtRemind")));

        return model;
    }

    public int delete(UserRelationBean model) {
        return getSqLiteDatabase().delete(USER_RELATION_TABLE_NAME, "ID=?", new String[]{model.getId()});
    }
    public long logicDelete(UserRelationBean model) {
        ContentValues values = new ContentValues();
        values.put("Status", 0);
        return getSqLiteDatabase().update(USER_RELATION_TABLE_NAME, values,"ID=?",  new String[]{model.getId()});
    }

    public int delete(long userID, long relationID, int relationType) {
        return getSqLiteDatabase().delete(USER_RELATION_TABLE_NAME, "UserID=? and RelationID=? and RelationType=?", new String[]{String.valueOf(userID), String.valueOf(relationID), String.valueOf(relationType)});
    }

    public int delete(long userID) {
        return getSqLiteDatabase().delete(USER_RELATION_TABLE_NAME, "UserID=?", new String[]{String.valueOf(userID)});
    }

    private String getNowDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date());
    }

    private ContentValues getContentValues(UserRelationBean model, boolean isInsert) {
        ContentValues values = new ContentValues();
        if (isInsert) {
            values.put("ID", UUID.randomUUID().toString());
            values.put("CreateTime", getNowDateTime());
            values.put("NotMessageCount", 0);
        } else {
            if (!TextUtils.isEmpty(model.getCreateTime()))
                values.put("CreateTime", model.getCreateTime());

            values.put("NotMessageCount", model.getNotMessageCount());
        }

        values.put("UserID", model.getUserID());
        values.put("RelationID", model.getRelationID());
        values.put("RelationType", model.getRelationType());

        values.put("IsTop", model.getIsTop());
        values.put("IsDisturb", model.getIsDisturb());
        values.put("IsScreenNames", model.getIsScreenNames());
        values.put("Status", model.getStatus());
        values.put("AtRemind", model.getAtRemind());
        return values;
    }

    public void delete(long relationID, int relationType) {
        try {
            getSqLiteDatabase().beginTransaction();
            getSqLiteDatabase().delete(USER_RELATION_TABLE_NAME, "RelationID=? and RelationType=?", new String[]{String.valueOf(relationID), String.valueOf(relationType)});
            getSqLiteDatabase().delete(RELATION_INFO_TABLE_NAME, "CreateID=? and RelationType=?", new String[]{String.valueOf(relationID), String.valueOf(relationType)});
            getSqLiteDatabase().setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            getSqLiteDatabase().endTransaction();
        }
    }

    public void update(long userID, long relationID, int relationType, int notMessageCount) {
        ContentValues values = new ContentValues();
        values.put("NotMessageCount", notMessageCount);
        getSqLiteDatabase().update(USER_RELATION_TABLE_NAME, values, "UserID=? and RelationID=? and RelationType=?", new String[]{String.valueOf(userID), String.valueOf(relationID), String.valueOf(relationType)});
    }

    public void removeAtRemind(long userID, long relationID, int relationType) {
        UserRelationBean bean = UserHisMessageDB.getInstance(context).query(userID, relationID, relationType);
        bean.setAtRemind(0);
        UserHisMessageDB.getInstance(context).save(bean);
    }

    public int update(UserRelationBean model) {
        ContentValues values = getContentValues(model, false);
        return getSqLiteDatabase().update(USER_RELATION_TABLE_NAME, values, "ID=?", new String[]{model.getId()});
    }

    public HistoricalMessageBean getHisMessage(long userID, long relationID, int relationType) {
        HistoricalMessageBean bean = new HistoricalMessageBean();
        bean.setUserRelationBean(query(userID, relationID, relationType));
        UserMessageDB messageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(bean.getUserRelationBean().getUserID(), bean.getUserRelationBean().getRelationID(), bean.getUserRelationBean().getRelationType()));
        bean.setUserMessageBean(messageDB.getLastMessage());
        messageDB.closeDB();
        return bean;
    }

    public List<HistoricalMessageBean> getHisLastMessage(long userID) {
        List<UserRelationBean> userRelations = query(userID);
        List<HistoricalMessageBean> hisList = new ArrayList<HistoricalMessageBean>();
        for (int i = 0; i < userRelations.size(); i++) {
            UserMessageDB messageDB = new UserMessageDB(context, DBUtil.getUserMessageDBName(userRelations.get(i).getUserID(), userRelations.get(i).getRelationID(), userRelations.get(i).getRelationType()));
            HistoricalMessageBean model = new HistoricalMessageBean();
            model.setUserRelationBean(userRelations.get(i));
            model.setUserMessageBean(messageDB.getLastMessage());
            hisList.add(model);
            messageDB.closeDB();
        }
        return hisList;
    }

    private String getUserRelationSQL(String[] fields) {
        StringBuilder builder = new StringBuilder("select u.*,i.RelationName,i.RelationPhoto");
        builder.append(" from ");
        builder.append(USER_RELATION_TABLE_NAME);
        builder.append(" u");//user relation as u
        builder.append(" left join ");
        builder.append(RELATION_INFO_TABLE_NAME);
        builder.append(" i");//info as i
        builder.append(" on i.RelationID=u.RelationID and i.RelationType=u.RelationType and i.createID=u.UserID");

        if (fields.length != 0) {
            builder.append(" where");
            for (int i = 0; i < fields.length; i++) {
                if (i != 0) {
                    builder.append(" and");
                }
                builder.append(" ");
                builder.append("u.");
                builder.append(fields[i] + " =?");
            }
        }
        return builder.toString();
    }

    String[] getUserRelationColumn() {
        return new String[]{"ID", "UserID", "RelationID", "RelationName", "RelationPhoto", "RelationType", "NotMessageCount", "CreateTime", "Status"};
    }
}
