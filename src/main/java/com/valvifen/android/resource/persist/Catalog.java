package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Transient;

/**
 * A resource catalog kept in the database: the tree is stored flat, each row pointing to its
 * parent through parentId. showAll is the expanded state of the catalog in the list.
 */
@Table(name = "tbl_catalog_2")
public class Catalog {

	/**
	 * Local row key of the table, separate from catalogId.
	 */
	@Id
	private int id;

	private long catalogId;

	private String catalogName;

	private String catalogIconFile;

	/**
	 * Settable only; nothing in this class reads the level back.
	 */
	private int catalogLevel;

	private int parentId;

	private boolean hasGrade;

	/**
	 * Transient keeps the expanded state out of the table, so every loaded row starts collapsed.
	 */
	@Transient
	private boolean showAll;

	public long getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(long catalogId) {
		this.catalogId = catalogId;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getCatalogIconFile() {
		return catalogIconFile;
	}

	public void setCatalogIconFile(String catalogIconFile) {
		this.catalogIconFile = catalogIconFile;
	}

	public void setCatalogLevel(int catalogLevel) {
		this.catalogLevel = catalogLevel;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean isHasGrade() {
		return hasGrade;
	}

	public void setHasGrade(boolean hasGrade) {
		this.hasGrade = hasGrade;
	}

	public boolean isShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

}
