package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;

/**
 * A class of a school, kept in the database. Its grade, school and holder fields (and the id)
 * are those of Grade.
 */
@Table(name = "tbl_clazz")
public class Clazz extends Grade {

	private long classId;

	private String className;

	/**
	 * The chat group of this class, as in ClazzItem.groupid.
	 */
	private long groupId;

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

}
