/*
 * Holds a result whose data field pairs an int totalcnt with a list of Item entries describing
 * users, each with a long id and four strings for display name, head file, mobile phone and user
 * type. Values are stored and returned as given, with no checks or derived fields.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.List;

/**
 * 获取用户联系人列表对象
 */
public class NsmUsersContacts extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        private int totalcnt;
        private List<Item> users;

        public int getTotalcnt() {
            return totalcnt;
        }

        public void setTotalcnt(int totalcnt) {
            this.totalcnt = totalcnt;
        }

        /**
         * Returns the stored list reference, which is null until setUsers is called.
         */
        public List<Item> getUsers() {
            return users;
        }

        public void setUsers(List<Item> users) {
            this.users = users;
        }
    }

    /**
     * userid is a long while every other field is a String, including mobilephone and usertype, so
     * no numeric or format check happens when they are set.
     */
    public static class Item{
        private long userid;
        private String displayname;
        private String headfile;
        private String mobilephone;
        private String usertype;

        public long getUserid() {
            return userid;
        }

        public void setUserid(long userid) {
            this.userid = userid;
        }

        public String getDisplayname() {
            return displayname;
        }

        public void setDisplayname(String displayname) {
            this.displayname = displayname;
        }

        public String getHeadfile() {
            return headfile;
        }

        public void setHeadfile(String headfile) {
            this.headfile = headfile;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public void setMobilephone(String mobilephone) {
            this.mobilephone = mobilephone;
        }

        public String getUsertype() {
            return usertype;
        }

        public void setUsertype(String usertype) {
            this.usertype = usertype;
        }
    }
}
