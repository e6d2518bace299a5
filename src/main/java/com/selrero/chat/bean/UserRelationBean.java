/*
 * Mutable record of one user's link to a relation: IDs and type, an unread-style counter named
 * notMessageCount, creation time, name and photo, and integer flags for top, disturb and screen
 * names, plus status and at-remind codes. The flags are ints here, unlike the booleans in
 * CurrentUser. Each field has one plain getter and setter.
 */
package com.selrero.chat.bean;

public class UserRelationBean {
    private String id;
    private long relationID;
    private int relationType;
    private int notMessageCount;
    private long userID;
    private String createTime;
    private String relationName;
    private String relationPhoto;
    /**
     * The flags are stored as ints, so any integer value is accepted.
     */
    private int isTop;
    private int isDisturb;
    private int isScreenNames;
    //状态
    private int status;
    //是否被艾特
    private int atRemind;

    /**
     * Leaves every number at 0 and every string null.
     */
    public UserRelationBean() {

    }

    /**
     * Sets only these seven fields; id, createTime, relationName, relationPhoto, status and
     * atRemind keep their defaults of null or 0 until set.
     */
    public UserRelationBean(long userID, long relationID, int relationType, int notMessageCount, int isTop, int isDisturb, int isScreenNames) {
        this.userID = userID;
        this.relationID = relationID;
        this.relationType = relationType;
        this.notMessageCount = notMessageCount;
        this.isTop = isTop;
        this.isDisturb = isDisturb;
        this.isScreenNames = isScreenNames;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getRelationID() {
        return relationID;
    }

    public void setRelationID(long relationID) {
        this.relationID = relationID;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    /**
     * Returned exactly as last set; nothing here increments or bounds it.
     */
    public int getNotMessageCount() {
        return notMessageCount;
    }

    public void setNotMessageCount(int notMessageCount) {
        this.notMessageCount = notMessageCount;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getRelationPhoto() {
        return relationPhoto;
    }

    public void setRelationPhoto(String relationPhoto) {
        this.relationPhoto = relationPhoto;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsDisturb() {
        return isDisturb;
    }

    public void setIsDisturb(int isDisturb) {
        this.isDisturb = isDisturb;
    }

    public int getIsScreenNames() {
        return isScreenNames;
    }

    public void setIsScreenNames(int isScreenNames) {
        this.isScreenNames = isScreenNames;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAtRemind() {
        return atRemind;
    }

    public void setAtRemind(int atRemind) {
        this.atRemind = atRemind;
    }
}
