/*
 * Keeps a static registry of OperatorBilling entries keyed by short channel names ("cm", "mm",
 * "ct", "ty", "cu", "kd", "qq", "dsf") and routes payment requests to PayReq methods. The active
 * channel comes from the configured cid, which GetOperator maps to a name. When that gives null,
 * it comes from the SIM operator code that IMisc returns, trying fixed fallback orders of names.
 * Most entry points overwrite the shared static fields ChannelName and operationBilling, and later
 * steps such as GetFeeInfo, PayReqAdp and SdkInitDsf read them back, so the order of calls
 * matters. Entries must be registered through addBillingInfo before any lookup can find them.
 */
package com.android.plugin.Billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.plugin.IMisc;

import java.util.HashMap;

public class FeeModuleInfo {
	public static final String TAG = "FeeModuleInfo";
	
	/**
	 * Default cid. getcid overwrites it whenever ConfigCSV supplies a non-empty cid, so the CSV
	 * value wins over anything passed to setcid.
	 */
	private static int Cid = 1;
	private static int Pid = 1;
	private static int Single = 1;
	/**
	 * Name of the currently selected channel, shared by every method here. GetOperator resets it
	 * to null when the cid matches no known id. bIsValidBilling, getBillingInfo and
	 * getBillingInfoBySequencce also reassign it as a side effect.
	 */
	private static String ChannelName = "cm";
	private static int Egame = 1;
	private static int ccid = 0;
	private static int Horizontal = 0;
	private static String mainentry = "";
	private static String eventkey = "";
	private static String eventvalue = "";
	private static String sdkAppid = "";
	private static String sdkKey = "";
	private static String sdkPartner = "";
	private static String sdkPaykey = "";
	private static String sdkAppkey = "";
	private static int pack = 0;
	private static int level = -1;
	private static String sdkServer = "";
	private static String orderid = "";
	private static String uid = "";
	private static String nickName = "";
	private static String cuChannel = "";
	
	/**
	 * GetOperator compares getcid() against these ids to pick a channel name. For example, a cid
	 * of 2196 selects "mm", and a cid equal to none of the compared ids yields null.
	 */
	public static int cm_id=2105; 
	public static int mm_id=2196; 
	public static int ct_id=2108; 
	public static int ty_id=2142; 
	public static int cu_id=2046; 
	public static int kd_id=2141; 
	public static int jf_id=1004; 
	public static int dl_id=1049; 
	public static int tecent_id=2118;
	public static int wdj_id=2059;
	public static int xiaomi_id=2017;
	
	/**
	 * Set true on the third-party ("dsf") payment paths, and by the UI success callback for any
	 * pay type other than "sms". SdkReq resets it to false only in its branch with no configured
	 * channel.
	 */
	public static boolean bIsDsfPayment = false;
	/**
	 * Entry for the last channel looked up. The PayReq calls read its getOperatorParameter(), so
	 * it must be kept in step with ChannelName before any payment call.
	 */
	private static OperatorBilling operationBilling = null;
	/**
	 * Registry keyed by channel name. Adding under an existing key replaces the earlier entry. A
	 * name that was never added makes every lookup return null.
	 */
	private static HashMap<String, OperatorBilling> BillingInfo =new HashMap<String, OperatorBilling>();

	

	/**
	 * Context saved by InitSdk so that the main-thread handler can rerun channel initialization
	 * later.
	 */
	private static Context mcontext = null;

	/**
	 * Resolves the channel through getOperatorBilling, which also rewrites ChannelName and
	 * operationBilling. Returns "" when there is no entry, no list, or the index is not below the
	 * list size.
	 */
	public static String GetBillingPoint(Context context, int index) {
		String getcode = "";
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null && operationB.BillingList != null && index < operationB.BillingList.size()) {
			FeeInfo feeinfo = operationB.BillingList.get(index);
			getcode = feeinfo.getcode();
		}
		return getcode;
	}

	/**
	 * Same selection and bounds check as GetBillingPoint, but reads getcode1 from the FeeInfo.
	 */
	public static String GetBillingPoint1(Context context, int index) {
		String getcode1 = "";
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null && operationB.BillingList != null && index < operationB.BillingList.size()) {
			FeeInfo feeinfo = operationB.BillingList.get(index);
			getcode1 = feeinfo.getcode1();
		}
		return getcode1;
	}

	/**
	 * Returns null, not "", when no channel entry or no operator parameter exists. The value comes
	 * from whichever channel getOperatorBilling selects, which is not necessarily "cu".
	 */
	public static String GetCUappid(Context context) {
		String getappid = null;
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null) {
			OperatorParameter operatorPara = operationB.getOperatorParameter();			
			if (operatorPara != null) {
				getappid = operatorPara.getappid();
			}
		}
		return getappid;
	}

	public static String GetCUcpCode(Context context) {
		String getcpCode = null;
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null) {
			OperatorParameter operatorPara = operationB.getOperatorParameter();			
			if (operatorPara != null) {
				getcpCode = operatorPara.getcpCode();
			}
		}
		return getcpCode;
	}

	public static String GetCUcpId(Context context) {
		String getcpId = null;
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null) {
			OperatorParameter operatorPara = operationB.getOperatorParameter();			
			if (operatorPara != null) {
				getcpId = operatorPara.getcpId();
			}
		}
		return getcpId;
	}

	/**
	 * Same bounds check as the other getters, but the default here is null rather than "".
	 */
	public static String GetDesc(Context context, int index) {
		String getdesc = null;
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null && operationB.BillingList != null && index < operationB.BillingList.size()) {
			FeeInfo feeinfo = operationB.BillingList.get(index);
			getdesc = feeinfo.getdesc();
		}
		return getdesc;
	}

	public static String GetEventKey(Context context) {
		return eventkey;
	}

	/**
	 * A non-empty CSV channel name replaces the stored value and is kept there. A later call with
	 * an empty CSV value therefore still returns the last CSV name, not the value from
	 * seteventvalue.
	 */
	public static String GetEventValue(Context context) {
		String channelName = ConfigCSV.csvGetChannelName();
		if (channelName != null && !"".equals(channelName)) {
			eventvalue = channelName;
		}
		return eventvalue;
	}

	/**
	 * Besides returning the FeeInfo, this leaves operationBilling pointing at the entry for
	 * strChannelName, or at null if that name is missing. There is no size check, so the index
	 * must lie inside BillingList.
	 */
	public static FeeInfo GetFeeInfo(String strChannelName, int index) {
		operationBilling = BillingInfo.get(strChannelName);
		if (operationBilling != null && operationBilling.BillingList != null) {
			return operationBilling.BillingList.get(index);
		}
		return null;
	}

	/**
	 * Returns 0 when no channel entry is found or the index is out of range.
	 */
	public static int GetGoods(Context context, int index) {
		OperatorBilling operationB = getOperatorBilling(context);
		int goods = 0;
		if (operationB != null && operationB.BillingList != null && index < operationB.BillingList.size()) {
			FeeInfo feeinfo = operationB.BillingList.get(index);
			goods = feeinfo.getgoods();
		}
		return goods;
	}

	/**
	 * Returns "" when no channel entry is found or the index is out of range.
	 */
	public static String GetGoodsName(Context context, int index) {

		OperatorBilling operationB = getOperatorBilling(context);
		String goodsname = "";
		if (operationB != null && operationB.BillingList != null && index < operationB.BillingList.size()) {
			FeeInfo feeinfo = operationB.BillingList.get(index);
			goodsname = feeinfo.getProductName();
		}
		return goodsname;
	}

	/**
	 * Reads the "mm" app id from the parameters of the channel that getOperatorBilling selects,
	 * returning null when no entry or parameter exists.
	 */
	public static String GetMMAppId(Context context) {
		String getmmappid = null;
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null) {
			OperatorParameter operatorPara = operationB.getOperatorParameter();			
			if (operatorPara != null) {
				getmmappid = operatorPara.getmmappid();
			}
		}
		return getmmappid;
	}

	/**
	 * Reads the app key from the same parameter object that GetMMAppId uses, with the same null
	 * default.
	 */
	public static String GetMMAppKey(Context context) {
		String getappkey = null;
		OperatorBilling operationB = getOperatorBilling(context);
		if (operationB != null) {
			OperatorParameter operatorPara = operationB.getOperatorParameter();			
			if (operatorPara != null) {
				getappkey = operatorPara.getappkey();
			}
		}
		return getappkey;
	}

	public static String GetOperator() {
		// Cleared first, so a cid matching none of the branches leaves ChannelName null. Callers
		// treat that null as "choose by SIM". Each branch calls getcid() again, so the CSV is
		// parsed once per comparison.
		ChannelName = null;
		if (getcid() == cm_id) {
			ChannelName = "cm";
		} else if (getcid() == mm_id) {
			ChannelName = "mm";
		} else if (getcid() == ct_id) {
			ChannelName = "ct";
		} else if (getcid() == ty_id) {
			ChannelName = "ty";
		} else if (getcid() == cu_id) {
			ChannelName = "cu";
		} else if (getcid() == kd_id) {
			ChannelName = "kd";
		} else if (getcid() == tecent_id) {
			ChannelName = "qq";
		}
		return ChannelName;
	}

	/**
	 * Returns the operator code that IMisc derives from the current IMSI. Callers here branch on
	 * -1, 0, 1 and 2.
	 */
	private static int GetOperatorByIMSI(Context context) {
		IMisc miscUtil = IMisc.getInstance(context);
		return miscUtil.getOperatorByIMSI(miscUtil.GetImsi());
	}

	/**
	 * The price is stored as a string and parsed here. For example, "200" becomes 200, while null
	 * or "" gives 0. A non-numeric string makes Integer.parseInt throw NumberFormatException.
	 */
	public static int GetPrice(Context context, int index) {
		OperatorBilling operationB = getOperatorBilling(context);
		int price = 0;
		if (operationB != null && operationB.BillingList != null && index < operationB.BillingList.size()) {
			FeeInfo feeinfo = operationB.BillingList.get(index);
			String pricevalue = feeinfo.getprice();
			if (pricevalue != null && !"".equals(pricevalue)) {
				price = Integer.parseInt(pricevalue);
			}
		}
		return price;
	}

	/**
	 * Returns the um_success event name for the item, or null when the channel or index is not
	 * available.
	 */
	public static String GetStatisticsEvent(Context context, int index) {
		OperatorBilling operationB = getOperatorBilling(context);
		String getStatisticsEvent = null;
		if (operationB != null && operationB.BillingList != null && index < operationB.BillingList.size()) {
			getStatisticsEvent = operationB.BillingList.get(index).getum_success();
		}
		return getStatisticsEvent;
	}

	public static void InitSdk(Context context) {
		// Stored before parsing so the handler can reach a context even if initialization is
		// triggered again later.
		mcontext = context;
		// Channel selection and SDK initialization run only when the XML configuration parses
		// successfully.
		if (XmlParser.ParserInterface(context)) {
			InitSdkDataProcess(context);
		}
	}

	private static void InitSdkDataProcess(Context context) {
		// When a channel is configured, the branches below call getOperatorParameter() on the
		// lookup result directly. An entry for that name must therefore already be registered.
		// "ty", "kd" and "qq" are selected without any SdkInit call.
		ChannelName = GetOperator();
		if (ChannelName != null) {
			if (ChannelName.equals("cm")) {
				operationBilling = BillingInfo.get(ChannelName);
				SdkInit.cm_init(context, operationBilling.getOperatorParameter());
			} else if (ChannelName.equals("mm")) {
				operationBilling = BillingInfo.get(ChannelName);
				SdkInit.mm_init(context, operationBilling.getOperatorParameter());
			} else if (ChannelName.equals("ct")) {
				operationBilling = BillingInfo.get(ChannelName);
				SdkInit.ct_init(context);
			} else if (ChannelName.equals("ty")) {
				operationBilling = BillingInfo.get(ChannelName);
			} else if (ChannelName.equals("cu")) {
				operationBilling = BillingInfo.get(ChannelName);
				SdkInit.cu_init(context, operationBilling.getOperatorParameter());
			} else if (ChannelName.equals("kd")) {
				operationBilling = BillingInfo.get(ChannelName);
			} else if (ChannelName.equals("qq")) {
				operationBilling = BillingInfo.get(ChannelName);
			} 
		} else {

			// No channel is configured, so the SIM operator code picks which registered entries to
			// initialize and which one stays selected.
			IMisc miscUtil = IMisc.getInstance(context);
			int nChannel = miscUtil.getOperatorByIMSI(miscUtil.GetImsi());

			if (nChannel == 1) {
				ChannelName = "cm";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					SdkInit.cm_init(context, operationBilling.getOperatorParameter());
				}
				// The SIM operator code 1 path always moves on to "mm" after trying "cm". The
				// final selection is "mm" when that entry exists, otherwise "dsf", even if "cm"
				// was initialized.
				ChannelName = "mm";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					SdkInit.mm_init(context, operationBilling.getOperatorParameter());
				} else {
					ChannelName = "dsf";
					operationBilling = BillingInfo.get(ChannelName);
				}
			} else if (nChannel == 2) {
				// Operator code 2 tries "ct" first and initializes it, then falls back to "ty",
				// then to "dsf".
				ChannelName = "ct";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling == null) {
					ChannelName = "ty";
					operationBilling = BillingInfo.get(ChannelName);
				} else {
					SdkInit.ct_init(context);
				}

				if (operationBilling == null) {
					ChannelName = "dsf";
					operationBilling = BillingInfo.get(ChannelName);

				}

			} else if (nChannel == 0) {
				// Operator code 0 tries "cu" first and initializes it, then falls back to "kd",
				// then to "dsf", logging when none of the three is registered.
				ChannelName = "cu";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					SdkInit.cu_init(context, operationBilling.getOperatorParameter());
				} else {
					ChannelName = "kd";
					operationBilling = BillingInfo.get(ChannelName);
				}
				if (operationBilling == null) {
					ChannelName = "dsf";
					operationBilling = BillingInfo.get(ChannelName);
					if (operationBilling == null) {
						Log.e("InitSdk", " ____________________ operationBilling== null");
					}
				}
			} else {
				// Any other code, such as -1, initializes each registered entry among "cm", "mm"
				// and "cu" in that order. The selection ends on "cu" if it exists, otherwise on
				// "dsf".
				ChannelName = "cm";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					SdkInit.cm_init(context, operationBilling.getOperatorParameter());
				}
				ChannelName = "mm";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					SdkInit.mm_init(context, operationBilling.getOperatorParameter());
				}
				ChannelName = "cu";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					SdkInit.cu_init(context, operationBilling.getOperatorParameter());
				}
				
				if (operationBilling == null) {
					ChannelName = "dsf";
					operationBilling = BillingInfo.get(ChannelName);
				}
			}
		}
	}

	/**
	 * Reads the fee info from the currently selected ChannelName. On null it shows a failure toast
	 * and calls payFail before returning. Callers treat a null result as already reported and stop
	 * without paying.
	 */
	public static FeeInfo PayReqAdp(Context context, int index, ReqCallBack callback) {
		FeeInfo info = GetFeeInfo(ChannelName, index);
		if (info != null) {
		} else {
			ShowToast(context, "支付失败");
			callback.payFail();
		}
		return info;
	}

	/**
	 * Handles a pay-mode choice made in the billing UI. A false return tells Click to call
	 * payFail. A true return means a payment was started, or a failure was already reported
	 * through PayReqAdp. bIsValidBilling selects ChannelName and operationBilling as a side
	 * effect, and PayReqAdp then reads from that channel.
	 */
	private static boolean SdkChannelReq(Context context, String paymode, int index, final ReqCallBack callback) {
		int simCarstatus = GetOperatorByIMSI(context);
		// Operator code -1 allows "sms" only through "cm". Every other mode uses the first
		// registered channel in sequence order and goes through SdkInitDsf.
		if (simCarstatus == -1) {
			if ("sms".equals(paymode)) {
				if (bIsValidBilling("cm")) {
					FeeInfo info = PayReqAdp(context, index, callback);
					if (info == null) {
						return true;
					} else if(info.getdsf()==1){
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					}
					PayReq.cm_pay(context, callback, operationBilling.getOperatorParameter(), info);
					return true;
				} else {
					ShowToast(context, "支付失败,请用其他支付方式");
					return false;
				}
			} else {
				operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
				if (operationBilling != null) {
					FeeInfo info = GetFeeInfo(ChannelName, index);
					if (info != null) {
						SdkInitDsf(context, paymode, info, callback);
						return true;
					} else {
						ShowToast(context, "支付失败");
					}
				} else {
					ShowToast(context, "支付失败");
				}
				return false;
			}
		} else if (simCarstatus == 1) {
			if (bIsValidBilling("cm")) {
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					return true;
				} else if ("sms".equals(paymode)) {
					if(info.getdsf()==1){
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					}else {
						ShowToast(context, "抱歉,请使用其它方式付款");
					}
				} else {
					SdkInitDsf(context, paymode, info, callback);
					return true;
				}
			} else if (bIsValidBilling("mm")) {
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					return true;
				}
				Log.e("SdkChannelReq", " ________________ paymode=" + paymode);
				if ("sms".equals(paymode)) {
					if(info.getdsf()==1){
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					} else {
						PayReq.mm_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
					
				} else {
					SdkInitDsf(context, paymode, info, callback);
					return true;
				}
			} else {
				// Neither "cm" nor "mm" is registered. The sequence lookup selects the first
				// registered channel, and PayReqAdp then reads fee info from it.
				FeeModuleInfo.getBillingInfoBySequencce(context);
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					ShowToast(context, "支付失败,请用其他支付方式");
					return false;
				}
				SdkInitDsf(context, paymode, info, callback);
			}
		} else if (simCarstatus == 2) {
			// Operator code 2 follows the same pattern with "ct", then "ty", then the sequence
			// fallback.
			if (bIsValidBilling("ct")) {
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					return true;
				} else if ("sms".equals(paymode)) {
					if(info.getdsf()==1){
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					} else {
						PayReq.ct_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
				} else {
					SdkInitDsf(context, paymode, info, callback);
					return true;
				}
			} else if (bIsValidBilling("ty")) {
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					return true;
				}
				if ("sms".equals(paymode)) {
					if(info.getdsf()==1){
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					} else {
						PayReq.ty_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
				} else {
					SdkInitDsf(context, paymode, info, callback);
					return true;
				}
			} else {
				FeeModuleInfo.getBillingInfoBySequencce(context);
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					ShowToast(context, "支付失败,请用其他支付方式");
					return false;
				}
				SdkInitDsf(context, paymode, info, callback);
			}
		} else if (simCarstatus == 0) {
			// Operator code 0 tries "cu", then "kd", then "cm", and finally the sequence fallback.
			if (bIsValidBilling("cu")) {
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					return true;
				}
				
				if ("sms".equals(paymode)) {
					if(info.getdsf()==1){
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					} else {
						PayReq.cu_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
					
				} else {
					SdkInitDsf(context, paymode, info, callback);
					return true;
				}
			} else if (bIsValidBilling("kd")) {
				FeeInfo info = PayReqAdp(context, index, callback);
				if (info == null) {
					return true;
				}
				if ("sms".equals(paymode)) {
					if(info.getdsf()==1){
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					} else {
						PayReq.kd_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
					
				} else {
					SdkInitDsf(context, paymode, info, callback);
					return true;
				}
			} else {
				if (bIsValidBilling("cm")) {
					FeeInfo info = PayReqAdp(context, index, callback);
					if (info == null) {
						return true;
					}
					if ("sms".equals(paymode)) {
						if(info.getdsf()==1){
							ShowToast(context, "支付失败,请用其他支付方式");
							return false;
						} else {
							PayReq.cm_pay(context, callback, operationBilling.getOperatorParameter(), info);
						}
						
					} else {
						SdkInitDsf(context, paymode, info, callback);
						return true;
					}
				} else {
					FeeModuleInfo.getBillingInfoBySequencce(context);
					FeeInfo info = PayReqAdp(context, index, callback);
					if (info == null) {
						ShowToast(context, "支付失败,请用其他支付方式");
						return false;
					}
					SdkInitDsf(context, paymode, info, callback);
				}
			}
		}
		return true;
	}

	private static void SdkInitDsf(Context context, String paymode, FeeInfo info, final ReqCallBack callback) {
		// Stored so that the UI success callback can read the goods, price and event fields after
		// a third-party payment completes.
		SdkInit.info = info;
		// Uses the shared operationBilling and ChannelName, so the caller must have selected a
		// registered channel first.
		PayReq.dsf_init(context, paymode, callback, operationBilling.getOperatorParameter(), info, ChannelName);
	}

	/**
	 * Pays through the configured channel, or picks one by the SIM operator.
	 */
	public static void SdkReq(final Context context, final int index, final ReqCallBack callback) {
		// Checked before any shared state changes, because every failure path below calls the
		// callback.
		if (callback == null)  {
			throw new NullPointerException(" pay callback is null ");
		}
		
		// Recomputed for each request, so a channel chosen by an earlier fallback does not carry
		// over. The operator code is read once and reused by all branches.
		ChannelName = GetOperator();
		int simcarstatus = GetOperatorByIMSI(context);
		
		Log.e(" SdkReq", " _________________ ChannelName=" + ChannelName);
		
		if (ChannelName != null) {
			operationBilling = BillingInfo.get(ChannelName);
			FeeInfo info = GetFeeInfo(ChannelName, index);
			if (info != null && operationBilling != null) {

				// "cm" and "qq" pay directly without looking at the SIM state. The remaining
				// configured channels need a SIM code other than -1.
				if ("cm".equals(ChannelName)) {
					PayReq.cm_pay(context, callback, operationBilling.getOperatorParameter(), info);
				} else if ("qq".equals(ChannelName)) {
					PayReq.qq_pay(context, callback, operationBilling.getOperatorParameter(), info);
				} else {
					
					boolean isAliPayOk = BillingSdkInterface.isAliPayOk(context);
					if (simcarstatus==-1) {
						if (isAliPayOk) {
							bIsDsfPayment = true;
							// The sequence lookup rewrites ChannelName, so the GetFeeInfo call
							// that follows reads the item from the newly selected channel.
							operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
							if (operationBilling != null) {
								FeeInfo dsfinfo = GetFeeInfo(ChannelName, index);
								PayReq.nosimcar_dsf_pay(context, callback, operationBilling.getOperatorParameter(), dsfinfo, ChannelName);
								return;
							}
						} 
						
						// Reached when the third-party check fails or no channel is registered at
						// all.
						ShowToast(context, "请插入正确的SIM卡");
						callback.payFail();
					} else if ("ct".equals(ChannelName)) {
						PayReq.ct_pay(context, callback, operationBilling.getOperatorParameter(), info);
					} else if ("ty".equals(ChannelName)) {
						PayReq.ty_pay(context, callback, operationBilling.getOperatorParameter(), info);
					} else if ("mm".equals(ChannelName)) {
						PayReq.mm_pay(context, callback, operationBilling.getOperatorParameter(), info);
					} else if ("cu".equals(ChannelName)) {
						PayReq.cu_pay(context, callback, operationBilling.getOperatorParameter(), info);
					} else if ("kd".equals(ChannelName)) {
						PayReq.kd_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
				}
			} else {
				// Either the configured channel has no registered entry or its list has no item at
				// this index.
				Log.e(" SdkReq", " _________________ failed=");
				ShowToast(context, "支付失败");
				callback.payFail();
			}
		} else {
			Log.e(" SdkReq", " _________________ ChannelName package");
			
			bIsDsfPayment = false;
			// With no configured channel, a registered "dsf" entry takes priority over the
			// SIM-based choice. It is paid through channel_sdk_pay, which receives the numeric
			// cid.
			ChannelName = "dsf";
			operationBilling = BillingInfo.get(ChannelName);
			if (operationBilling != null) {
				bIsDsfPayment = true;
				FeeInfo info = GetFeeInfo(ChannelName, index);
				PayReq.channel_sdk_pay(context, getcid(), callback, operationBilling.getOperatorParameter(), info);
				return;
			} else if (simcarstatus == 1) {// 支持移动
				// Operator code 1 tries "cm", then "mm", then a third-party payment on the first
				// registered channel in sequence order. When PayReqAdp returns null it has already
				// reported the failure.
				ChannelName = "cm";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					FeeInfo info = PayReqAdp(context, index, callback);
					if (info != null) {
						PayReq.cm_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
				} else {
					ChannelName = "mm";
					operationBilling = BillingInfo.get(ChannelName);
					if (operationBilling != null) {
						FeeInfo info = PayReqAdp(context, index, callback);
						if (info != null) {
							PayReq.mm_pay(context, callback, operationBilling.getOperatorParameter(), info);
						}
					} else {
						boolean isAliPayOk = BillingSdkInterface.isAliPayOk(context);
						if (isAliPayOk) {
							Log.e("SdkReq", " alipay is ok ___________ index=" + index);
							bIsDsfPayment = true;
							operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
							if (operationBilling != null) {
								Log.e("SdkReq", " alipay is ok operationBilling != null");
								FeeInfo info = GetFeeInfo(ChannelName, index);
								PayReq.nosimcar_dsf_pay(context, callback, operationBilling.getOperatorParameter(), info, ChannelName);
								return;
							} 
						}
						ShowToast(context, "支付失败");
						callback.payFail();
					}
				}
			} else if (simcarstatus == 2) {// 支持电信
				// Operator code 2 mirrors the code 1 path with "ct" and "ty".
				ChannelName = "ct";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					FeeInfo info = PayReqAdp(context, index, callback);
					if (info != null) {
						PayReq.ct_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
				} else {
					ChannelName = "ty";
					operationBilling = BillingInfo.get(ChannelName);
					if (operationBilling != null) {
						FeeInfo info = PayReqAdp(context, index, callback);
						if (info != null) {
							PayReq.ty_pay(context, callback, operationBilling.getOperatorParameter(), info);
						}
					} else {
						boolean isAliPayOk = BillingSdkInterface.isAliPayOk(context);
						if (isAliPayOk) {
							bIsDsfPayment = true;
							operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
							if (operationBilling != null) {
								FeeInfo dsfinfo = GetFeeInfo(ChannelName, index);
								PayReq.nosimcar_dsf_pay(context, callback, operationBilling.getOperatorParameter(), dsfinfo, ChannelName);
								return;
							} 
						}
						ShowToast(context, "支付失败");
						callback.payFail();
					}
				}
			} else if (simcarstatus == 0) { // 支持联通
				// Operator code 0 mirrors the code 1 path with "cu" and "kd".
				ChannelName = "cu";
				Log.e("SdkReq", " __________ cu pay");
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					FeeInfo info = PayReqAdp(context, index, callback);
					if (info != null) {
						PayReq.cu_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
				} else {
					ChannelName = "kd";
					operationBilling = BillingInfo.get(ChannelName);
					if (operationBilling != null) {
						FeeInfo info = PayReqAdp(context, index, callback);
						if (info != null) {
							PayReq.kd_pay(context, callback, operationBilling.getOperatorParameter(), info);
						}
					} else {
						boolean isAliPayOk = BillingSdkInterface.isAliPayOk(context);
						if (isAliPayOk) {
							bIsDsfPayment = true;
							operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
							if (operationBilling != null) {
								FeeInfo dsfinfo = GetFeeInfo(ChannelName, index);
								PayReq.nosimcar_dsf_pay(context, callback, operationBilling.getOperatorParameter(), dsfinfo, ChannelName);
								return;
							} 
						}
						ShowToast(context, "支付失败");
						callback.payFail();
					}
				}
			} else {
				// Any other operator code tries "cm", then a third-party payment.
				ChannelName = "cm";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling != null) {
					FeeInfo info = PayReqAdp(context, index, callback);
					if (info != null) {
						PayReq.cm_pay(context, callback, operationBilling.getOperatorParameter(), info);
					}
				} else {
					// The sequence lookup runs before the third-party check. If nothing is
					// registered, operationBilling is null, and getOperatorParameter() below would
					// throw once info is non-null.
					operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
					boolean isAliPayOk = BillingSdkInterface.isAliPayOk(context);
					if (isAliPayOk) {
						bIsDsfPayment = true;
						FeeInfo info = GetFeeInfo(ChannelName, index);
						if (info == null) {
							ShowToast(context, "支付失败");
							callback.payFail();
						} else {
							PayReq.nosimcar_dsf_pay(context, callback, operationBilling.getOperatorParameter(), info, ChannelName);
						}
					} else {
						ShowToast(context, "支付失败");
						callback.payFail();
					}
				}
			}
		}
	}

	/**
	 * Shows the billing UI when no channel is configured, otherwise pays through SdkReq.
	 */
	public static void SdkReqUi(final Context context, final int index, boolean bDisplayUser, final ReqCallBack callback) {
		// These are set before either path is taken. The UI listener below sets isLaunching back
		// to true when a payment ends in cancel, failure or success.
		SdkInit.callback = callback;
		SdkInit.isLaunching = false;
		SdkInit.mcontext = context;
		
		ChannelName = GetOperator();
		// A configured channel skips the selection UI and pays immediately.
		if (ChannelName != null) {
			SdkReq(context, index, callback);
		} else {
			

			// The listener is registered before BillingReq shows the UI, so every UI event reaches
			// this request's callback.
			BillingUI.SetInterfaceListener(new UiNotify() {
				
				@Override
				public boolean Click(String paycode) {
					// A false result from SdkChannelReq means nothing reported the failure yet, so
					// it is reported here.
					boolean ret = SdkChannelReq(context, paycode, index, callback);
					if (!ret) {
						callback.payFail();
					}
					return ret;
				}         												

				@Override
				public void PayCancel() {
					SdkInit.isLaunching = true;
					callback.payCancel();
					ShowToast(context, "支付取消");
				}

				@Override
				public void PayFail() {
					SdkInit.isLaunching = true;
					callback.payFail();
					ShowToast(context, "支付失败");
				}
				
				@Override
				public void paysuccess(String paytype) {
					// Any pay type other than "sms" counts as a third-party payment.
					if (!"sms".equals(paytype)) {
						bIsDsfPayment = true;
					}
					
					BillingSdkInterface.setChargeValue(true);
					SdkInit.isLaunching = true;
					// Reads SdkInit.info, which SdkInitDsf fills before a third-party request.
					FeeInfo info = SdkInit.info;
					String um_Success = info.getum_success();
					// equals is called on the literal, so a null um_Success does not throw here.
					if (!"".equals(um_Success)&& null != um_Success) {
						try {
							// The suffix starts at the first underscore and keeps it. For example,
							// "X_buy10" with paytype "Alipay" becomes "ZFB_buy10". Without an
							// underscore, substring(-1) throws StringIndexOutOfBoundsException,
							// which is caught, and the original name is kept.
							String suffix = um_Success.substring(um_Success.indexOf("_"));
							if ("Qmoney".equals(paytype)) {
								um_Success = "Qmoney" + suffix;
							} else if ("Unionbank".equals(paytype)) {
								um_Success = "YL" + suffix;
							} else if ("Yeepay".equals(paytype)) {
								um_Success = "YB" + suffix;
							} else if ("Mo9".equals(paytype)) {
								um_Success = "Mo9" + suffix;
							} else if ("cft".equals(paytype)) {
								um_Success = "cft" + suffix;
							} else if ("Alipay".equals(paytype)) {
								um_Success = "ZFB" + suffix;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Passes the success flag, the item details and the event name, possibly
					// rewritten above, on to PayReq.ShowToast.
					PayReq.ShowToast(context, true, info.getgoods(), info.getProductName(), info.getprice(),info.getsuccesstips(), um_Success, info.getum_eventtype());
					callback.paySuccess(info.getgoods());
				}
			});

			// The UI data depends on the billing type for this index. The cast requires the
			// context to be an Activity, otherwise it throws ClassCastException.
			BillingUI.BillingSetDynamicData(BillingSdkInterface.getBillingType(index));
			BillingUI.BillingReq((Activity) context, bDisplayUser);
		}
	}

	/**
	 * Toast.makeText needs a thread with a Looper, such as the main thread.
	 */
	public static void ShowToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void addBillingInfo(String type, OperatorBilling info) {
		BillingInfo.put(type, info);
	}

	/**
	 * Always overwrites operationBilling, with null when the name is missing. ChannelName changes
	 * only when the name is registered. A false result therefore leaves the old ChannelName paired
	 * with a null entry.
	 */
	private static boolean bIsValidBilling(String str) {
		boolean bRet = false;
		operationBilling = BillingInfo.get(str);
		if (operationBilling != null) {
			bRet = true;
			ChannelName = str;
		} else {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * layoutType selects one of the three rows and must be 0, 1 or 2, otherwise the array access
	 * throws. The first registered name wins and becomes ChannelName. For example, row 1 with only
	 * "cu" and "dsf" registered selects "cu". When nothing matches, the method returns null and
	 * leaves ChannelName unchanged.
	 */
	public static OperatorBilling getBillingInfo(Context context, int layoutType) {
		OperatorBilling info = null;
		String channelOrders[][] = { { "cm", "mm", "ct", "ty", "dsf" }, { "ct", "ty", "cu", "kd", "dsf" }, { "cm", "mm", "cu", "kd", "dsf" } };
		for (int i = 0; i < channelOrders[layoutType].length; i++) {
			String str = channelOrders[layoutType][i];
			info = BillingInfo.get(str);
			if (info != null) {
				ChannelName = str;
				break;
			}
		}
		return info;
	}

	/**
	 * Same first-match rule over a single fixed order. For example, with only "kd" and "dsf"
	 * registered, the lookup selects "kd". When nothing matches, ChannelName is left unchanged.
	 */
	public static OperatorBilling getBillingInfoBySequencce(Context context) {
		String channelOrder[] = { "cm", "mm", "cu", "kd", "ct", "ty", "dsf" };
		OperatorBilling info = null;
		for (int i = 0; i < channelOrder.length; i++) {
			String str = channelOrder[i];
			info = BillingInfo.get(str);
			if (info != null) {
				ChannelName = str;
				break;
			}
		}
		return info;
	}

	/**
	 * Returns whatever was assigned last, which may be null right after GetOperator.
	 */
	public static String getChannelName() {
		return ChannelName;
	}

	/**
	 * Public form of GetOperatorByIMSI, used by getOperatorBilling.
	 */
	public static int getOperator(Context context) {
		IMisc miscUtil = IMisc.getInstance(context);
		return miscUtil.getOperatorByIMSI(miscUtil.GetImsi());
	}

	/**
	 * Follows the same SIM-based choice as InitSdkDataProcess but without any SDK initialization.
	 * Operator code 1 uses the full sequence order. Codes 2 and 0 try their own pair of channels
	 * before the sequence. Other codes walk cm, mm, ct, ty, cu, kd and then dsf, which leaves
	 * ChannelName at "dsf" even when nothing is registered.
	 */
	public static OperatorBilling getOperatorBilling(final Context context) {
		ChannelName = GetOperator();
		if (ChannelName != null) {
			operationBilling = BillingInfo.get(ChannelName);
		} else {

			int nChannel = getOperator(context);
			if (nChannel == 1) {
				operationBilling = getBillingInfoBySequencce(context);
			} else if (nChannel == 2) {
				ChannelName = "ct";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling == null) {
					ChannelName = "ty";
					operationBilling = BillingInfo.get(ChannelName);
				}

				if (operationBilling == null) {
					operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
				}
			} else if (nChannel == 0) {
				ChannelName = "cu";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling == null) {
					ChannelName = "kd";
					operationBilling = BillingInfo.get(ChannelName);
				}
				if (operationBilling == null) {
					operationBilling = FeeModuleInfo.getBillingInfoBySequencce(context);
				}
			} else {
				ChannelName = "cm";
				operationBilling = BillingInfo.get(ChannelName);
				if (operationBilling == null) {
					ChannelName = "mm";
					operationBilling = BillingInfo.get(ChannelName);
				}

				if (operationBilling == null) {
					ChannelName = "ct";
					operationBilling = BillingInfo.get(ChannelName);
					if (operationBilling == null) {
						ChannelName = "ty";
						operationBilling = BillingInfo.get(ChannelName);
					}
				}

				if (operationBilling == null) {
					ChannelName = "cu";
					operationBilling = BillingInfo.get(ChannelName);
					if (operationBilling == null) {
						ChannelName = "kd";
						operationBilling = BillingInfo.get(ChannelName);
					}
				}
				
				if (operationBilling == null) {
					ChannelName = "dsf";
					operationBilling = BillingInfo.get(ChannelName);
				} 
			}
		}
		return operationBilling;
	}

	/**
	 * A non-empty CSV value is parsed and cached into ccid, so it overrides setccid.
	 * Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	public static int getccid() {

		String ccid_temp = ConfigCSV.csvGetCcid();
		if (ccid_temp != null && !"".equals(ccid_temp)) {
			ccid = Integer.parseInt(ccid_temp);
		}

		return ccid;
	}

	/**
	 * The CSV is re-read on every call and a non-empty value replaces Cid, so setcid takes effect
	 * only while the CSV has no cid.
	 */
	public static int getcid() {
		String csvCid = ConfigCSV.csvGetCid();
		if (csvCid != null && !"".equals(csvCid)) {
			Cid = Integer.parseInt(csvCid);
		
		}
		return Cid;
	}

	public static String getclass() {
		return mainentry;
	}

	public static int getegame() {
		return Egame;
	}

	public static int gethorizontal() {
		return Horizontal;
	}

	public static int getpid() {
		return Pid;
	}

	public static String getsdkAppid() {
		return sdkAppid;
	}

	public static String getsdkAppkey() {
		return sdkAppkey;
	}

	public static String getsdkCuChannel() {
		return cuChannel;
	}

	public static String getsdkKey() {
		return sdkKey;
	}

	public static String getsdkNickName() {
		return nickName;
	}

	public static String getsdkOrderId() {
		return orderid;
	}

	public static String getsdkPartner() {
		return sdkPartner;
	}

	public static int getsdkPayWallLevel() {
		return level;
	}

	public static int getsdkPayWallPack() {
		return pack;
	}

	public static String getsdkPaykey() {
		return sdkPaykey;
	}

	public static String getsdkServer() {
		return sdkServer;
	}

	public static String getsdkUid() {
		return uid;
	}

	public static int getsingle() {
		return Single;
	}

	/**
	 * Compares index against the operator codes. "ct" and "ty" need 2, "cu" and "kd" need 0, and
	 * any other channel passes. When bIsDsf is true, a mismatch only returns false, with no toast
	 * and no payFail.
	 */
	public static boolean isMacthSimCard(Context context, ReqCallBack callback, int index, boolean bIsDsf) {
		boolean bOK = false;
		// Only index 1 passes for "mm": it falls through to the last else, which sets bOK.
		if ("mm".equals(ChannelName) && index != 1) {
			if (!bIsDsf) {
				ShowToast(context, "请插入移动卡");
				callback.payFail();
			}
		} else if ("ct".equals(ChannelName) || "ty".equals(ChannelName)) {
			if (index != 2) {
				if (!bIsDsf) {
					ShowToast(context, "请插入电信卡");
					callback.payFail();
				}
			} else {
				bOK = true;
			}
		} else if ("cu".equals(ChannelName) || "kd".equals(ChannelName)) {
			if (index==0) {
				bOK = true;
			} else {
				if (!bIsDsf) {
					ShowToast(context, "请插入联通卡");
					callback.payFail();
				}
			}
		} else {
			bOK = true;
		}

		return bOK;
	}

	public static void setccid(int ccid) {
		FeeModuleInfo.ccid = ccid;
	}

	/**
	 * The next GetOperator call, or any fallback lookup, replaces this value.
	 */
	public static void setchannelname(String channelname) {
		FeeModuleInfo.ChannelName = channelname;
	}

	public static void setcid(int cid) {
		Cid = cid;
	}

	public static void setclass(String mEntry) {
		mainentry = mEntry;
	}

	public static void setegame(int egame) {
		FeeModuleInfo.Egame = egame;
	}

	public static void seteventkey(String ekey) {
		eventkey = ekey;
	}

	public static void seteventvalue(String evalue) {
		eventvalue = evalue;
	}

	public static void sethorizontal(int horizontal) {
		Horizontal = horizontal;
	}

	public static void setpid(int pid) {
		Pid = pid;
	}

	public static void setsdkAppid(String appid) {
		sdkAppid = appid;
	}

	public static void setsdkAppkey(String appkey) {
		sdkAppkey = appkey;
	}

	public static void setsdkCuChannel(String cuChan) {
		cuChannel = cuChan;
	}

	public static void setsdkKey(String key) {
		sdkKey = key;
	}

	public static void setsdkNickName(String nickname) {
		nickName = nickname;
	}

	public static void setsdkOrderId(String mOrderid) {
		orderid = mOrderid;
	}

	public static void setsdkPartner(String partner) {
		sdkPartner = partner;
	}

	public static void setsdkPayWallLevel(int levelval) {
		level = levelval;
	}

	public static void setsdkPayWallPack(int packval) {
		pack = packval;
	}

	public static void setsdkPaykey(String paykey) {
		sdkPaykey = paykey;
	}

	public static void setsdkServer(String serval) {
		sdkServer = serval;
	}

	public static void setsdkUid(String mUid) {
		uid = mUid;
	}

	public static void setsingle(int mSingle) {
		Single = mSingle;
	}

	/**
	 * Bound to the main looper, so message 1 reruns channel initialization on the main thread
	 * using the context saved by InitSdk. Other message codes are ignored.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				InitSdkDataProcess(mcontext);
				break;
			}
		};
	};

}
