/*
 * Drives FeeModuleInfo.SdkReqUi under Robolectric and checks the pay-mode chooser dialog it shows.
 * The item clicked decides which charge reaches the GameInterface test double, which toast
 * appears, what the Calls recorder receives and which statistics event is logged under the PayReq
 * tag. setUp resets the double's paid flag and charge list, re-registers every channel through
 * Calls.configure and installs a SIM subscriber id. FeeModuleInfo and GameInterface are used
 * through static members, so this reset is what keeps one test's purchases from leaking into the
 * next.
 */
package com.android.plugin.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingUITest {
	private Activity activity;
	/**
	 * JUnit builds a new test instance for each test, so this recorder starts empty every time.
	 */
	private Calls callback = new Calls();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameInterface.setPaid(false);
		GameInterface.charges.clear();
		Calls.configure(activity.getApplication(), Calls.KEYS);
		// FeeModuleInfoTest maps the 46000 prefix to operator 1, so the tests run with a SIM for
		// that operator.
		Calls.sim(activity.getApplication(), "460001234567890");
	}

	/**
	 * Opens the chooser for the given billing point and returns the dialog Robolectric recorded
	 * last, or null if SdkReqUi showed none.
	 */
	private AlertDialog choose(int index) {
		FeeModuleInfo.SdkReqUi(activity, index, true, callback);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Takes the newest PayReq log line and returns the text after "event buy=", for example
	 * "ZFB_gold100"; it throws if nothing was logged under that tag.
	 */
	private String statisticsEvent() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PayReq");
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.indexOf("event buy=") + "event buy=".length());
	}

	@Test
	public void aChosenPayModeReachesTheCallback() {
		AlertDialog dialog = choose(0);
		assertEquals("100金币  2元", shadowOf(dialog).getTitle().toString());
		// While unpaid, the charge for point 0 under the mode at index 1 is still recorded, but
		// the callback receives payFail.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("Alipay 001", GameInterface.charges.get(0));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		// Once paid, the same choice succeeds, and the recorder holds both outcomes in order, with
		// paySuccess given 1.
		GameInterface.setPaid(true);
		shadowOf(choose(0)).clickOnItem(1);
		assertEquals(Arrays.asList("fail", "success 1"), callback.calls);
		assertEquals("购买成功,获得100金币", ShadowToast.getTextOfLatestToast());
		assertEquals("ZFB_gold100", statisticsEvent());
		assertTrue(FeeModuleInfo.bIsDsfPayment);
	}

	@Test
	public void withAConfiguredChannelThereIsNoChooser() {
		// cid 2196 selects the mm channel, so no chooser is shown and the charge goes straight
		// through mm with its point code.
		FeeModuleInfo.setcid(2196);
		FeeModuleInfo.SdkReqUi(activity, 0, true, callback);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("mm 30000880000101", GameInterface.charges.get(0));
	}

	@Test
	public void cancellingTheChooserCancelsThePayment() {
		choose(0).cancel();
		// The cancel reaches the callback through the main looper, so the looper is idled before
		// calls is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("cancel"), callback.calls);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStatisticsEventIsPrefixedForThePayMode() {
		GameInterface.setPaid(true);
		String[] prefixes = { "ZFB", "YL", "YB", "Mo9", "cft", "Qmoney" };
		// Index 0 of PayModes is skipped, and mode m is checked against prefixes[m - 1]; for
		// example, mode 2 must log YL_gold100.
		for (int mode = 1; mode < BillingUI.PayModes.length; mode++) {
			shadowOf(choose(0)).clickOnItem(mode);
			assertEquals(BillingUI.PayModes[mode], prefixes[mode - 1] + "_gold100", statisticsEvent());
		}
		// After cm is replaced by a single point whose event value is "gold", the logged event is
		// "gold" with no prefix added.
		FeeModuleInfo.addBillingInfo("cm", Calls.channel("C1", "2", "gold", 0));
		shadowOf(choose(0)).clickOnItem(1);
		assertEquals("gold", statisticsEvent());
	}

	@Test
	public void smsIsRefusedForABillingPointMarkedDsf() {
		// Item 0 chosen for billing point 1 is refused: a refusal toast appears, nothing is
		// charged and the callback gets exactly one fail.
		shadowOf(choose(1)).clickOnItem(0);
		assertEquals("支付失败,请用其他支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("fail"), callback.calls);
		assertTrue(GameInterface.charges.isEmpty());
	}
}
