/*
 * Records one attendance push, annotated with the table name tbl_pushattendi. It holds the
 * sender's id, name and logo, the attendance id, a student id and name, a baby id, an enter flag,
 * a creation time and a holder id. The attendance id carries the unique annotation, while the int
 * id is a separate row key. Objects are built empty or by the positional constructor and are then
 * read or changed through accessors.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_pushattendi")
public class PushAttend
{
	/**
	 * Row key, distinct from attendId, and it stays 0 until setId runs because no constructor sets
	 * it.
	 */
	private int id;
	
	private long fromUserId;
	
	private String fromUserName;
	
	private String fromUserLogo;
	
	/**
	 * Marked unique, so two records are not meant to share an attendance id within the table.
	 */
	@Unique
	private long attendId;
	
	private long studentId;
	
	private String studentName;
	
	private long babyId;
	
	/**
	 * Defaults to false when the empty constructor is used.
	 */
	private boolean enter;
	
	private long createDate;
	
	private long holderId;
	
	public PushAttend()
	{
	}
	
	/**
	 * Six long parameters (fid, aid, sid, bid, cdate, hid) are taken by position only and are each
	 * copied into the field of the matching order. Swapping any two of them still compiles and
	 * silently stores the values in the wrong fields.
	 */
	public PushAttend(long fid,
	                   String fname,
	                   String flogo,
	                   long aid,
	                   long sid,
	                   String sname,
	                   long bid,
	                   boolean _enter,
	                   long cdate,
	                   long hid)
	{
		this.fromUserId = fid;
		this.fromUserName = fname;
		this.fromUserLogo = flogo;
		this.attendId = aid;
		this.studentId = sid;
		this.studentName = sname;
		this.babyId = bid;
		this.enter = _enter;
		this.createDate = cdate;
		this.holderId = hid;
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public long getFromUserId()
	{
		return fromUserId;
	}
	
	public void setFromUserId(long fromUserId)
	{
		this.fromUserId = fromUserId;
	}
	
	public String getFromUserName()
	{
		return fromUserName;
	}
	
	public void setFromUserName(String fromUserName)
	{
		this.fromUserName = fromUserName;
	}
	
	public String getFromUserLogo()
	{
		return fromUserLogo;
	}
	
	public void setFromUserLogo(String fromUserLogo)
	{
		this.fromUserLogo = fromUserLogo;
	}
	
	public long getAttendId()
	{
		return attendId;
	}
	
	public void setAttendId(long attendId)
	{
		this.attendId = attendId;
	}
	
	public long getStudentId()
	{
		return studentId;
	}
	
	public void setStudentId(long studentId)
	{
		this.studentId = studentId;
	}
	
	public String getStudentName()
	{
		return studentName;
	}
	
	public void setStudentName(String studentName)
	{
		this.studentName = studentName;
	}
	
	public long getBabyId()
	{
		return babyId;
	}
	
	public void setBabyId(long babyId)
	{
		this.babyId = babyId;
	}
	
	public boolean isEnter()
	{
		return enter;
	}
	
	public void setEnter(boolean enter)
	{
		this.enter = enter;
	}
	
	public long getCreateDate()
	{
		return createDate;
	}
	
	public void setCreateDate(long createDate)
	{
		this.createDate = createDate;
	}
	
	public long getHolderId()
	{
		return holderId;
	}
	
	public void setHolderId(long holderId)
	{
		this.holderId = holderId;
	}
	
}
