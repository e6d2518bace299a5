/*
 * Paged user search request. The inherited paging fields sit beside a nested Data object holding
 * the search conditions, and the constructor sets only the logon name in it.
 */
package com.selrero.chat.network.bean.request;

public class QuerySeagullUserListBean extends PageBean {

    //搜索条件对应模型
    private UserData Data;

    public QuerySeagullUserListBean(int pageIndex, int pageSize, String logonName) {
        super(pageIndex, pageSize);
        this.Data = new UserData(logonName);
    }

    /**
     * As a non-static inner class, each UserData keeps a synthetic reference to its outer bean,
     * which Gson skips by default when serializing.
     */
    public class UserData {

        /**
         * Display name, phone and email stay null unless set, so Gson omits them and by default
         * Data carries only Logon_Name.
         */
        private String DisplayName;
        private String Phone;
        private String Email;
        private String Logon_Name;

        public UserData(String logonName) {
            Logon_Name = logonName;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String phone) {
            Phone = phone;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            Email = email;
        }

        public String getLogon_Name() {
            return Logon_Name;
        }

        public void setLogon_Name(String logon_Name) {
            Logon_Name = logon_Name;
        }
    }
}
