/*
 * Describes one file download as a table row. It holds the server and cached locations, file
 * metadata, byte progress in total and reach, a state code drawn from the STATE constants, and the
 * time the object was created. Every constructor sets stamp to the current
 * System.currentTimeMillis value, so stamp reflects construction time unless setStamp overrides
 * it. getStateMessage turns a state code into a display label. equals treats two records as the
 * same download when they share a catalog index plus server uri, or when they share a table id.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Transient;

@Table(name = "tbl_cached_file")
public class CachedFile {

	/**
	 * 状态值：文件的下载状态
	 */
	@Transient
	public static final int STATE_IDLE = 0;
	@Transient
	public static final int STATE_RUNING = 1;
	@Transient
	public static final int STATE_PAUSED = 2;
	@Transient
	public static final int STATE_FINISH = 3;
	@Transient
	public static final int STATE_CANCEL = 4;
	@Transient
	public static final int STATE_ERROR = 5;

	/**
	 * 表id
	 */
	@Id
	private long id;

	/**
	 * 文件名，可空
	 */
	private String filename;

	/**
	 * Set only through the five-argument constructor or setFiledesc.
	 */
	private String filedesc;

	/**
	 * 文件更新时间
	 */
	private long filedate;

	/**
	 * 文件hash值
	 */
	private String filehash;

	/**
	 * 后台服务器文件的uri
	 */
	private String serveruri;

	/**
	 * 客户端缓存的文件uri
	 */
	private String cacheduri;

	/**
	 * 下载总进度
	 */
	private long total;

	/**
	 * 下载已到达进度
	 */
	private long reach;
	
	/**
	 * 下载进度百分比%
	 */
	@Transient
	private int percent;

	/**
	 * 下载状态：见类常量。
	 */
	private int state;

	/**
	 * 进入列表的时间戳
	 */
	private long stamp;

	/**
	 * 内容索引
	 */
	private long catid;

	/**
	 * 记录指定的状态信息
	 */
	@Transient
	private String message;

	/**
	 * 根据下载状态提供默认的提示信息。
	 * 
	 * @param state
	 *            下载状态
	 * @return 下载状态提示信息。
	 */
	public static String getStateMessage(final int state) {
		String msg = null;
		// Any value outside the five named states, such as 7 or -1, falls through to the default
		// branch and gets the same label as STATE_IDLE.
		switch (state) {
		case STATE_RUNING:
			msg = "下载中";
			break;
		case STATE_PAUSED:
			msg = "已暂停";
			break;
		case STATE_FINISH:
			msg = "已完成";
			break;
		case STATE_CANCEL:
			msg = "已取消";
			break;
		case STATE_ERROR:
			msg = "已出错";
			break;
		case STATE_IDLE:
		default:
			msg = "等待中";
			break;
		}
		return msg;
	}

	public CachedFile() {
		this.stamp = System.currentTimeMillis();
	}

	public CachedFile(final String serveruri) {
		this.serveruri = serveruri;
		this.stamp = System.currentTimeMillis();
	}

	public CachedFile(final String serveruri, final String cacheduri, final String filename,
			final String filedesc, final long catid) {
		this.serveruri = serveruri;
		this.cacheduri = cacheduri;
		this.filename = filename;
		this.filedesc = filedesc;
		this.catid = catid;
		this.stamp = System.currentTimeMillis();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiledesc() {
		return filedesc;
	}

	public void setFiledesc(String filedesc) {
		this.filedesc = filedesc;
	}

	public long getFiledate() {
		return filedate;
	}

	public void setFiledate(long filedate) {
		this.filedate = filedate;
	}

	public String getFilehash() {
		return filehash;
	}

	public void setFilehash(String filehash) {
		this.filehash = filehash;
	}

	public String getServeruri() {
		return serveruri;
	}

	public void setServeruri(String serveruri) {
		this.serveruri = serveruri;
	}

	public String getCacheduri() {
		return cacheduri;
	}

	public void setCacheduri(String cacheduri) {
		this.cacheduri = cacheduri;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getReach() {
		return reach;
	}

	public void setReach(long reach) {
		this.reach = reach;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public long getCatid() {
		return catid;
	}

	public void setCatid(long catid) {
		this.catid = catid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof CachedFile) {
			CachedFile cf = (CachedFile) o;
			// Matches when this record has a positive catid and a non-null serveruri and the two
			// concatenations agree; for example, catid 12 with "a/b" gives "12a/b" on both sides.
			// It also matches when this record's id is positive and equals the other's id. Only
			// this object's catid, serveruri and id are checked for presence, so two records that
			// both hold the default id 0 can match only through the catid path.
			result = (this.catid > 0 && this.serveruri != null && (this.catid + this.serveruri)
					.equals(cf.catid + cf.serveruri))
					|| (this.id > 0 && this.id == cf.id);
		} else {
			// For null or any argument that is not a CachedFile, Object.equals compares references
			// and so returns false.
			result = super.equals(o);
		}
		return result;
	}
}
