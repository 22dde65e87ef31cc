/*
 * Public-field result of a paper submission: ids, title, score, flags and a nested user summary.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * 学堂提交试卷接口返回数据
 */
public class ExamPaperSubmitResData {
	public long paperResultId;
	public long paperid;
	public String papertitle;
	/** 分数 */
	public int score;
	public boolean finished;
	public String scorecomment;
	public UserBrief userinfo;

	/**
	 * Inner non-static class, so a UserBrief needs an enclosing result instance.
	 */
	public class UserBrief {
		public long userid;
		public String nickname;
		public String headfile;
	}

}
