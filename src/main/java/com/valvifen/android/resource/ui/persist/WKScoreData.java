/*
 * Models a paged score listing as nested layers: WKScoreData holds a count and a list of
 * WeikeScoreInfo. Each WeikeScoreInfo points to a UserBaseInfo and a list of WeikeScoreSegInfo,
 * and each segment holds a list of WeikeScoreAssignInfo. Every class is a plain holder whose
 * getters and setters only read or write one private field, with no validation or copying, so a
 * list returned by a getter is the same object stored inside. Object fields stay null and numeric
 * ones zero until a setter runs.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

public class WKScoreData {
	/**
	 * Stored on its own: nothing here ties it to scores.size(), so callers must not assume the two
	 * agree.
	 */
	private int totalcnt;
	private List<WeikeScoreInfo> scores;

	public static class WeikeScoreInfo {
		private long id;
		private UserBaseInfo userinfo;
		private String learnresulturl;
		private int chapterFinishCnt;
		private int chapterTotalCnd;
		private int gapscore;
		private List<WeikeScoreSegInfo> seginfo;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public UserBaseInfo getUserinfo() {
			return userinfo;
		}

		public void setUserinfo(UserBaseInfo userinfo) {
			this.userinfo = userinfo;
		}

		public String getLearnresulturl() {
			return learnresulturl;
		}

		public void setLearnresulturl(String learnresulturl) {
			this.learnresulturl = learnresulturl;
		}

		public int getChapterFinishCnt() {
			return chapterFinishCnt;
		}

		public void setChapterFinishCnt(int chapterFinishCnt) {
			this.chapterFinishCnt = chapterFinishCnt;
		}

		public int getChapterTotalCnd() {
			return chapterTotalCnd;
		}

		public void setChapterTotalCnd(int chapterTotalCnd) {
			this.chapterTotalCnd = chapterTotalCnd;
		}

		public int getGapscore() {
			return gapscore;
		}

		public void setGapscore(int gapscore) {
			this.gapscore = gapscore;
		}

		public List<WeikeScoreSegInfo> getSeginfo() {
			return seginfo;
		}

		public void setSeginfo(List<WeikeScoreSegInfo> seginfo) {
			this.seginfo = seginfo;
		}
	}

	/**
	 * One segment: an exam score plus its list of assignment entries, reached through
	 * WeikeScoreInfo.getSeginfo().
	 */
	public static class WeikeScoreSegInfo {
		private int examscore;
		private List<WeikeScoreAssignInfo> assigninfo;

		public int getExamscore() {
			return examscore;
		}

		public void setExamscore(int examscore) {
			this.examscore = examscore;
		}

		public List<WeikeScoreAssignInfo> getAssigninfo() {
			return assigninfo;
		}

		public void setAssigninfo(List<WeikeScoreAssignInfo> assigninfo) {
			this.assigninfo = assigninfo;
		}
	}

	/**
	 * Leaf of the score tree, holding two text fields, quality and comments, with no further
	 * nesting.
	 */
	public static class WeikeScoreAssignInfo {
		private String quality;
		private String comments;

		public String getQuality() {
			return quality;
		}

		public void setQuality(String quality) {
			this.quality = quality;
		}

		public String getComments() {
			return comments;
		}

		public void setComments(String comments) {
			this.comments = comments;
		}
	}

	public static class UserBaseInfo {
		private long userid;
		private String nickname;
		private String headfile;

		public long getUserid() {
			return userid;
		}

		public void setUserid(long userid) {
			this.userid = userid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getHeadfile() {
			return headfile;
		}

		public void setHeadfile(String headfile) {
			this.headfile = headfile;
		}
	}

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<WeikeScoreInfo> getScores() {
		return scores;
	}

	public void setScores(List<WeikeScoreInfo> scores) {
		this.scores = scores;
	}
}
