/*
 * Holds a page of InvoiceOrder items with a total count and a minimum amount, as plain fields with
 * getters and setters.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.InvoiceOrder;

import java.util.ArrayList;

public class InvoiceOrderData {

	private long totalcount;
	/**
	 * Only stored: nothing in this class compares it with any order's amount.
	 */
	private long invoiceMinAmount;
	/**
	 * Declared as ArrayList, so setItems will not accept other List types.
	 */
	private ArrayList<InvoiceOrder> items;

	public long getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(long totalcount) {
		this.totalcount = totalcount;
	}

	public long getInvoiceMinAmount() {
		return invoiceMinAmount;
	}

	public void setInvoiceMinAmount(long invoiceMinAmount) {
		this.invoiceMinAmount = invoiceMinAmount;
	}

	public ArrayList<InvoiceOrder> getItems() {
		return items;
	}

	public void setItems(ArrayList<InvoiceOrder> items) {
		this.items = items;
	}

}
