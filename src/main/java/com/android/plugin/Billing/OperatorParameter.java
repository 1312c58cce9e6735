/*
 * An immutable holder that XmlParser builds from a channel element's attributes, missing ones as
 * empty strings; each SdkInit init passes on only the fields it needs, and only mm_init uses
 * mmappid.
 */
package com.android.plugin.Billing;

/**
 * A channel's SDK parameters, as the billing configuration gives them.
 */
public class OperatorParameter {
	private String appid;
	private String cpCode;
	private String cpId;
	private String mmappid;
	private String appkey;

	public OperatorParameter(String appid, String cpCode, String cpId, String mmappid, String appkey) {
		this.appid = appid;
		this.cpCode = cpCode;
		this.cpId = cpId;
		this.mmappid = mmappid;
		this.appkey = appkey;
	}

	public String getappid() {
		return appid;
	}

	public String getcpCode() {
		return cpCode;
	}

	public String getcpId() {
		return cpId;
	}

	public String getmmappid() {
		return mmappid;
	}

	public String getappkey() {
		return appkey;
	}
}
