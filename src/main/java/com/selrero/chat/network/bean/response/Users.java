/*
 * Describes one user with an int Id, a String UserId, several name and contact strings, the IsTop
 * and IsDisturb flags and a LogoImageUrl, each behind a plain getter and setter with no checks.
 */
package com.selrero.chat.network.bean.response;

public class Users {
    private int Id;
    private String UserId;
    private String UserName;
    private String DisplayName;
    /**
     * PhoneNumber and Phone are separate fields with separate accessors; setting one leaves the
     * other unchanged.
     */
    private String PhoneNumber;
    private String FullPath;
    private String Email;
    private String Phone;
    /**
     * Logon_Name, LoginName and UserName are three independent strings; no accessor copies one
     * into another.
     */
    private String Logon_Name;
    private boolean IsTop;
    private boolean IsDisturb;
    private String LoginName;

    private String LogoImageUrl;


    public void setId(int Id) {
        this.Id = Id;
    }

    public int getId() {
        return Id;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setDisplayName(String DisplayName) {
        this.DisplayName = DisplayName;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setFullPath(String FullPath) {
        this.FullPath = FullPath;
    }

    public String getFullPath() {
        return FullPath;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getEmail() {
        return Email;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getPhone() {
        return Phone;
    }

    public String getLogon_Name() {
        return Logon_Name;
    }

    public void setLogon_Name(String logon_Name) {
        Logon_Name = logon_Name;
    }

    /**
     * The boolean flags use isTop/setTop and isDisturb/setDisturb, dropping the Is prefix of the
     * field names.
     */
    public boolean isTop() {
        return IsTop;
    }

    public void setTop(boolean top) {
        IsTop = top;
    }

    public boolean isDisturb() {
        return IsDisturb;
    }

    public void setDisturb(boolean disturb) {
        IsDisturb = disturb;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }


    public String getLoginName() {
        return LoginName;
    }

    public void setLoginName(String LoginName) {
        this.LoginName = LoginName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    /**
     * The parameter is named number, but it is stored in PhoneNumber, not Phone.
     */
    public void setPhoneNumber(String number) {
        PhoneNumber = number;
    }

    public String getLogoImageUrl() {
        return LogoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        LogoImageUrl = logoImageUrl;
    }
}
