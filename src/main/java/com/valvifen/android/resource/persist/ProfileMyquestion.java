/*
 * Plain holder for one asked question: its text, an answer date as a long and an answer count,
 * built empty or through a three-argument constructor.
 */
package com.valvifen.android.resource.persist;

/**
 * 个人问题回答历史记录项目（问题）
 */
public class ProfileMyquestion {
	private String myQuestion;
	private long answerDate;
	private long answerCount;
	public ProfileMyquestion() {
		super();
	}
	/**
	 * Arguments go text, date, count; both longs share a type, so swapping them compiles without
	 * error.
	 */
	public ProfileMyquestion(String myQuestion, long answerDate,
			long answerCount) {
		super();
		this.myQuestion = myQuestion;
		this.answerDate = answerDate;
		this.answerCount = answerCount;
	}
	public String getMyQuestion() {
		return myQuestion;
	}
	public void setMyQuestion(String myQuestion) {
		this.myQuestion = myQuestion;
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
	/**
	 * Prints all three fields; myQuestion shows as "null" when never set.
	 */
	@Override
	public String toString() {
		return "ProfileMyquestion [myQuestion=" + myQuestion + ", answerDate="
				+ answerDate + ", answerCount=" + answerCount + "]";
	}
	
}
