// Stand-in for com.tenpay.android.oneclickpay.open.Tenpay (Tenpay one-click pay SDK, not served by any registry).
// Billing stand-in: no payment is made. Every call answers through the given callback, on the main
// thread, with a failure code (unpaid / no binding). Only a test may set another answer.
package com.tenpay.android.oneclickpay.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tenpay {
	private static String answerCode = "-1";
	private static String answerMsg = "支付未完成";

	/** For tests only: the code and message every later call answers with. */
	public static void setAnswer(String code, String msg) {
		answerCode = code;
		answerMsg = msg;
	}

	public static void pay(Context context, String bargainorId, String userId, String tokenId,
			String bankType, String timestamp, String sign, IPayCallback callback) {
		answer(callback);
	}

	public static void queryPayBindStatus(Context context, String bargainorId, String userId,
			String timestamp, String sign, IPayCallback callback) {
		answer(callback);
	}

	private static void answer(final IPayCallback callback) {
		final String code = answerCode;
		final String msg = answerMsg;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onPayCallback(code, msg);
			}
		});
	}
}
