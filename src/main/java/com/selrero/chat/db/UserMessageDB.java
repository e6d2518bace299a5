/*
 * Stores and retrieves chat messages in a single local table through the database object supplied
 * by DBHelper. Each write starts from a UserMessageBean: add inserts it and writes back the
 * generated local key, while the update methods either write single columns or load the row,
 * change it and rewrite it by MessageID. All reads go through getModel, which rebuilds a bean from
 * a cursor row and parses the stored content back from JSON. Timestamps are kept as fixed-format
 * text, so plain string ordering and string comparison act as time ordering.
 */
package com.selrero.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.torvinor.bauhinia.db.IMessage;
import com.google.gson.Gson;
import com.tencent.wcdb.Cursor;
import com.selrero.chat.bean.MessageType;
import com.selrero.chat.bean.UserMessageBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UserMessageDB extends DBHelper {
    /**
     * Table name used both in the create statement and in every query, so renaming it here changes
     * both together.
     */
    static String TABLE_NAME = "UserMessage";

    public UserMessageDB(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public Map<String, String> getCreateTableMap() {
        Map<String, String> sqlMap = new HashMap<>();
        // LocalMessageID is the autoincrement row key that paging orders by; MessageID has no
        // unique constraint, so add is what keeps it from being duplicated.
        sqlMap.put(TABLE_NAME, "create table if not exists " + TABLE_NAME + " (" +
                "MessageID nvarchar(32)," +
                "LocalMessageID integer PRIMARY KEY autoincrement," +
                "UserID INTEGER," +
                "RelationID INTEGER," +
                "RelationType int," +
                "SendType int," +
                "MessageType int," +
                "ShowText text," +
                "MessageContext text," +//IMessage.Content
                "SendStatus int," +  //0:未发送 1：发送成功 2：发送失败 3：撤回
                "IsReader int," +  //0:未读 1：已读
                "CreateUser INTEGER," +
                "CreateTime text" +
                ")");
        return sqlMap;
    }


    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
     * zero-padded year-to-second layout makes text order match time order.
     */
    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * 添加消息
     */
    public UserMessageBean add(UserMessageBean model) {
        // The caller's bean is changed in place, so after the call it carries the generated UUID.
        if (TextUtils.isEmpty(model.getMessageID())) {
            model.setMessageID(UUID.randomUUID().toString());
        }

        // If a row with this MessageID already exists nothing is written, and the model comes back
        // without a new LocalMessageID.
        if (getMessageByID(model.getMessageID()) == null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("MessageID", model.getMessageID());
            contentValues.put("UserID", model.getUserID());
            contentValues.put("RelationID", model.getRelationID());
            contentValues.put("RelationType", model.getRelationType());
            contentValues.put("SendType", model.getSendType());
            // getMessageType and getMessageContext must both be non-null here, because their
            // values are read directly with no check.
            contentValues.put("MessageType", model.getMessageType().getValue());
            contentValues.put("ShowText", model.getShowText());
            contentValues.put("MessageContext", model.getMessageContext().getRaw());
            contentValues.put("SendStatus", model.getSendStatus());
            contentValues.put("IsReader", model.getIsReader());
            contentValues.put("CreateUser", model.getCreateUser());
            contentValues.put("CreateTime", TextUtils.isEmpty(model.getCreateTime()) ? getDateFormat().format(new Date()) : model.getCreateTime());
            //扔进数据库
            long rows = getSqLiteDatabase().insert(TABLE_NAME, null, contentValues);
            // insert returns the new row id, or -1 on failure, so only a successful insert goes on
            // to read the id back; the query yields one row per table row, all with the same
            // value, and only the first is read.
            if (rows > 0) {
                Cursor cursor = getSqLiteDatabase().rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
                if (cursor.moveToNext()) {
                    model.setLocalMessageID(cursor.getInt(0));
                }
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Rows still at status 0 whose CreateTime is over five minutes old are set to 2; at 10:07:00
     * the cutoff string is "10:02:00" on the same day, and the text comparison works because of
     * the fixed format.
     */
    public void updateSendStatusFail() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("SendStatus", 2);
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE,-5);
        getSqLiteDatabase().update(TABLE_NAME, contentValues, "SendStatus=? and CreateTime<?", new String[]{String.valueOf(0),getDateFormat().format(calendar.getTime())});
    }

    public int updateReader(UserMessageBean model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsReader", model.getIsReader());
        // Keyed by the local row id, not MessageID; returns the number of rows changed, 0 if the
        // id is absent.
        return getSqLiteDatabase().update(TABLE_NAME, contentValues, "LocalMessageID=?", new String[]{String.valueOf(model.getLocalMessageID())});
    }

    public int updateReaderAll() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IsReader", 1);
        // Marks every row not already read as read and returns how many were changed.
        return getSqLiteDatabase().update(TABLE_NAME, contentValues, "IsReader<>1",null);
    }

    public void update(List<UserMessageBean> list) {
        // Each bean is written by its own update call, one statement per element.
        for (int i = 0; i < list.size(); i++) {
            UserMessageBean chatItem = list.get(i);
            update(chatItem);
        }
    }


    /**
     * Overwrites every column except MessageID and LocalMessageID for rows matching MessageID;
     * unlike add, CreateTime is written exactly as given, with no default.
     */
    public void update(UserMessageBean model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserID", model.getUserID());
        contentValues.put("RelationID", model.getRelationID());
        contentValues.put("RelationType", model.getRelationType());
        contentValues.put("SendType", model.getSendType());
        contentValues.put("MessageType", model.getMessageType().getValue());
        contentValues.put("ShowText", model.getShowText());
        contentValues.put("MessageContext", model.getMessageContext().getRaw());
        contentValues.put("SendStatus", model.getSendStatus());
        contentValues.put("IsReader", model.getIsReader());
        contentValues.put("CreateUser", model.getCreateUser());
        contentValues.put("CreateTime", model.getCreateTime());
        getSqLiteDatabase().update(TABLE_NAME, contentValues, "MessageID=?", new String[]{model.getMessageID()});
    }

    public void delete(String[] val) {
        StringBuilder whereClause = new StringBuilder();
        // Builds one placeholder per ID, so three IDs give "MessageID=? or MessageID=? or
        // MessageID=?" bound to the array in order.
        for (int i = 0; i < val.length; i++) {
            if (i != 0) {
                whereClause.append(" or ");
            }
            whereClause.append("MessageID=?");
        }
        getSqLiteDatabase().delete(TABLE_NAME, whereClause.toString(), val);
    }


    public UserMessageBean updateSendStatus(String messageID, int sendStatus) {
        // Read, change, rewrite: the whole row is rewritten through update, and null is returned
        // when the ID is not found.
        UserMessageBean messageBean = getMessageByID(messageID);
        if (messageBean != null) {
            messageBean.setSendStatus(sendStatus);
            update(messageBean);
        }
        return messageBean;
    }

    public UserMessageBean updateSendStatus(int localMessageID, int sendStatus) {
        // Looks the row up by local key, but update still writes by the loaded row's MessageID.
        UserMessageBean model = getMessageByLocalMessageID(localMessageID);
        if (model != null) {
            model.setSendStatus(sendStatus);
            update(model);
        }
        return model;
    }


    public UserMessageBean getLastMessage() {
        // The limit "0,1" means offset 0 and count 1, so only the newest row by CreateTime is
        // read, or null when the table is empty.
        Cursor cursor = getSqLiteDatabase().query(TABLE_NAME, getColumnArray(), null, null, null, null, "CreateTime desc","0,1");
        UserMessageBean model=null;
        if (cursor.moveToNext()) {
           model=getModel(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * 获取会话消息
     */
    public List<UserMessageBean> getMessageList(int localMessageID, int pageSize) {
        List<UserMessageBean> list = new ArrayList<>();
        Cursor cursor = null;
        // A nonzero localMessageID is a paging anchor: the inner query takes the pageSize rows
        // just below it, newest first, and the outer query puts them back in ascending order. With
        // anchor 50 and pageSize 20 over contiguous ids, it returns 30 through 49 in that order.
        if(localMessageID!=0){
            cursor = getSqLiteDatabase().rawQuery(
                    "select * from ("+
                    "select * from " + TABLE_NAME+
                            "\n where LocalMessageID<? order by LocalMessageID DESC LIMIT ?,?"+
                    ") order by LocalMessageID "
                    , new String[]{String.valueOf(localMessageID), String.valueOf(0), String.valueOf(pageSize)});
        }else {
            // Anchor 0 means no anchor, so this branch returns the newest pageSize rows, oldest
            // first.
            cursor = getSqLiteDatabase().rawQuery(
                    "select * from ("+
                    "select * from " + TABLE_NAME+
                            "\n order by LocalMessageID DESC LIMIT ?,?"+
                    ") order by LocalMessageID "
                    , new String[]{String.valueOf(0), String.valueOf(pageSize)});
        }
        while (cursor.moveToNext()) {
            list.add(getModel(cursor));
        }
        cursor.close();
        return list;
    }


    public List<UserMessageBean> getMessageList(long userID, String keyword, int pageSize, int pageIndex) {
        List<UserMessageBean> list = new ArrayList<>();
        // Matches only MessageType 1 with SendStatus 2 whose ShowText contains the keyword, newest
        // first; pageIndex is zero-based, so pageSize 20 with pageIndex 2 skips 40 rows.
        Cursor cursor = getSqLiteDatabase().rawQuery(
                "select * from " + TABLE_NAME +
                        "\n where MessageType=? and SendStatus=2  and ShowText like ? order by CreateTime DESC LIMIT ? offset ?"
                , new String[]{String.valueOf(1), "%" + keyword + "%", String.valueOf(pageSize), String.valueOf(pageSize * pageIndex)});
        while (cursor.moveToNext()) {
            list.add(getModel(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 根据id获取消息
     */
    public UserMessageBean getMessageByID(String messageID) {

        UserMessageBean model=null;
        // Returns the first matching row, or null when none matches.
        Cursor cursor = getSqLiteDatabase().query(TABLE_NAME, getColumnArray(), "MessageID=?", new String[]{messageID}, null, null, null);
        if (cursor.moveToNext()) {
           model=getModel(cursor);
        }
        cursor.close();
        return model;
    }

    public UserMessageBean getMessageByLocalMessageID(int localMessageID) {

        UserMessageBean model=null;
        // Same lookup by the autoincrement key; returns null when the id is absent.
        Cursor cursor = getSqLiteDatabase().query(TABLE_NAME, getColumnArray(), "LocalMessageID=?", new String[]{String.valueOf(localMessageID)}, null, null, null);
        if (cursor.moveToNext()) {
            model=getModel(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * Columns are found by name, so the cursor must hold all of them; both getColumnArray and the
     * select * queries supply every column in the table.
     */
    private UserMessageBean getModel(Cursor cursor) {
        UserMessageBean model = new UserMessageBean();

        model.setMessageID(cursor.getString(cursor.getColumnIndex("MessageID")));
        model.setLocalMessageID(cursor.getInt(cursor.getColumnIndex("LocalMessageID")));
        model.setUserID(cursor.getLong(cursor.getColumnIndex("UserID")));
        model.setRelationID(cursor.getLong(cursor.getColumnIndex("RelationID")));
        model.setRelationType(cursor.getInt(cursor.getColumnIndex("RelationType")));
        model.setSendType(cursor.getInt(cursor.getColumnIndex("SendType")));
        model.setMessageType(MessageType.getByValue(cursor.getInt(cursor.getColumnIndex("MessageType"))));
        model.setShowText(cursor.getString(cursor.getColumnIndex("ShowText")));
        // The stored JSON text is parsed back into IMessage.Content; a null column gives a null
        // content.
        model.setMessageContext(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("MessageContext")), IMessage.Content.class));
        model.setSendStatus(cursor.getInt(cursor.getColumnIndex("SendStatus")));
        model.setIsReader(cursor.getInt(cursor.getColumnIndex("IsReader")));
        model.setCreateUser(cursor.getLong(cursor.getColumnIndex("CreateUser")));
        model.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
        return model;
    }

    /**
     * Lists the same thirteen columns as the create statement, so a new column must be added both
     * here and in getModel.
     */
    String[] getColumnArray() {
        return new String[]{"MessageID",
                "LocalMessageID",
                "UserID",
                "RelationID",
                "RelationType",
                "SendType",
                "MessageType",
                "ShowText",
                "MessageContext",
                "SendStatus",
                "IsReader",
                "CreateUser",
                "CreateTime"};
    }
}
