/*
 * Plain holder for one answer shown under a question: a beastanswer flag, the answerer's name and
 * content, a date as a long, a greatecount and a floor number. It has only the six-argument
 * constructor, so each instance starts with every field given, and setters can change them later.
 */
package com.valvifen.android.resource.persist;

/**
 * 个人页面项目bean
 */
public class ProfileQuestion {
	private boolean beastanswer;
	private String answername;
	private String answercontent;
	private long answerdate;
	private long greatecount;
	/**
	 * floor is a long with no range checked here.
	 */
	private long floor;
	/**
	 * Three long arguments run in a row, answerdate, greatecount and floor, so passing them out of
	 * order compiles silently.
	 */
	public ProfileQuestion(boolean beastanswer, String answername,
			String answercontent, long answerdate, long greatecount, long floor) {
		super();
		this.beastanswer = beastanswer;
		this.answername = answername;
		this.answercontent = answercontent;
		this.answerdate = answerdate;
		this.greatecount = greatecount;
		this.floor = floor;
	}
	public boolean isBeastanswer() {
		return beastanswer;
	}
	public void setBeastanswer(boolean beastanswer) {
		this.beastanswer = beastanswer;
	}
	public String getAnswername() {
		return answername;
	}
	public void setAnswername(String answername) {
		this.answername = answername;
	}
	public String getAnswercontent() {
		return answercontent;
	}
	public void setAnswercontent(String answercontent) {
		this.answercontent = answercontent;
	}
	public long getAnswerdate() {
		return answerdate;
	}
	public void setAnswerdate(long answerdate) {
		this.answerdate = answerdate;
	}
	public long getGreatecount() {
		return greatecount;
	}
	public void setGreatecount(long greatecount) {
		this.greatecount = greatecount;
	}
	public long getFloor() {
		return floor;
	}
	public void setFloor(long floor) {
		this.floor = floor;
	}
	/**
	 * Prints all six fields; null strings show as "null".
	 */
	@Override
	public String toString() {
		return "ProfileQuestion [beastanswer=" + beastanswer + ", answername="
				+ answername + ", answercontent=" + answercontent
				+ ", answerdate=" + answerdate + ", greatecount=" + greatecount
				+ ", floor=" + floor + "]";
	}
	
	
}
