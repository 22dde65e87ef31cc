/*
 * Holds one user id and five boolean role and permission flags for that user. Each flag is stored
 * on its own, so no combination is prevented, and all of them read false until set.
 */
package com.valvifen.android.resource.ui.persist;

public class ForumMemberStatusData {
	private long userid;
	private boolean speaker;
	/**
	 * disableAllTalk and disableTalk are separate fields; this class does not make one imply the
	 * other.
	 */
	private boolean disableAllTalk;
	private boolean disableTalk;
	private boolean kickout;
	private boolean manager;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public boolean isSpeaker() {
		return speaker;
	}

	public void setSpeaker(boolean speaker) {
		this.speaker = speaker;
	}

	public boolean isDisableAllTalk() {
		return disableAllTalk;
	}

	public void setDisableAllTalk(boolean disableAllTalk) {
		this.disableAllTalk = disableAllTalk;
	}

	public boolean isDisableTalk() {
		return disableTalk;
	}

	public void setDisableTalk(boolean disableTalk) {
		this.disableTalk = disableTalk;
	}

	public boolean isKickout() {
		return kickout;
	}

	public void setKickout(boolean kickout) {
		this.kickout = kickout;
	}

	public boolean isManager() {
		return manager;
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}
}
