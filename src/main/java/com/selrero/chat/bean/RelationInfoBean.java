/*
 * Mutable record of a relation: a string id, the numeric relation ID and type, name, photo,
 * creator and master IDs, and an announcement. Each field has a plain getter and setter.
 */
package com.selrero.chat.bean;

public class RelationInfoBean {

    /**
     * A string identifier kept apart from the numeric relationID.
     */
    private String id;
    private long relationID;
    private int relationType;
    private String relationName;
    private String relationPhoto;
    private long createID;
    private long masterID;
    private String announcement;

    /**
     * Leaves the numeric fields at 0 and the strings null until the setters are called.
     */
    public RelationInfoBean() {

    }

    /**
     * Sets all eight fields, taking the arguments in declaration order.
     */
    public RelationInfoBean(String id, long relationID, int relationType, String relationName, String relationPhoto, long createID, long masterID, String announcement) {
        this.id = id;
        this.relationID = relationID;
        this.relationType = relationType;
        this.relationName = relationName;
        this.relationPhoto = relationPhoto;
        this.createID = createID;
        this.masterID = masterID;
        this.announcement = announcement;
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

    public long getCreateID() {
        return createID;
    }

    public void setCreateID(long createID) {
        this.createID = createID;
    }

    public long getMasterID() {
        return masterID;
    }

    public void setMasterID(long masterID) {
        this.masterID = masterID;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }
}
