package com.selrero.chat.db;

import android.content.Context;

/**
 * Names the message databases: one per owner and conversation.
 */
public class DBUtil {

    /** Whether saving a conversation added it or updated the one there. */
    public enum SaveUserRelationType {
        ADD, UPDATE
    }

    /**
     * Message_User_<owner>_<peer>.db for a one-to-one chat (relationType 0),
     * Message_Group_<owner>_<group>.db for a group.
     */
    public static String getUserMessageDBName(long userID, long relationID, int relationType) {
        // Any relationType other than 0 names a group database. For example, owner 7, peer 12 and
        // type 0 give Message_User_7_12.db.
        return (relationType == 0 ? "Message_User_" : "Message_Group_") + userID + "_" + relationID + ".db";
    }

    public static boolean deleteDataBase(Context context, String dbName) {
        // Returns false when no database of that name was deleted.
        return context.deleteDatabase(dbName);
    }
}
