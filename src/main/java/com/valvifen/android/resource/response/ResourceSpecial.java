/*
 * Response that pairs one Data payload with whatever Result provides. Data describes one resource
 * with its text fields, category and tag lists, pictures, counters, author details and a list of
 * nested Data entries. Data is a plain bean with no logic: each setter stores the given value or
 * reference as is and each getter returns it, so lists passed in are shared rather than copied.
 * Nothing is checked, so an unset field reads as null, 0 or false.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.persist.ResourceItem;

import java.util.List;

public class ResourceSpecial extends Result {

	/**
	 * Stays null until setData runs, so callers of getData must handle null.
	 */
	private Data data;
	
	/**
	 * Static nested, so it can be built without a ResourceSpecial instance; the same type is
	 * reused for each entry in subdocs.
	 */
	public static class Data{
		private int resid;
		private String type;
		private String title;
		private String brief;
		/**
		 * A null list (never set) and an empty list are different states here; nothing converts
		 * one to the other.
		 */
		private List<String> allcats;
		private List<String> alltags;
		private String format;
		private String weburl;
		private String shareurl;
		private String content;
		private String iconfile;
		/**
		 * Held as long, so values past the int range fit; this class fixes no unit.
		 */
		private long updatetime;
		/**
		 * Entries reuse the PicItem type nested in ResourceItem, so a change to that type changes
		 * this payload too.
		 */
		private List<ResourceItem.PicItem> pictures;
		private int myfavorid;
		private int myflowerid;
		/**
		 * This and the counters below are plain ints with no range or sign check; an unset one
		 * reads as 0.
		 */
		private int flowercnt;
		private int commentcnt;
		private int readcnt;
		private int favorcnt;
		private int showstyle;
		private int doctype;
		/**
		 * Recursive: each entry is itself a Data that may hold its own subdocs, so code walking it
		 * must handle any depth and a null list at each level.
		 */
		private List<Data> subdocs;
		private String redirect;
		private int authoruserid;
		private String authorname;
		private String authordescription;
		private String authoriconfile;
		/**
		 * Primitive boolean, so a missing value and false look the same.
		 */
		private boolean issubscribed;
		//作者所在学校
		private String authorschool;
		
		
		public int getResid() {
			return resid;
		}
		public void setResid(int resid) {
			this.resid = resid;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getBrief() {
			return brief;
		}
		public void setBrief(String brief) {
			this.brief = brief;
		}
		public List<String> getAllcats() {
			return allcats;
		}
		public void setAllcats(List<String> allcats) {
			this.allcats = allcats;
		}
		public List<String> getAlltags() {
			return alltags;
		}
		public void setAlltags(List<String> alltags) {
			this.alltags = alltags;
		}
		public String getFormat() {
			return format;
		}
		public void setFormat(String format) {
			this.format = format;
		}
		public String getWeburl() {
			return weburl;
		}
		public void setWeburl(String weburl) {
			this.weburl = weburl;
		}
		public String getShareurl() {
			return shareurl;
		}
		public void setShareurl(String shareurl) {
			this.shareurl = shareurl;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getIconfile() {
			return iconfile;
		}
		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}
		public long getUpdatetime() {
			return updatetime;
		}
		public void setUpdatetime(long updatetime) {
			this.updatetime = updatetime;
		}
		public List<ResourceItem.PicItem> getPictures() {
			return pictures;
		}
		public void setPictures(List<ResourceItem.PicItem> pictures) {
			this.pictures = pictures;
		}
		public int getMyfavorid() {
			return myfavorid;
		}
		public void setMyfavorid(int myfavorid) {
			this.myfavorid = myfavorid;
		}
		public int getMyflowerid() {
			return myflowerid;
		}
		public void setMyflowerid(int myflowerid) {
			this.myflowerid = myflowerid;
		}
		public int getFlowercnt() {
			return flowercnt;
		}
		public void setFlowercnt(int flowercnt) {
			this.flowercnt = flowercnt;
		}
		public int getCommentcnt() {
			return commentcnt;
		}
		public void setCommentcnt(int commentcnt) {
			this.commentcnt = commentcnt;
		}
		public int getReadcnt() {
			return readcnt;
		}
		public void setReadcnt(int readcnt) {
			this.readcnt = readcnt;
		}
		public int getFavorcnt() {
			return favorcnt;
		}
		public void setFavorcnt(int favorcnt) {
			this.favorcnt = favorcnt;
		}
		public int getShowstyle() {
			return showstyle;
		}
		public void setShowstyle(int showstyle) {
			this.showstyle = showstyle;
		}
		public int getDoctype() {
			return doctype;
		}
		public void setDoctype(int doctype) {
			this.doctype = doctype;
		}
		/**
		 * Returns the stored list itself; changes made through it change this object.
		 */
		public List<Data> getSubdocs() {
			return subdocs;
		}
		public void setSubdocs(List<Data> subdocs) {
			this.subdocs = subdocs;
		}
		public String getRedirect() {
			return redirect;
		}
		public void setRedirect(String redirect) {
			this.redirect = redirect;
		}
		public int getAuthoruserid() {
			return authoruserid;
		}
		public void setAuthoruserid(int authoruserid) {
			this.authoruserid = authoruserid;
		}
		public String getAuthorname() {
			return authorname;
		}
		public void setAuthorname(String authorname) {
			this.authorname = authorname;
		}
		public String getAuthordescription() {
			return authordescription;
		}
		public void setAuthordescription(String authordescription) {
			this.authordescription = authordescription;
		}
		public String getAuthoriconfile() {
			return authoriconfile;
		}
		public void setAuthoriconfile(String authoriconfile) {
			this.authoriconfile = authoriconfile;
		}
		public boolean isIssubscribed() {
			return issubscribed;
		}
		public void setIssubscribed(boolean issubscribed) {
			this.issubscribed = issubscribed;
		}
		public String getAuthorschool() {
			return authorschool;
		}
		public void setAuthorschool(String authorschool) {
			this.authorschool = authorschool;
		}
	}

	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
}
