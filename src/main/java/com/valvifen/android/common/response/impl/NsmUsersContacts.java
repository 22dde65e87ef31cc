/*
 * Describes a contacts result whose data block carries a total count and a list of user entries,
 * each with an id, display name, head file, mobile phone, user type and pyshortname. Every class
 * is a plain bean whose getters and setters store and return values unchanged.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

import java.util.List;

public class NsmUsersContacts extends Result {

	/**
	 * {"rstcode":"000000","rstdesc":"OK", "data":{"totalcnt":0, "users":[{"userid":
	 * 0,"displayname":"","headfile":"","mobilephone":"",
	 * "usertype":"教师"},... ]} }
	 */

	private Data data;

	public static class Data {

		private int totalcnt;
		/**
		 * The outer sample lists five keys per user; Item also holds pyshortname, shown in its own
		 * sample.
		 */
		private List<Item> users;

		public int getTotalcnt() {
			return totalcnt;
		}

		public void setTotalcnt(int totalcnt) {
			this.totalcnt = totalcnt;
		}

		public List<Item> getUsers() {
			return users;
		}

		public void setUsers(List<Item> users) {
			this.users = users;
		}

	}

	/**
	 * userid is a long here, the same width as userId in the persisted user record.
	 */
	public static class Item {
		/**
		 * { "userid": 0, "displayname": "", "headfile": "",
		 * "mobilephone": "", "usertype": "教师","pyshortname":"" }
		 */
		private long userid;
		private String displayname;
		private String headfile;
		private String mobilephone;
		/**
		 * A free-text label, the sample giving a role name in Chinese, not a numeric code.
		 */
		private String usertype;
		private String pyshortname;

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

		public String getPyshortname() {
			return pyshortname;
		}

		public void setPyshortname(String pyshortname) {
			this.pyshortname = pyshortname;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
