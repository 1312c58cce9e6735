package com.android.plugin.Billing;

/**
 * The game's side of a payment: FeeModuleInfo and PayReq report each request's result here.
 */
public interface ReqCallBack {

	public void payFail();

	public void payCancel();

	/**
	 * result is the paid billing point's goods value, from FeeInfo.getgoods.
	 */
	public void paySuccess(int result);

	public void queryServer(int result);
}
