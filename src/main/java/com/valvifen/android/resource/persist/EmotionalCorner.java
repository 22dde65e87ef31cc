/*
 * Models a main post with its text, pictures, author, time, flower data and comment data. Two
 * nested static types describe individual flower gifts and individual comments, and each points at
 * an Owner. The post holds lists of both nested types alongside separate totals, flowercnt and
 * commentcnt. Nothing here keeps those totals in step with the list sizes, so a post may report a
 * commentcnt larger than its comments list. All state moves through plain getters and setters with
 * no checks.
 */
package com.valvifen.android.resource.persist;

import java.util.ArrayList;

public class EmotionalCorner {
	
	/** 主贴id */
	private long id;
	
	/** 主贴文本内容 */
	private String content;
	
	/** 否是匿名发布 */
	private boolean anonymous;
	
	/** 发布用户 */
	private Owner ownuser;
	
	/** 主贴发布时间 */
	private long createtime;
	
	/** 主贴图片 */
	private ArrayList<String> pictures;
	
	/** 我是否献过花  true=已献花*/
	private boolean ismine;

	/** 我所献花id */
	private long myflowerid;

	/** 献花总数*/
	private long flowercnt;

	/** 评论总数 */
	private long commentcnt;

	/** 热门评论*/
	private ArrayList<PostComItem> comments;

	/** 献花列表 */
	private ArrayList<PostFlowerItem> flowers;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * Named ismine rather than following the isX getter pattern. It reads only the flag;
	 * myflowerid is set separately through its own setter.
	 */
	public boolean ismine() {
		return ismine;
	}

	public void setIsmine(boolean ismine) {
		this.ismine = ismine;
	}

	public Owner getOwnuser() {
		return ownuser;
	}

	public void setOwnuser(Owner ownuser) {
		this.ownuser = ownuser;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getMyflowerid() {
		return myflowerid;
	}

	public void setMyflowerid(long myflowerid) {
		this.myflowerid = myflowerid;
	}

	public long getFlowercnt() {
		return flowercnt;
	}

	public void setFlowercnt(long flowercnt) {
		this.flowercnt = flowercnt;
	}

	public long getCommentcnt() {
		return commentcnt;
	}

	public void setCommentcnt(long commentcnt) {
		this.commentcnt = commentcnt;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from the result changes this post.
	 * The same holds for getFlowers and getComments, and for any list handed to the setters.
	 */
	public ArrayList<String> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<String> pictures) {
		this.pictures = pictures;
	}

	public ArrayList<PostFlowerItem> getFlowers() {
		return flowers;
	}

	public void setFlowers(ArrayList<PostFlowerItem> flowers) {
		this.flowers = flowers;
	}

	public ArrayList<PostComItem> getComments() {
		return comments;
	}

	public void setComments(ArrayList<PostComItem> comments) {
		this.comments = comments;
	}
	
	
	/**
	 * 献花列表
	 */
	public static class PostFlowerItem {
		/** 献花id */
		private long flowerid;
		
		/** 献花用户 */
		private Owner ownuser;
		
		/** 献花时间 */
		private long createtime;
		
		public long getFlowerid() {
			return flowerid;
		}
		
		public void setFlowerid(long flowerid) {
			this.flowerid = flowerid;
		}

		public Owner getOwnuser() {
			return ownuser;
		}

		public void setOwnuser(Owner ownuser) {
			this.ownuser = ownuser;
		}

		public long getCreatetime() {
			return createtime;
		}

		public void setCreatetime(long createtime) {
			this.createtime = createtime;
		}

	}
	
	/**
	 * 评论结构
	 */
	public static class PostComItem {
		/** 评论id */
		private long comid;

		/** 评论内容 */
		private String content;

		/** 否是匿名评论 */
		private boolean anonymous;

		/** 评论用户 */
		private Owner ownuser;

		/** 评论给予用户 */
		private Owner reply2ownuser;
		
		/** 评论时间 */
		private long createtime;
		
		/**
		 * comtype is a plain int with no constants defined in this class, so its allowed values
		 * are not checked here.
		 */
		private int comtype;
		
		public long getComid() {
			return comid;
		}
		
		public void setComid(long comid) {
			this.comid = comid;
		}
		
		public String getContent() {
			return content;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
		
		/**
		 * Anonymity is a flag stored beside ownuser. Setting it does not clear ownuser, which
		 * keeps whatever value it was given.
		 */
		public boolean isAnonymous() {
			return anonymous;
		}
		
		public void setAnonymous(boolean anonymous) {
			this.anonymous = anonymous;
		}
		
		public Owner getOwnuser() {
			return ownuser;
		}
		
		public void setOwnuser(Owner ownuser) {
			this.ownuser = ownuser;
		}
		
		/**
		 * reply2ownuser is a second Owner beside ownuser and stays null unless set. This lets a
		 * comment carry both its author and the user it answers.
		 */
		public Owner getReply2ownuser() {
			return reply2ownuser;
		}
		
		public void setReply2ownuser(Owner reply2ownuser) {
			this.reply2ownuser = reply2ownuser;
		}
		
		public long getCreatetime() {
			return createtime;
		}
		
		public void setCreatetime(long createtime) {
			this.createtime = createtime;
		}

		public int getComtype() {
			return comtype;
		}

		public void setComtype(int comtype) {
			this.comtype = comtype;
		}
		
		
	}

}
