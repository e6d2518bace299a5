/*
 * Names the local database file for user relations and gives the base helper one create-table
 * statement per table, keyed by the table's name constant. The three tables hold per-user relation
 * settings, shared relation details, and group-to-member id pairs.
 */
package com.selrero.chat.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UserRelationDB extends DBHelper {

    protected static String USER_RELATION_TABLE_NAME = "UserRelation";
    protected static String RELATION_INFO_TABLE_NAME = "RelationInfo";
    protected static String GROUP_MEMBER_TABLE_NAME = "GroupMemberInfo";

    public UserRelationDB(Context context) {
        super(context, "UserRelationDB.db");
    }

    @Override
    public Map<String, String> getCreateTableMap() {
        Map<String, String> map = new HashMap<>();
        // Because each statement uses "if not exists", running it against a table that already
        // exists leaves that table and its rows unchanged, so adding a column here does not alter
        // an existing table.
        map.put(USER_RELATION_TABLE_NAME, "create table if not exists " + USER_RELATION_TABLE_NAME
                + " (ID nvarchar(36),UserID INTEGER,RelationID INTEGER,RelationType int,NotMessageCount int,IsTop int,IsDisturb int,IsScreenNames int,CreateTime text,Status int,AtRemind int)");
        map.put(RELATION_INFO_TABLE_NAME, "create table if not exists " + RELATION_INFO_TABLE_NAME
                + " (ID nvarchar(36),RelationID INTEGER,RelationType int,RelationName text,RelationPhoto text,CreateID INTEGER,MasterID INTEGER,Announcement text)");
        // Each row holds only one pair of ids, one row per member of a group.
        map.put(GROUP_MEMBER_TABLE_NAME, "create table if not exists " + GROUP_MEMBER_TABLE_NAME
                + " (GroupID INTEGER,MemberID INTEGER)");
        return map;
    }
}
