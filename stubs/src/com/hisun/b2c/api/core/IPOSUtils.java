// Stand-in for com.hisun.b2c.api.core.IPOSUtils (China Mobile 10086 / Hisun B2C payment SDK, not served by any registry).
// Billing stand-in: no payment is made. iPay answers through the given handler, with the given
// message code, a response whose RESULT_MESSAGE says the payment was cancelled. Only a test may
// set another answer.
package com.hisun.b2c.api.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class IPOSUtils {
	private static String answer = "支付已取消";

	/** For tests only: the RESULT_MESSAGE text later payments answer with. */
	public static void setAnswer(String resultMessage) {
		answer = resultMessage;
	}

	private final Activity activity;

	public IPOSUtils(Activity activity) {
		this.activity = activity;
	}

	public void iPay(String requestXml, int what, Handler handler) {
		Message msg = handler.obtainMessage(what);
		msg.obj = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE><RESULT_CODE>1</RESULT_CODE><RESULT_MESSAGE>"
				+ answer + "</RESULT_MESSAGE></RESPONSE>";
		handler.sendMessage(msg);
	}
}
