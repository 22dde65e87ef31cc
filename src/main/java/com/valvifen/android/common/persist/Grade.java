/*
 * Database row of a grade in a school, owned by a holder and written through setters. Clazz
 * extends this class, so each class row also carries gradeId, schoolId, holderId and this row key.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A grade of a school, kept in the database.
 */
@Table(name = "tbl_grade")
public class Grade {

	/**
	 * Row key, also inherited by Clazz rows.
	 */
	@Id
	private int id;

	private long gradeId;

	private String gradeName;

	private long schoolId;

	private long holderId;

	public long getGradeId() {
		return gradeId;
	}

	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

}
