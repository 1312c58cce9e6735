package com.android.plugin.Billing;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the billing configuration in assets/billing.xml: one channel element per channel key, with
 * the channel's SDK parameters as attributes and one fee element per billing point.
 */
public class XmlParser {
	public static final String BILLING_FILE = "billing.xml";

	/**
	 * Loads the CSV settings, then registers each channel of the configuration with FeeModuleInfo.
	 * Returns false, registering nothing, when the file is missing or malformed.
	 */
	public static boolean ParserInterface(Context context) {
		// The CSV is loaded even when billing.xml then fails.
		ConfigCSV.csvLoad(context);
		try {
			InputStream in = context.getAssets().open(BILLING_FILE);
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("XmlParser", " ____________ " + BILLING_FILE + " not read: " + e);
			return false;
		}
	}

	static boolean parse(InputStream in) {
		// Channels are gathered first and registered only after the whole file has parsed, so a
		// failure registers none. LinkedHashMap keeps file order, and a repeated key replaces the
		// earlier channel in its first position.
		Map<String, OperatorBilling> channels = new LinkedHashMap<String, OperatorBilling>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			OperatorBilling billing = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("channel".equals(parser.getName())) {
					billing = new OperatorBilling(new OperatorParameter(attr(parser, "appid"), attr(parser, "cpCode"),
							attr(parser, "cpId"), attr(parser, "mmappid"), attr(parser, "appkey")));
					channels.put(attr(parser, "key"), billing);
				} else if ("fee".equals(parser.getName())) {
					// A fee before any channel element finds billing null. The exception is caught
					// below, and the file counts as malformed.
					billing.BillingList.add(new FeeInfo(attr(parser, "code"), attr(parser, "code1"), attr(parser, "desc"),
							number(parser, "goods"), attr(parser, "productName"), attr(parser, "price"),
							attr(parser, "um_success"), number(parser, "dsf"), attr(parser, "successtips"),
							attr(parser, "um_eventtype")));
				}
			}
		} catch (Exception e) {
			Log.e("XmlParser", " ____________ " + BILLING_FILE + " malformed: " + e);
			return false;
		}
		for (Map.Entry<String, OperatorBilling> channel : channels.entrySet()) {
			FeeModuleInfo.addBillingInfo(channel.getKey(), channel.getValue());
		}
		return true;
	}

	private static String attr(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? "" : value;
	}

	private static int number(XmlPullParser parser, String name) {
		String value = attr(parser, name);
		// An absent value gives 0. A non-numeric value throws NumberFormatException, which fails
		// the whole parse.
		return "".equals(value) ? 0 : Integer.parseInt(value);
	}
}
