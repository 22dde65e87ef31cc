/*
 * Holds a category list with a total count and a data version, each kept in its own field behind a
 * plain getter and setter, with no checks.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Category;

import java.util.List;

public class CategoryData {
    private int totalcnt;
	/**
	 * Null until set; getCategorys returns the stored list itself, so a caller's changes show
	 * here, and totalcnt is not derived from its size.
	 */
	private List<Category> categorys;
	private int dataversion;
	public int getTotalcnt() {
		return totalcnt;
	}
	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}
	public int getDataversion() {
		return dataversion;
	}
	public void setDataversion(int dataversion) {
		this.dataversion = dataversion;
	}
	public List<Category> getCategorys() {
		return categorys;
	}
	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}	

}
