/*
 * Caches one catalog entry as a bean: its id, name, icon file, grade flag and type. The Cachable
 * identity comes from catalogId.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.smartcache.Cachable;

public class CatalogCache implements Cachable {

	private long catalogId;

	private String catalogName;

	private String catalogIconFile;

	private boolean hasGrade;

	private int catatype;

	public CatalogCache() {
	}

	/**
	 * Every field is filled from the arguments. The no-argument constructor instead leaves
	 * catalogId at 0, the strings null and hasGrade false.
	 */
	public CatalogCache(long catalogId, String catalogName, String catalogIconFile, boolean hasGrade,
			int catatype) {
		this.catalogId = catalogId;
		this.catalogName = catalogName;
		this.catalogIconFile = catalogIconFile;
		this.hasGrade = hasGrade;
		this.catatype = catatype;
	}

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

	public boolean isHasGrade() {
		return hasGrade;
	}

	public void setHasGrade(boolean hasGrade) {
		this.hasGrade = hasGrade;
	}

	public int getCatatype() {
		return catatype;
	}

	public void setCatatype(int catatype) {
		this.catatype = catatype;
	}

	/**
	 * catalogId is a long, so the identity string covers its full range; for example, 10000000000
	 * gives "10000000000".
	 */
	@Override
	public String getIdentity() {
		return String.valueOf(this.catalogId);
	}
}
