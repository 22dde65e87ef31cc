/*
 * Holds a category's numeric id and display name, with a plain getter and setter for each.
 */
package com.valvifen.android.resource.persist;

/**
 * A forum or WeiKe category.
 */
public class Category {

	private int catid;

	private String name;

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
