/*
 * Holds a list of start page configs with a total count and a data version; each accessor stores
 * or returns its value unchanged.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.ConfigPage;

import java.util.List;

/**
 * 启动引导页面配置
 */
public class ConfigStartPageData {
	private int totalcnt;
	private int dataversion;
	/**
	 * Null until setPages is called; totalcnt is kept apart from it and may differ from
	 * pages.size().
	 */
	private List<ConfigPage> pages;
	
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
	public List<ConfigPage> getPages() {
		return pages;
	}
	public void setPages(List<ConfigPage> pages) {
		this.pages = pages;
	}

}
