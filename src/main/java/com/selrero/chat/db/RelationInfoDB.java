/*
 * Stores and reads relation rows, which are users or groups keyed by RelationID, RelationType and
 * CreateID, along with group-membership rows, in tables whose names come from UserRelationDB. Each
 * save method first looks up an existing row by its key; it updates that row, or skips it for
 * members, or inserts a new one. Updates leave a column alone when its new value is empty. Reads
 * turn cursor rows into beans through the private mapping helpers. A process-wide shared instance
 * is available through getInstance.
 */
package com.selrero.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.torvinor.bauhinia.db.IMessage;
import com.tencent.wcdb.Cursor;
import com.selrero.chat.bean.GroupInfoBean;
import com.selrero.chat.bean.GroupMemberBean;
import com.selrero.chat.bean.RelationInfoBean;
import com.selrero.chat.bean.UserInfoBean;
import com.selrero.chat.utils.ChatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RelationInfoDB extends UserRelationDB {

    private static RelationInfoDB instance;
    /**
     * The constructor is public, so instances can also be made outside getInstance; each one opens
     * its own handle through the DBHelper chain.
     */
    public RelationInfoDB(Context context) {
        super(context);
    }

    public static synchronized RelationInfoDB getInstance(Context context) {
        // 如果android还想成功传递context，请用context.getApplicationContext()
        if (instance == null) {
            instance = new RelationInfoDB(context);
        }
        return instance;
    }

    /**
     * Empty name, photo or announcement leaves the stored value as is, so an update can never
     * clear them; the row is matched by its full three-part key.
     */
    private long update(RelationInfoBean model) {
        // The returned value is the number of rows changed, not a row id.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(model.getRelationName())) {
            values.put("RelationName", model.getRelationName());
        }
        if (!TextUtils.isEmpty(model.getRelationPhoto())) {
            values.put("RelationPhoto", model.getRelationPhoto());
        }
        if (!TextUtils.isEmpty(model.getAnnouncement())) {
            values.put("Announcement", model.getAnnouncement());
        }
        // CreateID is also part of the match key, so writing it back leaves it unchanged.
        values.put("CreateID", model.getCreateID());
        return getSqLiteDatabase().update(RELATION_INFO_TABLE_NAME,values, "RelationID=? and RelationType=? and CreateID=?",new String[]{String.valueOf(model.getRelationID()),String.valueOf(model.getRelationType()),String.valueOf(model.getCreateID())});
    }

    /**
     * The u.* columns supply IsDisturb and IsTop. Because the where condition filters on
     * i.CreateID, u rows with no matching i row drop out, so only joined rows come back.
     */
    private Cursor getRelationInfo(long relationID, int relationType, long createID) {
        return getSqLiteDatabase().rawQuery("select u.*,"
                + "i.RelationName," + "i.RelationPhoto"
                + ", i.MasterID," + "i.Announcement from "
                + USER_RELATION_TABLE_NAME + " u left join " + RELATION_INFO_TABLE_NAME
                + " i on i.RelationID=u.RelationID"
                + " and i.RelationType=u.RelationType"
                + " and " + "u.UserID=i.CreateID"
                + " where u.RelationID=? and "
                + "u.RelationType=? and "
                + "i.CreateID=?",
                new String[] { String.valueOf(relationID), String.valueOf(relationType), String.valueOf(createID) });
    }
    /**
     * Here relationID is used as the GroupID, and the argument order is the reverse of
     * getGroupInfo's. Each member ID is joined to a relation row with the same RelationID owned by
     * createID, and the r columns go to getUserInfoBean.
     */
    public List<UserInfoBean> getGroupUserInfo(long createID, long relationID) {
        List<UserInfoBean> users = new ArrayList<>();
        Cursor cursor = getSqLiteDatabase().rawQuery("select r.* from  " +
                GROUP_MEMBER_TABLE_NAME + " m   inner join " + RELATION_INFO_TABLE_NAME +
                " r on m.MemberID=r.RelationID"
                + " where m.GroupID=? and r.CreateID=?",
                new String[]{ String.valueOf(relationID),String.valueOf(createID)});
        while (cursor.moveToNext()){
            users.add(getUserInfoBean(cursor));
        }
        cursor.close();
        return users;
    }
    /**
     * Reads RelationType 1 only. It returns null when nothing matches, and otherwise uses just the
     * first row; state is always set to 1.
     */
    public GroupInfoBean getGroupInfo(long relationID, long createID) {
        GroupInfoBean model = null;
        Cursor cursor = getRelationInfo(relationID, 1, createID);

        while(cursor.moveToNext()){
            model = new GroupInfoBean();
            model.setGroupID(relationID);
            model.setGroupName(cursor.getString(cursor.getColumnIndex("RelationName")));
            model.setGroupPhoto(cursor.getString(cursor.getColumnIndex("RelationPhoto")));
            model.setMasterID(cursor.getLong(cursor.getColumnIndex("MasterID")));
            model.setIsDisturb(cursor.getInt(cursor.getColumnIndex("IsDisturb")) == 1);
            model.setIsTop(cursor.getInt(cursor.getColumnIndex("IsTop")) == 1);
            model.setAnnouncement(cursor.getString(cursor.getColumnIndex("Announcement")));
            model.setState(1);
            break;
        }
        cursor.close();
        return model;
    }


    /**
     * The cursor must carry the ID, RelationID, RelationName and RelationPhoto columns; RelationID
     * becomes the user ID.
     */
    private UserInfoBean getUserInfoBean(Cursor cursor) {
        UserInfoBean model = new UserInfoBean();
        model.setUserID(cursor.getLong(cursor.getColumnIndex("RelationID")));
        model.setUuID(cursor.getString(cursor.getColumnIndex("ID")));
        model.setUserName(cursor.getString(cursor.getColumnIndex("RelationName")));
        model.setUserPhoto(cursor.getString(cursor.getColumnIndex("RelationPhoto")));
        return model;
    }

    /**
     * Returns the new row id from insert, which is -1 when the insert fails.
     */
    private long add(RelationInfoBean model) {
        if (TextUtils.isEmpty(model.getId())) {
            model.setId(UUID.randomUUID().toString());
        }
        ContentValues cv = new ContentValues();
        cv.put("ID", model.getId());
        cv.put("RelationID", model.getRelationID());
        cv.put("RelationType", model.getRelationType());
        cv.put("RelationName", model.getRelationName());
        cv.put("RelationPhoto", model.getRelationPhoto());
        // A CreateID of 0 is replaced by the relation's own ID; for example, RelationID 42 with
        // CreateID 0 is stored with CreateID 42.
        cv.put("CreateID", model.getCreateID() == 0 ? model.getRelationID() : model.getCreateID());
        cv.put("MasterID", model.getMasterID());
        cv.put("Announcement", model.getAnnouncement());
        return getSqLiteDatabase().insert(RELATION_INFO_TABLE_NAME, null, cv);
    }
    /**
     * Does not check for duplicates; saveGroupMember does that before calling.
     */
    private long add(GroupMemberBean model) {
        ContentValues cv = new ContentValues();
        cv.put("GroupID", model.getGroupID());
        cv.put("MemberID", model.getMemberID());
        return getSqLiteDatabase().insert(GROUP_MEMBER_TABLE_NAME, null, cv);
    }
    /**
     * RelationType is not part of the match, so rows of every type with this RelationID and
     * CreateID are removed.
     */
    void delete(RelationInfoBean model) {
        getSqLiteDatabase().delete(RELATION_INFO_TABLE_NAME, "RelationID=? and CreateID=?",new String[]{String.valueOf(model.getRelationID()),String.valueOf(model.getCreateID())}) ;
    }
    public void delete(long createId) {
        // Removes every relation row owned by this CreateID, whatever its relation or type.
        getSqLiteDatabase().delete(RELATION_INFO_TABLE_NAME, "CreateID=?",new String[]{String.valueOf(createId)}) ;
    }
    public void deleteGroupMember(long groupId, long memberId) {
        getSqLiteDatabase().delete(GROUP_MEMBER_TABLE_NAME, "GroupID=? and MemberID=?",new String[]{String.valueOf(groupId),String.valueOf(memberId)}) ;
    }
    /**
     * If any single delete throws, setTransactionSuccessful is skipped, and endTransaction then
     * rolls back all the deletes in the batch.
     */
    public void delete(List<RelationInfoBean> models) {
        try {
            getSqLiteDatabase().beginTransaction();
            for (int i = 0; i < models.size(); i++) {
                delete(models.get(i));
            }
            getSqLiteDatabase().setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            getSqLiteDatabase().endTransaction();
        }
    }
    /**
     * Each model is saved on its own with no enclosing transaction, and the per-model results are
     * discarded.
     */
    public void save(List<RelationInfoBean> models) {
        for (int i = 0; i < models.size(); i++) {
            save(models.get(i));
        }
    }

    /**
     * Returns the count of rows updated when the key already exists, and otherwise the inserted
     * row id.
     */
    public long save(RelationInfoBean model) {
        long resultId = 0;
        RelationInfoBean existingModel = query(model.getRelationID(), model.getRelationType(), model.getCreateID());
        if (existingModel != null) {
            // Empty name, photo or announcement here has no effect, as update skips empty values.
            existingModel.setRelationName(model.getRelationName());
            existingModel.setRelationPhoto(model.getRelationPhoto());
            existingModel.setAnnouncement(model.getAnnouncement());
            resultId = update(existingModel);
        } else {
            if (TextUtils.isEmpty(model.getId())) {
                model.setId(UUID.randomUUID().toString());
            }
            resultId = add(model);
        }
        return resultId;
    }

    public long save(IMessage.SenderInfo senderInfo, IMessage.GroupInfo groupInfo,int relationType) {
        long resultId = 0;
        // Group and sender are handled independently, and both are stored under the current user
        // as CreateID. When both are given, the sender result overwrites the group result, so the
        // group outcome is lost.
        if (groupInfo != null) {
            RelationInfoBean existingModel = query(groupInfo.getGroupId(), relationType, ChatUtil.getCurrentUserID());
            if (existingModel != null) {
                // The stored announcement stays in existingModel and is written back unchanged.
                existingModel.setRelationName(groupInfo.getGroupName());
                existingModel.setRelationPhoto(groupInfo.getGroupAvatar());
                resultId = update(existingModel);
            } else {
                RelationInfoBean model = new RelationInfoBean();
                model.setId(UUID.randomUUID().toString());
                model.setCreateID(ChatUtil.getCurrentUserID());
                model.setRelationID(groupInfo.getGroupId());
                model.setRelationName(groupInfo.getGroupName());
                model.setRelationPhoto(groupInfo.getGroupAvatar());
                model.setRelationType(relationType);
                resultId=add(model);
            }
        }
        if (senderInfo != null) {
            // Senders are always looked up and stored with RelationType 0, whatever relationType
            // was passed.
            RelationInfoBean existingModel = query(senderInfo.getId(), 0,ChatUtil.getCurrentUserID());
            if (existingModel != null) {
                existingModel.setRelationName(senderInfo.getName());
                existingModel.setRelationPhoto(senderInfo.getAvatar());
                existingModel.setId(senderInfo.getUserID());
                resultId = update(existingModel);
            } else {
                RelationInfoBean model = new RelationInfoBean();

                // The sender's user ID becomes the row ID, and a random UUID is used when that ID
                // is empty.
                model.setId(senderInfo.getUserID());
                if (TextUtils.isEmpty(model.getId())) {
                    model.setId(UUID.randomUUID().toString());
                }
                model.setCreateID(ChatUtil.getCurrentUserID());
                model.setRelationID(senderInfo.getId());
                model.setRelationName(senderInfo.getName());
                model.setRelationPhoto(senderInfo.getAvatar());
                model.setRelationType(0);
                resultId = add(model);
            }
        }
        return resultId;
    }

    public void saveGroupMember(List<GroupMemberBean> models) {
        for (int i = 0; i < models.size(); i++) {
            saveGroupMember(models.get(i));
        }
    }
    /**
     * Returns 0 when the group and member pair is already stored, so repeated saves add no
     * duplicate rows; otherwise it returns the insert result.
     */
    public long saveGroupMember(GroupMemberBean model) {
        long resultId = 0;
        GroupMemberBean existingModel = queryGroupMember(model.getGroupID(), model.getMemberID());
        if (existingModel == null) {
            resultId = add(model);
        }
        return resultId;
    }

    /**
     * Returns the first matching pair, or null when there is none.
     */
    public GroupMemberBean queryGroupMember(long groupID, long memberID) {
        GroupMemberBean model = null;
        Cursor cursor = getSqLiteDatabase().query(GROUP_MEMBER_TABLE_NAME, getGroupMemberInfoColumn(), "GroupID=? and MemberID=?",new String[]{String.valueOf(groupID),String.valueOf(memberID)}, null, null, null);

        while(cursor.moveToNext()){
            model = getGroupMemberModel(cursor);
            break;
        }
        cursor.close();
        return model;
    }

    /**
     * The three arrays are parallel. The second and third must be at least as long as relationIDs,
     * because index i is read from each. For example, two IDs build "(…) or (…)" with six
     * parameters. Results come back in table order and leave out keys that are not found.
     */
    public List<RelationInfoBean> query(long[] relationIDs,int[] relationTypes,long[] createIDs) {
        String selection = "";
        List<RelationInfoBean> results = new ArrayList<>();
        String[] params = new String[relationIDs.length * 3];
        StringBuilder sqlStr = new StringBuilder();
        for (int i = 0; i < relationIDs.length; i++){
            if (i != 0) {
                sqlStr.append(" or");
            }
            sqlStr.append(" (RelationID=? and RelationType=? and CreateID=?)");
            params[i*3] = String.valueOf(relationIDs[i]);
            params[i*3+1] = String.valueOf(relationTypes[i]);
            params[i*3+2] = String.valueOf(createIDs[i]);
        }
       selection = sqlStr.toString();
        Cursor cursor = getSqLiteDatabase().query(RELATION_INFO_TABLE_NAME, getRelationInfoColumn(),selection, params, null, null, null);
        while(cursor.moveToNext()){
            results.add(getModel(cursor));
        }
        cursor.close();
        return results;
    }

    /**
     * Returns the first row with the full three-part key, or null when there is none.
     */
    public RelationInfoBean query(long relationID, int relationType, long createID) {
        RelationInfoBean model = null;
        Cursor cursor = getSqLiteDatabase().query(RELATION_INFO_TABLE_NAME, getRelationInfoColumn(), "RelationID=? and RelationType=? and CreateID=?", new String[]{String.valueOf(relationID), String.valueOf(relationType), String.valueOf(createID)}, null, null, null);
        while(cursor.moveToNext()){
            model = getModel(cursor);
            break;
        }
        cursor.close();
        return model;
    }


    /**
     * The cursor must include every column listed by getRelationInfoColumn.
     */
    private RelationInfoBean getModel(Cursor cursor) {
        RelationInfoBean model = new RelationInfoBean();
        model.setId(cursor.getString(cursor.getColumnIndex("ID")));
        model.setRelationID(cursor.getLong(cursor.getColumnIndex("RelationID")));
        model.setRelationType(cursor.getInt(cursor.getColumnIndex("RelationType")));
        model.setRelationName(cursor.getString(cursor.getColumnIndex("RelationName")));
        model.setRelationPhoto(cursor.getString(cursor.getColumnIndex("RelationPhoto")));
        model.setCreateID(cursor.getLong(cursor.getColumnIndex("CreateID")));
        model.setMasterID(cursor.getLong(cursor.getColumnIndex("MasterID")));
        model.setAnnouncement(cursor.getString(cursor.getColumnIndex("Announcement")));
        return model;
    }

    private GroupMemberBean getGroupMemberModel(Cursor cursor) {
        GroupMemberBean model = new GroupMemberBean();
        model.setGroupID(cursor.getLong(cursor.getColumnIndex("GroupID")));
        model.setMemberID(cursor.getLong(cursor.getColumnIndex("MemberID")));
        return model;
    }

    /**
     * A new array is built on each call, so callers can change it without affecting other callers.
     */
    String[] getRelationInfoColumn() {
        return new String[]{"ID", "RelationID","RelationType","RelationName","RelationPhoto", "CreateID", "MasterID","Announcement"};
    }

    String[] getGroupMemberInfoColumn() {
        return new String[]{"GroupID", "MemberID"};
    }
}
