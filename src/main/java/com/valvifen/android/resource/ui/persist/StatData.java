/*
 * Holds the single credit count returned by a statistics request, 0 until set.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * 统计返回的数据格式
 * 
 * 
 */
public class StatData {
	private int creditcount;

	public int getCreditcount() {
		return creditcount;
	}

	public void setCreditcount(int creditcount) {
		this.creditcount = creditcount;
	}

}
