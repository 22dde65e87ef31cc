/*
 * Holds one page of comments on a resource: two totals, the page's CommItem list and a page-level
 * myflowerid. Each CommItem carries an Owner, text, a flower count and flag, its own myflowerid,
 * and nested SubComItem replies. Nothing derives either total from the list or links the
 * page-level myflowerid to the ones in the items.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.persist.SubComItem;

import java.util.ArrayList;
import java.util.List;

public class ResourceCommentData {

	/**
	 * Kept separately from comments.size() and from doccomtotalcnt, and no code here relates the
	 * three.
	 */
	private long totalcnt;
	private List<CommItem> comments;
	private long doccomtotalcnt;
	/**
	 * A separate value from each CommItem's myflowerid. Setting one does not change the other.
	 */
	private long myflowerid;

	public long getMyflowerid() {
		return myflowerid;
	}

	public void setMyflowerid(long myflowerid) {
		this.myflowerid = myflowerid;
	}

	public long getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(long totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<CommItem> getComments() {
		return comments;
	}

	public void setComments(List<CommItem> comments) {
		this.comments = comments;
	}

	public long getDoccomtotalcnt() {
		return doccomtotalcnt;
	}

	public void setDoccomtotalcnt(long doccomtotalcnt) {
		this.doccomtotalcnt = doccomtotalcnt;
	}

	/**
	 * Static nested class, so it can be created without an enclosing ResourceCommentData.
	 */
	public static class CommItem {

		private long comid;
		private long createtime;
		/**
		 * Read through isflower() rather than isIsflower(), which JavaBeans introspection does not
		 * pair with setIsflower.
		 */
		private boolean isflower;
		private Owner ownuser;
		private String content;
		/**
		 * A long here, while ForumQuestion keeps its flowercnt as an int.
		 */
		private long flowercnt;
		private long myflowerid;

		/**
		 * Declared as ArrayList, so setSubcoms accepts only an ArrayList or a subclass of it.
		 */
		private ArrayList<SubComItem> subcoms;

		public long getComid() {
			return comid;
		}

		public void setComid(long comid) {
			this.comid = comid;
		}

		public long getCreatetime() {
			return createtime;
		}

		public void setCreatetime(long createtime) {
			this.createtime = createtime;
		}

		public boolean isflower() {
			return isflower;
		}

		public void setIsflower(boolean isflower) {
			this.isflower = isflower;
		}

		public Owner getOwnuser() {
			return ownuser;
		}

		public void setOwnuser(Owner ownuser) {
			this.ownuser = ownuser;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getFlowercnt() {
			return flowercnt;
		}

		public void setFlowercnt(long flowercnt) {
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
