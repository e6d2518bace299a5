/*
 * Plain mutable holder of four boolean flags, a member ID, a head photo and a nickname, with a
 * getter and setter for each and a toString that prints all seven.
 */
package com.selrero.chat.bean;

public class CurrentUser {
    private boolean isDisturb;
    private boolean isTop;
    private boolean isContacts;

    public boolean isDisturb() {
        return isDisturb;
    }

    public void setDisturb(boolean disturb) {
        isDisturb = disturb;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isContacts() {
        return isContacts;
    }

    public void setContacts(boolean contacts) {
        isContacts = contacts;
    }

    public boolean isScreenNames() {
        return isScreenNames;
    }

    public void setScreenNames(boolean screenNames) {
        isScreenNames = screenNames;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getMyNickName() {
        return myNickName;
    }

    public void setMyNickName(String myNickName) {
        this.myNickName = myNickName;
    }

    /**
     * These fields are declared after the accessors; in Java their position has no effect.
     */
    private boolean isScreenNames;
    private long memberId;
    private String headPhoto;
    private String myNickName;

    @Override
    public String toString() {
        // Both strings are wrapped in single quotes, so a null prints as 'null'.
        return "CurrentUser{" +
                "isDisturb=" + isDisturb +
                ", isTop=" + isTop +
                ", isContacts=" + isContacts +
                ", isScreenNames=" + isScreenNames +
                ", memberId=" + memberId +
                ", headPhoto='" + headPhoto + '\'' +
                ", myNickName='" + myNickName + '\'' +
                '}';
    }

    /**
     * The member ID arrives as an int and is widened into the long field, so values beyond the int
     * range can only be set through setMemberId.
     */
    public CurrentUser(boolean isDisturb, boolean isTop, boolean isContacts, boolean isScreenNames, int memberId, String headPhoto, String myNickName) {
        this.isDisturb = isDisturb;
        this.isTop = isTop;
        this.isContacts = isContacts;
        this.isScreenNames = isScreenNames;
        this.memberId = memberId;
        this.headPhoto = headPhoto;
        this.myNickName = myNickName;
    }

    /**
     * Leaves every flag false, memberId at 0 and both strings null until the setters are called.
     */
    public CurrentUser() {
    }
}
