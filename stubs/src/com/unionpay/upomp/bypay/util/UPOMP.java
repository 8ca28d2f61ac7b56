// Stand-in for com.unionpay.upomp.bypay.util.UPOMP (UnionPay UPOMP payment plug-in, not served by any registry).
// Billing stand-in: no payment is made. After init() the pay result is the plug-in's
// "user quit" answer (respCode 0001, respDesc 中途退出), i.e. unpaid. Only a test may set another answer.
package com.unionpay.upomp.bypay.util;

public class UPOMP {
	private static final String UNPAID = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<upomp application=\"LanchPay.Rsp\"><respCode>0001</respCode><respDesc>中途退出</respDesc></upomp>";

	private static String answer = UNPAID;
	private static String payResult = null;

	/** For tests only: the result XML that init() makes the next pay result. */
	public static void setAnswer(String resultXml) {
		answer = resultXml;
	}

	/** Starts a payment session; its result is the answer. */
	public static void init() {
		payResult = answer;
	}

	/** The result XML of the last payment session, or null when none was started. */
	public static String getPayResult() {
		return payResult;
	}
}
