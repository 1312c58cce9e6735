/*
 * Checks the AndroidInterface entry points called from a UnityPlayerProxyActivity: init loads the
 * billing configuration and initialises the SDK, BillingReq pays, and isMusicEnabled and exit
 * answer. Each reply is recorded in UnityPlayer.messages as object.OnCallback(code). setUp clears
 * the recorded messages and SDK inits, resets the paid and music flags and unregisters every
 * channel with cid 1, so no channel is found until a test calls init.
 */
package org.belvaren.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.android.plugin.Billing.FeeModuleInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidInterfaceTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
		UnityPlayer.messages.clear();
		GameInterface.inits.clear();
		GameInterface.setPaid(false);
		GameInterface.setMusicEnabled(true);
		for (String key : new String[] { "cm", "mm", "ct", "ty", "cu", "kd", "qq", "dsf" }) {
			FeeModuleInfo.addBillingInfo(key, null);
		}
		FeeModuleInfo.setcid(1);
	}

	/**
	 * Runs the work posted to the main looper so that toasts and replies land before the
	 * assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initLoadsTheBillingConfigurationAndInitialisesTheSdk() {
		AndroidInterface.init(activity);
		idle();
		assertEquals("100金币", FeeModuleInfo.GetGoodsName(activity, 0));
		assertEquals(6, FeeModuleInfo.GetPrice(activity, 1));
		// Checks only that cm was among the initialised channels, with its app id and key.
		assertTrue(GameInterface.inits.contains("cm [300001, cmkey0001]"));
	}

	@Test
	public void billingReqSendsTheIndexToUnityOnlyWhenPaid() {
		// Before init, no channel is registered, and the request ends with the fail toast.
		AndroidInterface.BillingReq(activity, 1, "Main");
		idle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		AndroidInterface.init(activity);
		AndroidInterface.BillingReq(activity, 1, "Main");
		idle();
		// After init but unpaid, a second toast appears and nothing is sent back.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(UnityPlayer.messages.isEmpty());

		GameInterface.setPaid(true);
		AndroidInterface.BillingReq(activity, 1, "Main");
		idle();
		assertEquals("购买成功,已解锁全部关卡", ShadowToast.getTextOfLatestToast());
		// Once paid, the point index is sent back to the named object as OnCallback(1).
		assertEquals(Arrays.asList("Main.OnCallback(1)"), UnityPlayer.messages);
	}

	@Test
	public void isMusicEnabledRepliesHundredOrHundredAndOne() {
		AndroidInterface.isMusicEnabled(activity, "Main");
		GameInterface.setMusicEnabled(false);
		AndroidInterface.isMusicEnabled(activity, "Main");
		// These replies are recorded without idling the looper.
		assertEquals(Arrays.asList("Main.OnCallback(100)", "Main.OnCallback(101)"), UnityPlayer.messages);
	}

	@Test
	public void exitRepliesOneHundredAndTwoOnlyWhenConfirmed() {
		AndroidInterface.exit(activity, "Main");
		// The negative button closes the dialog without a reply; only the positive button sends
		// 102.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(UnityPlayer.messages.isEmpty());

		AndroidInterface.exit(activity, "Main");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Main.OnCallback(102)"), UnityPlayer.messages);
	}
}
