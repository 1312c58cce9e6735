/*
 * Exercises FeeModuleInfo's static billing state: loading the XML configuration and CSV, mapping a
 * cid or SIM operator to a channel key, walking fallback orders to the first registered channel,
 * answering per-point queries from that channel and routing SdkReq charges to the GameInterface
 * test double. setUp clears the double's paid flag, charges and init records and reloads every
 * channel. Tests that call Calls.configure with fewer keys narrow what the fallback logic can
 * find, and Calls.sim adds an operator to steer it.
 */
package com.android.plugin.Billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import cn.cmgame.billing.api.GameInterface;

import com.android.plugin.IMisc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeeModuleInfoTest {
	private Application app;
	private Calls callback = new Calls();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GameInterface.setPaid(false);
		GameInterface.charges.clear();
		GameInterface.inits.clear();
		Calls.configure(app, Calls.KEYS);
	}

	private String lastCharge() {
		// Returns the newest charge, or null when none was recorded, so a missing charge fails the
		// assertion instead of throwing.
		return GameInterface.charges.isEmpty() ? null : GameInterface.charges.get(GameInterface.charges.size() - 1);
	}

	@Test
	public void initSdkLoadsTheConfigurationAndCsvAndInitialisesTheConfiguredChannel() {
		// With no keys kept, every channel is unregistered, so whatever is found afterwards comes
		// from InitSdk's own loading.
		Calls.configure(app);
		FeeModuleInfo.setcid(2196);
		FeeModuleInfo.InitSdk(app);

		assertEquals("001", FeeModuleInfo.GetFeeInfo("cm", 0).getcode());
		assertEquals("130202", FeeModuleInfo.GetFeeInfo("cu", 1).getcode1());
		// Only the channel chosen by cid 2196, mm, is initialised, and it receives its app id and
		// key.
		assertEquals(Arrays.asList("mm [300008800001, mmkey0001]"), GameInterface.inits);
		assertEquals(1001, FeeModuleInfo.getccid());
		FeeModuleInfo.seteventvalue("other");
		// The event value set just before is replaced by the loaded one.
		assertEquals("belvaren", FeeModuleInfo.GetEventValue(app));
		// the CSV leaves cid empty, so setcid decides
		assertEquals(2196, FeeModuleInfo.getcid());
	}

	@Test
	public void aMissingOrMalformedConfigurationRegistersNothing() throws Exception {
		Calls.configure(app);
		// An unclosed channel element and a non-numeric goods value each make parse return false,
		// and neither leaves a cm point registered.
		assertFalse(XmlParser.parse(new ByteArrayInputStream("<billing><channel key=\"cm\"><fee goods=\"1\"/></billing>".getBytes("UTF-8"))));
		assertFalse(XmlParser.parse(new ByteArrayInputStream("<billing><channel key=\"cm\"><fee goods=\"one\"/></channel></billing>".getBytes("UTF-8"))));
		assertNull(FeeModuleInfo.GetFeeInfo("cm", 0));

		// The system asset manager lacks the app's assets, so ParserInterface finds no
		// configuration.
		Context withoutConfiguration = new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		assertFalse(XmlParser.ParserInterface(withoutConfiguration));
		assertNull(FeeModuleInfo.GetFeeInfo("cm", 0));
	}

	@Test
	public void theCidPicksTheChannel() {
		// Each cid selects one channel key, while 1004 and 2059 select none, so GetOperator
		// returns null for them.
		int[] cids = { 2105, 2196, 2108, 2142, 2046, 2141, 2118, 1004, 2059 };
		String[] names = { "cm", "mm", "ct", "ty", "cu", "kd", "qq", null, null };
		for (int i = 0; i < cids.length; i++) {
			FeeModuleInfo.setcid(cids[i]);
			assertEquals("cid " + cids[i], names[i], FeeModuleInfo.GetOperator());
		}
	}

	@Test
	public void csvValuesOverrideTheSetOnesAndEmptyOnesLeaveThem() throws Exception {
		// This CSV sets cid 2196 and ccid 7 and leaves channelname empty; the setcid and setccid
		// calls that follow don't change the getters, but the set event value survives.
		ConfigCSV.read(new ByteArrayInputStream("cid,ccid,channelname\n2196,7,\n".getBytes("UTF-8")));
		FeeModuleInfo.setcid(2105);
		FeeModuleInfo.setccid(3);
		FeeModuleInfo.seteventvalue("event");
		assertEquals("mm", FeeModuleInfo.GetOperator());
		assertEquals(7, FeeModuleInfo.getccid());
		assertEquals("event", FeeModuleInfo.GetEventValue(app));
		// Reloading the shipped configuration, whose CSV leaves cid empty, lets setcid take effect
		// again.
		Calls.configure(app);
		FeeModuleInfo.setcid(2105);
		assertEquals("cm", FeeModuleInfo.GetOperator());
	}

	@Test
	public void theImsiPrefixGivesTheOperator() {
		IMisc misc = IMisc.getInstance(app);
		String[] imsis = { "460001234567890", "460021234567890", "460071234567890", "460031234567890",
				"460111234567890", "460011234567890", "460091234567890", "310260000000000", null };
		// Prefixes 46000, 46002 and 46007 give 1; 46003 and 46011 give 2; 46001 and 46009 give 0;
		// a foreign IMSI or null gives -1.
		int[] operators = { 1, 1, 1, 2, 2, 0, 0, -1, -1 };
		for (int i = 0; i < imsis.length; i++) {
			assertEquals(imsis[i], operators[i], misc.getOperatorByIMSI(imsis[i]));
		}
		// No subscriber id has been set yet, so the operator is -1 until Calls.sim installs one.
		assertEquals(-1, FeeModuleInfo.getOperator(app));
		Calls.sim(app, "460031234567890");
		assertEquals(2, FeeModuleInfo.getOperator(app));
	}

	@Test
	public void eachFallBackOrderPicksTheFirstRegisteredChannel() {
		// no SIM: cm, mm, ct, ty, cu, kd, dsf
		Calls.configure(app, "ct", "cu");
		// With only ct and cu registered, the no-SIM order reaches ct first.
		assertEquals(FeeModuleInfo.GetFeeInfo("ct", 0).getcode(), FeeModuleInfo.GetBillingPoint(app, 0));
		// the global sequence: cm, mm, cu, kd, ct, ty, dsf
		FeeModuleInfo.getBillingInfoBySequencce(app);
		// cu comes before ct in the global sequence, so cu is chosen.
		assertEquals("cu", FeeModuleInfo.getChannelName());
		// the layouts
		Calls.configure(app, "mm", "cu");
		// With only mm and cu registered, layout 0 resolves to mm and layout 1 resolves to cu.
		FeeModuleInfo.getBillingInfo(app, 0);
		assertEquals("mm", FeeModuleInfo.getChannelName());
		FeeModuleInfo.getBillingInfo(app, 1);
		assertEquals("cu", FeeModuleInfo.getChannelName());
		// China Telecom: ct, ty, then the global sequence
		Calls.sim(app, "460031234567890");
		// Neither ct nor ty is registered, so the operator-2 SIM falls through to the global
		// sequence, which finds mm.
		FeeModuleInfo.getOperatorBilling(app);
		assertEquals("mm", FeeModuleInfo.getChannelName());
		// Once ty is registered, it is chosen ahead of the global sequence for the operator-2 SIM.
		FeeModuleInfo.addBillingInfo("ty", Calls.channel("T1", "4", "ty_x", 0));
		assertEquals("T1", FeeModuleInfo.GetBillingPoint(app, 0));
		// China Unicom: cu first
		Calls.sim(app, "460011234567890");
		// For an operator-0 SIM, cu is tried first, and cu's point 0 has code 001.
		assertEquals("001", FeeModuleInfo.GetBillingPoint(app, 0));
		assertEquals("cu", FeeModuleInfo.getChannelName());
	}

	@Test
	public void queriesAnswerFromTheChosenChannel() {
		// cid 2046 selects cu, so every query below reads cu's billing points.
		FeeModuleInfo.setcid(2046);
		assertEquals("001", FeeModuleInfo.GetBillingPoint(app, 0));
		assertEquals("130202", FeeModuleInfo.GetBillingPoint1(app, 1));
		assertEquals("解锁全部关卡", FeeModuleInfo.GetDesc(app, 1));
		assertEquals(2, FeeModuleInfo.GetGoods(app, 1));
		assertEquals("100金币", FeeModuleInfo.GetGoodsName(app, 0));
		assertEquals(6, FeeModuleInfo.GetPrice(app, 1));
		assertEquals("cu_gold100", FeeModuleInfo.GetStatisticsEvent(app, 0));
		assertEquals("900000001", FeeModuleInfo.GetCUappid(app));
		assertEquals("9000000101", FeeModuleInfo.GetCUcpCode(app));
		assertEquals("86000001", FeeModuleInfo.GetCUcpId(app));
		// Index 2 has no point in cu, so the code query returns an empty string and the price
		// query returns 0.
		assertEquals("", FeeModuleInfo.GetBillingPoint(app, 2));
		assertEquals(0, FeeModuleInfo.GetPrice(app, 2));

		FeeModuleInfo.setcid(2196);
		assertEquals("300008800001", FeeModuleInfo.GetMMAppId(app));
		assertEquals("mmkey0001", FeeModuleInfo.GetMMAppKey(app));

		FeeModuleInfo.setcid(2105);
		// A point with an empty price string yields a price of 0 rather than an error.
		FeeModuleInfo.addBillingInfo("cm", Calls.channel("C1", "", "cm_x", 0));
		assertEquals(0, FeeModuleInfo.GetPrice(app, 0));
	}

	@Test
	public void sdkReqPaysThroughTheConfiguredChannel() {
		// cid 2105 selects cm; while unpaid, the charge is recorded but the callback gets fail,
		// and once paid it gets success 1.
		FeeModuleInfo.setcid(2105);
		FeeModuleInfo.SdkReq(app, 0, callback);
		assertEquals("cm 001", lastCharge());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		GameInterface.setPaid(true);
		FeeModuleInfo.SdkReq(app, 0, callback);
		assertEquals(Arrays.asList("fail", "success 1"), callback.calls);
		assertEquals("购买成功,获得100金币", ShadowToast.getTextOfLatestToast());

		// With an operator-2 SIM, cid 2108 makes the ct channel charge point 1 by its code, TOOL2.
		Calls.sim(app, "460031234567890");
		FeeModuleInfo.setcid(2108);
		FeeModuleInfo.SdkReq(app, 1, callback);
		assertEquals("ct TOOL2", lastCharge());
	}

	@Test
	public void withoutASimOnlyCmQqOrTheThirdPartyRoutePay() {
		// cid 2118 selects qq, which charges even though no SIM is installed.
		FeeModuleInfo.addBillingInfo("qq", Calls.channel("Q1", "2", "qq_x", 0));
		FeeModuleInfo.setcid(2118);
		FeeModuleInfo.SdkReq(app, 0, callback);
		assertEquals("qq Q1", lastCharge());

		// ct without a SIM doesn't charge through ct; the charge is instead recorded under a
		// third-party pay mode with code 001.
		FeeModuleInfo.setcid(2108);
		FeeModuleInfo.SdkReq(app, 0, callback);
		assertEquals("Alipay 001", lastCharge());

		// With no active network as well, nothing is charged and a SIM toast appears; each of the
		// three unpaid requests has reported fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GameInterface.charges.clear();
		FeeModuleInfo.SdkReq(app, 0, callback);
		assertEquals("请插入正确的SIM卡", ShadowToast.getTextOfLatestToast());
		assertTrue(GameInterface.charges.isEmpty());
		assertEquals(Arrays.asList("fail", "fail", "fail"), callback.calls);

		// With cid 1 and a dsf point registered, the charge goes through even with no network and
		// is recorded as "channel 1 D1".
		FeeModuleInfo.setcid(1);
		FeeModuleInfo.addBillingInfo("dsf", Calls.channel("D1", "2", "dsf_x", 0));
		FeeModuleInfo.SdkReq(app, 0, callback);
		assertEquals("channel 1 D1", lastCharge());
	}

	@Test
	public void isMacthSimCardAcceptsOnlyTheChannelsOperator() {
		FeeModuleInfo.setchannelname("mm");
		// Under mm, operator 1 is accepted and operator 0 is rejected with a toast.
		assertTrue(FeeModuleInfo.isMacthSimCard(app, callback, 1, false));
		assertFalse(FeeModuleInfo.isMacthSimCard(app, callback, 0, false));
		assertEquals("请插入移动卡", ShadowToast.getTextOfLatestToast());
		FeeModuleInfo.setchannelname("ty");
		assertTrue(FeeModuleInfo.isMacthSimCard(app, callback, 2, false));
		assertFalse(FeeModuleInfo.isMacthSimCard(app, callback, 0, true));
		FeeModuleInfo.setchannelname("kd");
		// Under kd, operator 0 is accepted and operator 2 is rejected, with a different toast from
		// mm's.
		assertTrue(FeeModuleInfo.isMacthSimCard(app, callback, 0, false));
		assertFalse(FeeModuleInfo.isMacthSimCard(app, callback, 2, false));
		assertEquals("请插入联通卡", ShadowToast.getTextOfLatestToast());
		// Three calls were rejected but only two fail entries were recorded, so not every
		// rejection reports to the callback.
		assertEquals(Arrays.asList("fail", "fail"), callback.calls);
	}
}
