/*
 * Plain data holder for an invoice request: title type, invoice type id, organisation name,
 * amount, status with its message, creation time and the ids of the orders it covers. It has only
 * the implicit no-arg constructor, so every value comes through a setter, and the strings and the
 * order id list stay null until set.
 */
package com.valvifen.android.resource.persist;

import java.util.ArrayList;

public class Invoice {
	
	private long id;
	
	private int titletype;
	
	private int invoicetypeid;
	
	private String orgname;
	
	private long amount;
	
	private String statusmsg;
	
	private int status;
	
	private long createtime;
	
	/**
	 * The setter stores the list reference it is given and the getter returns that same reference,
	 * so a caller's later changes to the list show up in the invoice.
	 */
	private ArrayList<Long> myorderids;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getTitletype() {
		return titletype;
	}

	public void setTitletype(int titletype) {
		this.titletype = titletype;
	}

	public int getInvoicetypeid() {
		return invoicetypeid;
	}

	public void setInvoicetypeid(int invoicetypeid) {
		this.invoicetypeid = invoicetypeid;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public String getStatusmsg() {
		return statusmsg;
	}

	public void setStatusmsg(String statusmsg) {
		this.statusmsg = statusmsg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public ArrayList<Long> getMyorderids() {
		return myorderids;
	}

	public void setMyorderids(ArrayList<Long> myorderids) {
		this.myorderids = myorderids;
	}
	
}
