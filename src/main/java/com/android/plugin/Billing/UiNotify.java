package com.android.plugin.Billing;

/**
 * What BillingUI reports: the pay mode chosen (Click), a cancel, and the result of a mode's payment.
 */
public interface UiNotify {

	/**
	 * paycode is one of BillingUI.PayModes, and paysuccess later gets the same string.
	 */
	public boolean Click(String paycode);

	public void PayCancel();

	public void PayFail();

	public void paysuccess(String paytype);
}
