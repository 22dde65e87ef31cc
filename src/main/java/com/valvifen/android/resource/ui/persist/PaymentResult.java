/*
 * Carries the result of starting a payment: an order number, a channel name, and channel-specific
 * data held either as a WxPay object of signing fields or as a single alipay string. Nothing in
 * this class ties paychannel to which of wxpay and alipay is filled, so readers should check both
 * for null.
 */
package com.valvifen.android.resource.ui.persist;

public class PaymentResult {

	private String myorderno;
	private String paychannel;
	private WxPay wxpay;
	/**
	 * Kept as one opaque string, and this class never parses or splits it.
	 */
	private String alipay;

	public String getMyorderno() {
		return myorderno;
	}

	public void setMyorderno(String myorderno) {
		this.myorderno = myorderno;
	}

	public String getPaychannel() {
		return paychannel;
	}

	public void setPaychannel(String paychannel) {
		this.paychannel = paychannel;
	}

	public WxPay getWxpay() {
		return wxpay;
	}

	public void setWxpay(WxPay wxpay) {
		this.wxpay = wxpay;
	}

	public String getAlipay() {
		return alipay;
	}

	public void setAlipay(String alipay) {
		this.alipay = alipay;
	}

	/**
	 * Non-static inner class, so building one with new needs an enclosing PaymentResult instance.
	 */
	public class WxPay {

		private String appid;
		private String partnerid;
		private String prepayid;
		/**
		 * A field cannot be named package because that word is a Java keyword, so the value is
		 * kept under str_package instead.
		 */
		private String str_package;
		private String noncestr;
		/**
		 * Held as a String rather than a number, so no numeric conversion or range check happens
		 * here.
		 */
		private String str_timestamp;
		/**
		 * Stored as given: nothing in this class computes or verifies the signature against the
		 * other fields.
		 */
		private String sign;

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public void setPartnerid(String partnerid) {
			this.partnerid = partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public void setPrepayid(String prepayid) {
			this.prepayid = prepayid;
		}

		public String getStr_package() {
			return str_package;
		}

		public void setStr_package(String str_package) {
			this.str_package = str_package;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public void setNoncestr(String noncestr) {
			this.noncestr = noncestr;
		}

		public String getStr_timestamp() {
			return str_timestamp;
		}

		public void setStr_timestamp(String str_timestamp) {
			this.str_timestamp = str_timestamp;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}
	}
}
