/*
 * Represents one notification message, annotated with the table name tbl_message_v. It holds a
 * notify id, object type, operation, object id, push time, a title and message pair, a web URL,
 * extra data and a read flag. Instances are built either empty or through the full constructor and
 * are then changed by setters. Nothing here computes or validates values.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

/**
 * 通知消息
 * 
 */
@Table(name = "tbl_message_v")
public class MyMessage {
	/**
	 * Row id, left out of the full constructor, so it stays 0 until setId runs.
	 */
	private int id;

	private long notifyid;
	private int objtype;
	private int op;
	private int objid;
	private long pushtime;
	private String locktitle;
	private String lockmsg;
	private String weburl;
	private String extdata;
	/**
	 * Defaults to false for instances made with the empty constructor.
	 */
	private boolean read;

	public MyMessage() {
	}

	/**
	 * Takes every field except id in declaration order. notifyid and pushtime are longs while
	 * objtype, op and objid are ints, so callers must keep the positions, because two swapped
	 * arguments of the same type still compile.
	 */
	public MyMessage(long notifyid, int objtype, int op, int objid,
			long pushtime, String locktitle, String lockmsg, String weburl,
			String extdata, boolean read) {
		this.notifyid = notifyid;
		this.objtype = objtype;
		this.op = op;
		this.objid = objid;
		this.pushtime = pushtime;
		this.locktitle = locktitle;
		this.lockmsg = lockmsg;
		this.weburl = weburl;
		this.extdata = extdata;
		this.read = read;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getNotifyid() {
		return notifyid;
	}

	public void setNotifyid(long notifyid) {
		this.notifyid = notifyid;
	}

	public int getObjtype() {
		return objtype;
	}

	public void setObjtype(int objtype) {
		this.objtype = objtype;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public int getObjid() {
		return objid;
	}

	public void setObjid(int objid) {
		this.objid = objid;
	}

	public long getPushtime() {
		return pushtime;
	}

	public void setPushtime(long pushtime) {
		this.pushtime = pushtime;
	}

	public String getLocktitle() {
		return locktitle;
	}

	public void setLocktitle(String locktitle) {
		this.locktitle = locktitle;
	}

	public String getLockmsg() {
		return lockmsg;
	}

	public void setLockmsg(String lockmsg) {
		this.lockmsg = lockmsg;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getExtdata() {
		return extdata;
	}

	public void setExtdata(String extdata) {
		this.extdata = extdata;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Prints all fields in declaration order with the row id first, which makes stored and unsaved
	 * messages distinguishable in logs.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MyMessage [id=").append(id).append(", notifyid=")
				.append(notifyid).append(", objtype=").append(objtype)
				.append(", op=").append(op).append(", objid=").append(objid)
				.append(", pushtime=").append(pushtime).append(", locktitle=")
				.append(locktitle).append(", lockmsg=").append(lockmsg)
				.append(", weburl=").append(weburl).append(", extdata=")
				.append(extdata).append(", read=").append(read).append("]");
		return builder.toString();
	}

}
