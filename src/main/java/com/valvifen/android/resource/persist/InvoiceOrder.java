/*
 * Plain data holder for one paid order as listed for invoicing: order number, the resource type
 * and id paid for, payment type, amounts, pay time, a share flag, a source type and two nested
 * detail objects. Each field has a getter and setter pair. There is only the implicit constructor,
 * so object fields start as null and numbers at 0.
 */
package com.valvifen.android.resource.persist;

public class InvoiceOrder {
	
	private long id;
	
	private String myorderno;
	
	private int restype;
	
	private long resid;
	
	private int paytype;
	
	private long amount;
	
	/**
	 * creditcnt and moneycnt are stored next to amount as separate values, and nothing in this
	 * class derives one from the others.
	 */
	private long creditcnt;
	
	private long moneycnt;
	
	private long paytime;
	
	private boolean canshare;
	
	private int srctype;
	
	/**
	 * docInfo and duibaInfo are kept by reference exactly as given, and stay null until their
	 * setters are called.
	 */
	private ResPaiItem docInfo;
	
	private DuibaPaiItem duibaInfo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMyorderno() {
		return myorderno;
	}

	public void setMyorderno(String myorderno) {
		this.myorderno = myorderno;
	}

	public int getRestype() {
		return restype;
	}

	public void setRestype(int restype) {
		this.restype = restype;
	}

	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getCreditcnt() {
		return creditcnt;
	}

	public void setCreditcnt(long creditcnt) {
		this.creditcnt = creditcnt;
	}

	public long getMoneycnt() {
		return moneycnt;
	}

	public void setMoneycnt(long moneycnt) {
		this.moneycnt = moneycnt;
	}

	public long getPaytime() {
		return paytime;
	}

	public void setPaytime(long paytime) {
		this.paytime = paytime;
	}

	public boolean isCanshare() {
		return canshare;
	}

	public void setCanshare(boolean canshare) {
		this.canshare = canshare;
	}

	public int getSrctype() {
		return srctype;
	}

	public void setSrctype(int srctype) {
		this.srctype = srctype;
	}

	public ResPaiItem getDocInfo() {
		return docInfo;
	}

	public void setDocInfo(ResPaiItem docInfo) {
		this.docInfo = docInfo;
	}

	public DuibaPaiItem getDuibaInfo() {
		return duibaInfo;
	}

	public void setDuibaInfo(DuibaPaiItem duibaInfo) {
		this.duibaInfo = duibaInfo;
	}
}
