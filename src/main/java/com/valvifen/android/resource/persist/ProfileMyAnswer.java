/*
 * Plain holder for one answer record: question text, the user's answer, an answer date as a long
 * and an answer count, with getters, setters and a toString of all four.
 */
package com.valvifen.android.resource.persist;

/**
 * 个人问题回答历史记录项目
 */
public class ProfileMyAnswer {
	private String question;
	private String myanswer;
	/**
	 * Stored as a long with no unit fixed here; it stays 0 until setAnswerDate runs.
	 */
	private long answerDate;
	private long answerCount;
	
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getMyanswer() {
		return myanswer;
	}
	public void setMyanswer(String myanswer) {
		this.myanswer = myanswer;
	}
	public long getAnswerDate() {
		return answerDate;
	}
	public void setAnswerDate(long answerDate) {
		this.answerDate = answerDate;
	}
	public long getAnswerCount() {
		return answerCount;
	}
	public void setAnswerCount(long answerCount) {
		this.answerCount = answerCount;
	}
	@Override
	public String toString() {
		return "ProfileMyAnswer [question=" + question + ", myanswer="
				+ myanswer + ", answerDate=" + answerDate + ", answerCount="
				+ answerCount + "]";
	}
	
}
