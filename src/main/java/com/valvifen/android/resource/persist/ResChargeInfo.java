/*
 * Holds a document's charge and purchase data as public mutable fields with no behaviour.
 * Unassigned fields stay 0, false or null.
 */
package com.valvifen.android.resource.persist;

/**
 * @Description: 文档收费信息
 */
public class ResChargeInfo {
    public String productid;
    public String productname;
    public boolean isAdminUserOfCompany;
    public boolean waitapproval;
    public int chargeflag;
    public int creditprice;
    public int rmbprice;
    public int soldcnt;
    public String goodsbrief;
    public int mybuyid;
    public long mypaytime;
    public int mybuytype;
}
