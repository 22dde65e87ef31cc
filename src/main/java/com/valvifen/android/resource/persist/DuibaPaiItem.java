/*
 * Carries one item record as private fields with a getter and setter each: order number, item
 * code, goods type and status, resource id, title, web url and icon file. No constructor is
 * declared, so instances start with zeroed numbers and null strings and are filled through
 * setters. Unlike the Cachable beans in this package, it has no identity method.
 */
package com.valvifen.android.resource.persist;

public class DuibaPaiItem {
	
	private long ordernum;
	
	private long itemcode;
	
	private int goodtype;
	
	private int goodstatus;
	
	private long resid;
	
	private String title;
	
	private String weburl;
	
	private String iconfile;

	public long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(long ordernum) {
		this.ordernum = ordernum;
	}

	public long getItemcode() {
		return itemcode;
	}

	public void setItemcode(long itemcode) {
		this.itemcode = itemcode;
	}

	public int getGoodtype() {
		return goodtype;
	}

	public void setGoodtype(int goodtype) {
		this.goodtype = goodtype;
	}

	public int getGoodstatus() {
		return goodstatus;
	}

	public void setGoodstatus(int goodstatus) {
		this.goodstatus = goodstatus;
	}

	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getIconfile() {
		return iconfile;
	}

	public void setIconfile(String iconfile) {
		this.iconfile = iconfile;
	}
}
