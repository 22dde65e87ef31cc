/*
 * Pairs an Owner with an apply time held as a long; the accessors only read and write the two
 * fields, with no checks.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Owner;

public class WeikeUserApplyInfo {

	private Owner userinfo;
	private long applytime;

	public Owner getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(Owner userinfo) {
		this.userinfo = userinfo;
	}

	public long getApplytime() {
		return applytime;
	}

	public void setApplytime(long applytime) {
		this.applytime = applytime;
	}

}
