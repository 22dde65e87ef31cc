/*
 * Database row of a child, linked to a student, a group and a holder by long ids. Only getters are
 * declared, and the @Id int field is the row key.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A child of the holder, kept in the database.
 */
@Table(name = "tbl_baby")
public class Baby {

	@Id
	private int id;

	private long babyId;

	private String babyName;

	private long studentId;

	private long groupId;

	private long holderId;

	public long getBabyId() {
		return babyId;
	}

	public String getBabyName() {
		return babyName;
	}

	public long getStudentId() {
		return studentId;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getHolderId() {
		return holderId;
	}

}
