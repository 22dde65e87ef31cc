/*
 * Holds a user's credit total and two task lists, one for daily tasks and one for one-time tasks,
 * both built from the same nested TaskInfoItem type. Every field is stored and returned as given,
 * and unset lists stay null.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

public class TaskInfoData {
	private int userid;
	private int credits;
	/**
	 * The two lists share the item type, so a caller tells daily from one-time tasks only by which
	 * list an item sits in.
	 */
	private List<TaskInfoItem> perdaytasks;
	private List<TaskInfoItem> onetimetasks;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public List<TaskInfoItem> getPerdaytasks() {
		return perdaytasks;
	}

	public void setPerdaytasks(List<TaskInfoItem> perdaytasks) {
		this.perdaytasks = perdaytasks;
	}

	public List<TaskInfoItem> getOnetimetasks() {
		return onetimetasks;
	}

	public void setOnetimetasks(List<TaskInfoItem> onetimetasks) {
		this.onetimetasks = onetimetasks;
	}

	/**
	 * One task entry with its name, description, credit reward, counts, icon and finished flag;
	 * static, so it can be built on its own.
	 */
	public static class TaskInfoItem {
		private String taskname;
		private String taskdescript;
		private int taskcredits;
		private int maxcount;
		/**
		 * maxcount and wincount are plain ints; nothing here keeps wincount at or below maxcount
		 * or links either one to isfinished.
		 */
		private int wincount;
		private String iconfile;
		/**
		 * Read through isIsfinished(), because the is prefix is added on top of a field name that
		 * already starts with is.
		 */
		private boolean isfinished;

		public String getTaskname() {
			return taskname;
		}

		public void setTaskname(String taskname) {
			this.taskname = taskname;
		}

		public String getTaskdescript() {
			return taskdescript;
		}

		public void setTaskdescript(String taskdescript) {
			this.taskdescript = taskdescript;
		}

		public int getTaskcredits() {
			return taskcredits;
		}

		public void setTaskcredits(int taskcredits) {
			this.taskcredits = taskcredits;
		}

		public int getMaxcount() {
			return maxcount;
		}

		public void setMaxcount(int maxcount) {
			this.maxcount = maxcount;
		}

		public int getWincount() {
			return wincount;
		}

		public void setWincount(int wincount) {
			this.wincount = wincount;
		}

		public String getIconfile() {
			return iconfile;
		}

		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}

		public boolean isIsfinished() {
			return isfinished;
		}

		public void setIsfinished(boolean isfinished) {
			this.isfinished = isfinished;
		}
	}
}
