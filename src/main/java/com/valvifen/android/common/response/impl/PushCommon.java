/*
 * Maps a push payload. Besides result and description from Result, obj gives its kind, disp its
 * display mode, and title and msg its text. Only getters are declared, so values arrive only by
 * parsing. Data collects every id and detail that any push kind may use, so a single payload fills
 * only some of them: numbers it omits stay 0, strings stay null and isenter stays false.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

/**
 * A push payload: obj is its kind, disp 1 asks to show title and msg to the user.
 */
public class PushCommon extends Result {

	private int obj;

	private int disp;

	private String title;

	private String msg;

	/**
	 * Null when the payload has no data object, so check it before calling Data's getters.
	 */
	private Data data;

	public int getObj() {
		return obj;
	}

	public int getDisp() {
		return disp;
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	/**
	 * The sender, group, topic, notice and child the push is about.
	 */
	public static class Data {

		private long fuid;

		private String funame;

		private String fuicon;

		private long gid;

		private long tid;

		private long nid;

		private long pid;

		private long aid;

		private String noticetitle;

		private int noticetype;

		private String content;

		private String photofile;

		private long crttime;

		private long stuid;

		private String stuname;

		private long babyid;

		/**
		 * Its getter is named isIsenter because the JavaBeans form puts "is" in front of the field
		 * name isenter.
		 */
		private boolean isenter;

		private long timestamp;

		public long getFuid() {
			return fuid;
		}

		public String getFuname() {
			return funame;
		}

		public String getFuicon() {
			return fuicon;
		}

		public long getGid() {
			return gid;
		}

		public long getTid() {
			return tid;
		}

		public long getNid() {
			return nid;
		}

		public long getPid() {
			return pid;
		}

		public long getAid() {
			return aid;
		}

		public String getNoticetitle() {
			return noticetitle;
		}

		public int getNoticetype() {
			return noticetype;
		}

		public String getContent() {
			return content;
		}

		public String getPhotofile() {
			return photofile;
		}

		public long getCrttime() {
			return crttime;
		}

		public long getStuid() {
			return stuid;
		}

		public String getStuname() {
			return stuname;
		}

		public long getBabyid() {
			return babyid;
		}

		public boolean isIsenter() {
			return isenter;
		}

		public long getTimestamp() {
			return timestamp;
		}

	}

}
