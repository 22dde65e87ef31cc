/*
 * Maps the schools reply into nested static classes: Data holds a list of Item, and each Item
 * holds contact details, three group ids and a list of FeatureItem. SmartClient fills Result
 * subclasses with Gson by field name, so each Java field name must match its JSON key exactly, for
 * example schoolid. Nothing here checks values, and an absent key leaves the field's Java default.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import java.util.List;

/**
 * Reply of the schools (legacy envelope).
 */
public class NsmSchoolsGet extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The schools.
	 */
	public static class Data {

		/**
		 * Null, not an empty list, when the reply has no schools key.
		 */
		private List<Item> schools;

		public List<Item> getSchools() {
			return schools;
		}

	}

	/**
	 * A school with its groups and features.
	 */
	public static class Item {

		private long schoolid;

		private String name;

		private String address;

		private String phone;

		private String siteurl;

		/**
		 * Each of the three group ids is 0 when its key is missing from the reply.
		 */
		private long wholegroupid;

		private long teachergroupid;

		private long parentgroupid;

		/**
		 * Null when the school lists no features.
		 */
		private List<FeatureItem> features;

		public long getSchoolid() {
			return schoolid;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getPhone() {
			return phone;
		}

		public String getSiteurl() {
			return siteurl;
		}

		public long getWholegroupid() {
			return wholegroupid;
		}

		public long getTeachergroupid() {
			return teachergroupid;
		}

		public long getParentgroupid() {
			return parentgroupid;
		}

		public List<FeatureItem> getFeatures() {
			return features;
		}

	}

	/**
	 * A feature of the school app and whether it is on.
	 */
	public static class FeatureItem {

		private String apptype;

		private String name;

		/**
		 * False when the reply omits the flag.
		 */
		private boolean enableflag;

		public String getApptype() {
			return apptype;
		}

		public String getName() {
			return name;
		}

		public boolean isEnableflag() {
			return enableflag;
		}

	}

}
