/*
 * Holds a Title string and declares UserContent, an inner class with id, user id, display name,
 * path, email and phone fields behind plain accessors.
 */
package com.selrero.chat.network.bean.response;

public class ResponseExtra {

    /**
     * 上传业务类型
     */
    private String Title;

    /**
     * UserContent is a non-static inner class, so creating one needs an enclosing ResponseExtra
     * instance, e.g. extra.new UserContent(); no field of ResponseExtra holds one.
     */
    public class UserContent {

        private int Id;
        /**
         * UserId is a String while Id is an int, so they are separate identifiers and nothing here
         * keeps them in sync.
         */
        private String UserId;
        private String DisplayName;
        private String FullPath;
        private String Email;
        private String Phone;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String UserId) {
            this.UserId = UserId;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public void setDisplayName(String DisplayName) {
            this.DisplayName = DisplayName;
        }

        public String getFullPath() {
            return FullPath;
        }

        public void setFullPath(String FullPath) {
            this.FullPath = FullPath;
        }

        public String getEmail() {
            return Email;
        }

        public void setEmail(String Email) {
            this.Email = Email;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }
    }

}
