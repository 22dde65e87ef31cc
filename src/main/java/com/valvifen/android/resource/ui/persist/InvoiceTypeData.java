/*
 * Holds a list of InvoiceType items and a total count that is kept separately from the list's
 * size.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.InvoiceType;

import java.util.List;

public class InvoiceTypeData {

	private int totalcnt;
	private List<InvoiceType> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<InvoiceType> getItems() {
		return items;
	}

	public void setItems(List<InvoiceType> items) {
		this.items = items;
	}

}
