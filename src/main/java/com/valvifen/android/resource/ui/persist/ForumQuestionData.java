/*
 * Holds one page of forum questions: a total count, a deadline value with its own expiry flag, and
 * a list of ForumQuestion entries, each with author display fields, counters and nested
 * sub-comments. Every getter returns the stored field and every setter replaces it, with no checks
 * or derived values. Lists are stored and returned by reference, so changes a caller makes to a
 * list it passed in or got back are seen by this object.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.SubComItem;

import java.util.ArrayList;
import java.util.List;

public class ForumQuestionData {

	/**
	 * Stored apart from items, so it need not equal items.size(), and nothing here keeps the two
	 * in step.
	 */
	private int totalcnt;
	/**
	 * No unit or epoch is fixed by this class, and deadtimeexpire is a separate flag that is never
	 * computed from it, so whoever fills the object must set both consistently.
	 */
	private long deadtime;
	private boolean deadtimeexpire;
	/**
	 * Stays null until setItems is called, so readers should handle null as well as an empty list.
	 */
	private List<ForumQuestion> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public long getDeadtime() {
		return deadtime;
	}

	public void setDeadtime(long deadtime) {
		this.deadtime = deadtime;
	}

	public boolean isDeadtimeexpire() {
		return deadtimeexpire;
	}

	public void setDeadtimeexpire(boolean deadtimeexpire) {
		this.deadtimeexpire = deadtimeexpire;
	}

	public List<ForumQuestion> getItems() {
		return items;
	}

	public void setItems(List<ForumQuestion> items) {
		this.items = items;
	}

	/**
	 * Static nested class, so an instance can be created without an enclosing ForumQuestionData.
	 */
	public static class ForumQuestion {

		private long id;
		private long ownusrid;
		private String title;
		private String content;
		/**
		 * Read through ismine() rather than isIsmine(), which is not the name JavaBeans
		 * introspection looks for when pairing it with setIsmine.
		 */
		private boolean ismine;
		private String iconfile;
		private String nickname;
		private long createtime;
		private boolean hasJubao;

		private int flowercnt;
		/**
		 * Defaults to 0 when never set, and this class gives 0 no other meaning.
		 */
		private long myflowerid;

		/**
		 * Declared as ArrayList rather than List, so setSubcoms accepts only an ArrayList or a
		 * subclass of it.
		 */
		private ArrayList<SubComItem> subcoms;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getOwnusrid() {
			return ownusrid;
		}

		public void setOwnusrid(long ownusrid) {
			this.ownusrid = ownusrid;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public boolean ismine() {
			return ismine;
		}

		public void setIsmine(boolean ismine) {
			this.ismine = ismine;
		}

		public String getIconfile() {
			return iconfile;
		}

		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public long getCreatetime() {
			return createtime;
		}

		public void setCreatetime(long createtime) {
			this.createtime = createtime;
		}

		public boolean isHasJubao() {

			return hasJubao;
		}

		public void setHasJubao(boolean hasJubao) {
			this.hasJubao = hasJubao;
		}

		public int getFlowercnt() {
			return flowercnt;
		}

		public void setFlowercnt(int flowercnt) {
			this.flowercnt = flowercnt;
		}

		public long getMyflowerid() {
			return myflowerid;
		}

		public void setMyflowerid(long myflowerid) {
			this.myflowerid = myflowerid;
		}

		public ArrayList<SubComItem> getSubcoms() {
			return subcoms;
		}

		public void setSubcoms(ArrayList<SubComItem> subcoms) {
			this.subcoms = subcoms;
		}

	}
}
