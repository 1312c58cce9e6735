package com.android.plugin.Billing;

import java.util.ArrayList;

/**
 * One channel of the billing configuration: its SDK parameters and its billing points by index.
 */
public class OperatorBilling {
	/**
	 * Index order is the order of the fee elements under the channel in billing.xml.
	 */
	public ArrayList<FeeInfo> BillingList = new ArrayList<FeeInfo>();
	private OperatorParameter operatorParameter;

	public OperatorBilling(OperatorParameter operatorParameter) {
		this.operatorParameter = operatorParameter;
	}

	public OperatorParameter getOperatorParameter() {
		return operatorParameter;
	}
}
