/*
 * Holds a contact's id, name, description, date and icon as public fields. It identifies itself to
 * the cache by userId, so id 7 gives "7".
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.smartcache.Cachable;

public class Contact implements Cachable {

	public int userId;

	public String userName;

	public String userDesc;

	public String userDate;

	public String userIcon;

	public Contact() {
	}

	public Contact(int id, String name, String desc, String date, String icon) {
		this.userId = id;
		this.userName = name;
		this.userDesc = desc;
		this.userDate = date;
		this.userIcon = icon;
	}

	@Override
	public String getIdentity() {
		return String.valueOf(this.userId);
	}
}
