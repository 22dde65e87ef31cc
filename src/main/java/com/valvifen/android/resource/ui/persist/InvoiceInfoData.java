/*
 * Holds an invoice's details. These are the invoice type id and title type; the organization's
 * name, tax code, address, phone and bank account; the recipient's name and phone; a postal
 * address split into province, city, district and detail; and a remark.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * Title and delivery address of an invoice.
 */
public class InvoiceInfoData {

	/**
	 * The type id is a long while the title type is an int; both are returned exactly as stored.
	 */
	private long invoicetypeid;

	private int titletype;

	private String orgname;

	private String taxercode;

	private String orgaddress;

	private String orgphone;

	private String bankname;

	private String bankaccount;

	private String recvname;

	private String recvphone;

	private String province;

	private String city;

	private String district;

	private String detail;

	private String remark;

	public long getInvoicetypeid() {
		return invoicetypeid;
	}

	public int getTitletype() {
		return titletype;
	}

	public String getOrgname() {
		return orgname;
	}

	public String getTaxercode() {
		return taxercode;
	}

	public String getOrgaddress() {
		return orgaddress;
	}

	public String getOrgphone() {
		return orgphone;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBankaccount() {
		return bankaccount;
	}

	public String getRecvname() {
		return recvname;
	}

	public String getRecvphone() {
		return recvphone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getDetail() {
		return detail;
	}

	public String getRemark() {
		return remark;
	}

}
