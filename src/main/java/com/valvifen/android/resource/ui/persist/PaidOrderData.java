/*
 * Holds a page of paid orders as public fields with no accessors. Each PaidOrderItem may reference
 * a DocResPaidItem and a DuibaPaidItem holding per-kind details.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

@SuppressWarnings("All")
public class PaidOrderData {

	public int totalcount;

	public List<PaidOrderItem> items;

	/**
	 * Non-static inner class, so creating one with new needs an enclosing PaidOrderData instance.
	 * The same holds for the two detail classes below.
	 */
	public class PaidOrderItem {

		public long id;
		public long paytime;
		public int resid;
		public int restype;
		public int srctype;
		public int paytype;
		public int amount;
		public boolean canshare;
		public int creditcnt;
		public int moneycnt;
		public String myorderno;
		/**
		 * Either reference may be null, and nothing here requires exactly one of the two to be
		 * set.
		 */
		public DocResPaidItem docInfo;
		public DuibaPaidItem duibaInfo;

	}

	public class DocResPaidItem {
		public int resid;
		public String title;
		public String iconfile;
		public String weburl;
	}

	public class DuibaPaidItem {
		public int resid;
		public int goodtype;
		public int goodstatus;
		public String title;
		public String iconfile;
		public String ordernum;
		public String itemcode;
		public String weburl;
	}
}
