/*
 * Serializable holder for one courseware record: its id, its name, file and thumbnail strings, and
 * the book, subject, chapter and grade it belongs to. Each value sits in a private field with a
 * plain getter and setter.
 */
package com.valvifen.android.resource.persist;

import java.io.Serializable;

/**
 * 课件信息
 */
public class Courseware implements Serializable {
	
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized Courseware
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -8460596361845346623L;
	private long coursewareid;
	private String warename;
	private String warefile;
	private String thumbfile;
	/**
	 * bookid and coursewareid are longs that stay 0 when never set, while the string fields stay
	 * null.
	 */
	private long bookid;
	private String bookname;
	private String subject;
	private String chaptername;
	private String gradename;
	
	public long getCoursewareid() {
		return coursewareid;
	}
	public void setCoursewareid(long coursewareid) {
		this.coursewareid = coursewareid;
	}
	public String getWarename() {
		return warename;
	}
	public void setWarename(String warename) {
		this.warename = warename;
	}
	public String getWarefile() {
		return warefile;
	}
	public void setWarefile(String warefile) {
		this.warefile = warefile;
	}
	public String getThumbfile() {
		return thumbfile;
	}
	public void setThumbfile(String thumbfile) {
		this.thumbfile = thumbfile;
	}
	public long getBookid() {
		return bookid;
	}
	public void setBookid(long bookid) {
		this.bookid = bookid;
	}
	public String getBookname() {
		return bookname;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getChaptername() {
		return chaptername;
	}
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	public String getGradename() {
		return gradename;
	}
	public void setGradename(String gradename) {
		this.gradename = gradename;
	}
	
}
