/*
 * Holds a page of Invoice items with a total count and an amount figure, as plain fields with
 * getters and setters and no checks.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Invoice;

import java.util.List;

public class InvoiceAppliedData {

	private long totalcnt;
	/**
	 * Stored as the long it is given, and this class fixes no unit or currency for it.
	 */
	private long amountWithoutInvoice;
	private List<Invoice> items;

	public long getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(long totalcnt) {
		this.totalcnt = totalcnt;
	}

	public long getAmountWithoutInvoice() {
		return amountWithoutInvoice;
	}

	public void setAmountWithoutInvoice(long amountWithoutInvoice) {
		this.amountWithoutInvoice = amountWithoutInvoice;
	}

	public List<Invoice> getItems() {
		return items;
	}

	public void setItems(List<Invoice> items) {
		this.items = items;
	}

}
