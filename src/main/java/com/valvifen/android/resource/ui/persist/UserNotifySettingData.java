/*
 * Holds four on/off notification flags for a user, for comments, favors, flowers and
 * subscriptions, each false until set.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * 用户设置接口
 * 
 * 
 */
public class UserNotifySettingData {
	/**
	 * The accessors appear in a different order from these fields, but each flag has its own
	 * matching is/set pair.
	 */
	private boolean notifycomment;
	private boolean notifyfavor;
	private boolean notifyflower;
	private boolean notifysubs;

	public boolean isNotifycomment() {
		return notifycomment;
	}

	public void setNotifycomment(boolean notifycomment) {
		this.notifycomment = notifycomment;
	}

	public boolean isNotifyflower() {
		return notifyflower;
	}

	public void setNotifyflower(boolean notifyflower) {
		this.notifyflower = notifyflower;
	}

	public boolean isNotifyfavor() {
		return notifyfavor;
	}

	public void setNotifyfavor(boolean notifyfavor) {
		this.notifyfavor = notifyfavor;
	}

	public boolean isNotifysubs() {
		return notifysubs;
	}

	public void setNotifysubs(boolean notifysubs) {
		this.notifysubs = notifysubs;
	}
}
