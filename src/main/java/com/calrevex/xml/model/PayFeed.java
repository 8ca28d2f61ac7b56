/*
 * Holds payment responses: a Vector of Pay entries with a count, order totals as strings, a static
 * name map and string constants for parameter names. getPayValue looks up a named parameter in the
 * first Pay only.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PayFeed extends Feed {
	private int payCount;

	private List<Pay> payList;

	public String tradeNo;
	public String totalAmout;
	public String discountAmount;
	public String due;
	public String requestMethod;
	public PayFeed() {
		payCount = 0;
		payList = new Vector<Pay>(0);
	}

	public int addItem(Pay pay) {
		payList.add(pay);
		payCount++;
		return payCount;
	}

	/**
	 * Maps lowercase keys to field names of Pay ("payurl" to payUrl) and of PayParam (paramName,
	 * paramValue).
	 */
	private static HashMap<String, String> parserPropertyMap4 = new HashMap<String, String>();
	static {
		parserPropertyMap4.put("payurl", "payUrl");
		parserPropertyMap4.put("paramname", "paramName");
		parserPropertyMap4.put("paramvalue", "paramValue");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return parserPropertyMap4;
	}

	public List<Pay> getPayList() {
		return payList;
	}

	public int getPayCount() {
		return payCount;
	}
	
	/**
	 * Parameter-name strings usable as the argument to getPayValue.
	 */
	public static final String TOKENID = "token_id";
	public static final String BANKTYPE = "bank_type";
	public static final String SIGN = "sign";
	public static final String BARGAINOR = "bargainor_id";
	public static final String TIMESTAMP = "timestamp";
	public static final String USERID = "user_id";
	public static final String QRY_BANKCARD_SIGN ="qryBankcardSign";

	/**
	 * Scans the first Pay's params in order and returns the value of the first whose name equals
	 * payUrl ignoring case, so "SIGN" finds "sign"; no match gives null. getPayParams must not be
	 * null. A param with a null name is skipped, because equalsIgnoreCase(null) is false.
	 */
	public String getPayValue(String payUrl) {
		// An empty payList is rejected before get(0) is called.
		if (payList != null && !payList.isEmpty() && payList.get(0) != null && !StringUtils.isBlank(payUrl)) {
			List<PayParam> payParamList = payList.get(0).getPayParams();
			for (int i = 0; i < payParamList.size(); i++) {
				PayParam payParam = payParamList.get(i);
				if (payUrl.equalsIgnoreCase(payParam.getParamName())) {
					return payParam.getParamValue();
				}
			}
		}
		return null;
	}

	/**
	 * WX_SIGN and WX_TIMESTAMP hold the same strings as SIGN and TIMESTAMP, so either constant
	 * finds the same param.
	 */
	public static final String WX_PACKAGE = "package";
	public static final String WX_SIGN = "sign";
	public static final String WX_NONCESTR = "noncestr";
	public static final String WX_TIMESTAMP = "timestamp";
	public static final String WX_PREPAY_ID = "prepayid";
	public static final String WX_PARTNER_ID = "partnerid";
	public static final String WX_APP_ID = "appid";
	public static final String WX_APP_KEY = "appkey";

}
