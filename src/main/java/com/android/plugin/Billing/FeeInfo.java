/*
 * An immutable record that XmlParser fills from one fee element's attributes, with missing text as
 * empty strings and missing numbers as 0. PayReq reads it to charge, show the toast and report a
 * billing point.
 */
package com.android.plugin.Billing;

/**
 * One billing point of a channel, as the billing configuration gives it.
 */
public class FeeInfo {
	private String code;
	private String code1;
	private String desc;
	/**
	 * Handed to ReqCallBack.paySuccess as the result once the charge goes through.
	 */
	private int goods;
	private String productName;
	private String price;
	private String um_success;
	private int dsf;
	/**
	 * Shown as the success toast; when null or empty, PayReq.ShowToast shows its default text
	 * instead.
	 */
	private String successtips;
	private String um_eventtype;

	public FeeInfo(String code, String code1, String desc, int goods, String productName, String price,
			String um_success, int dsf, String successtips, String um_eventtype) {
		this.code = code;
		this.code1 = code1;
		this.desc = desc;
		this.goods = goods;
		this.productName = productName;
		this.price = price;
		this.um_success = um_success;
		this.dsf = dsf;
		this.successtips = successtips;
		this.um_eventtype = um_eventtype;
	}

	public String getcode() {
		return code;
	}

	public String getcode1() {
		return code1;
	}

	public String getdesc() {
		return desc;
	}

	public int getgoods() {
		return goods;
	}

	public String getProductName() {
		return productName;
	}

	public String getprice() {
		return price;
	}

	public String getum_success() {
		return um_success;
	}

	/**
	 * 1 when the billing point must not be paid by sms.
	 */
	public int getdsf() {
		return dsf;
	}

	public String getsuccesstips() {
		return successtips;
	}

	public String getum_eventtype() {
		return um_eventtype;
	}
}
