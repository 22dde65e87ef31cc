/*
 * Holds a user count, a user id array and several independent flags and counters for a forum. Each
 * accessor reads or writes only its own field, so no method keeps these values consistent with one
 * another.
 */
package com.valvifen.android.resource.ui.persist;

public class CurrUsersData {

	/**
	 * Stored on its own and not computed from useridlist, so it can differ from useridlist.length.
	 */
	private int currusercnt;
	/**
	 * Null until set; the getter returns the same array, so a caller writing into it changes this
	 * object.
	 */
	private long[] useridlist;

	private boolean disableAllTalk;
	private boolean kickout;
	private boolean disableTalk;
	private boolean closed;
	/**
	 * Plain int with no range check; it reads 0 until set.
	 */
	private int forumStatus;
	private boolean hasadmireconf;
	private int flowercnt;
	private int admiretimes;

	/**
	 * Like every boolean here it is false until set, so a missing value cannot be told apart from
	 * an explicit false.
	 */
	private boolean liveStarted;
	
	
	public int getCurrusercnt() {
		return currusercnt;
	}

	public void setCurrusercnt(int currusercnt) {
		this.currusercnt = currusercnt;
	}

	public long[] getUseridlist() {
		return useridlist;
	}

	public void setUseridlist(long[] useridlist) {
		this.useridlist = useridlist;
	}

	public boolean isDisableAllTalk() {
		return disableAllTalk;
	}

	public void setDisableAllTalk(boolean disableAllTalk) {
		this.disableAllTalk = disableAllTalk;
	}

	public boolean isKickout() {
		return kickout;
	}

	public void setKickout(boolean kickout) {
		this.kickout = kickout;
	}

	public boolean isDisableTalk() {
		return disableTalk;
	}

	public void setDisableTalk(boolean disableTalk) {
		this.disableTalk = disableTalk;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public int getForumStatus() {
		return forumStatus;
	}

	public void setForumStatus(int forumStatus) {
		this.forumStatus = forumStatus;
	}

	public boolean isHasadmireconf() {
		return hasadmireconf;
	}

	public void setHasadmireconf(boolean hasadmireconf) {
		this.hasadmireconf = hasadmireconf;
	}

	public int getFlowercnt() {
		return flowercnt;
	}

	public void setFlowercnt(int flowercnt) {
		this.flowercnt = flowercnt;
	}

	public int getAdmiretimes() {
		return admiretimes;
	}

	public void setAdmiretimes(int admiretimes) {
		this.admiretimes = admiretimes;
	}

	public boolean isLiveStarted() {
		return liveStarted;
	}

	public void setLiveStarted(boolean liveStarted) {
		this.liveStarted = liveStarted;
	}

}
