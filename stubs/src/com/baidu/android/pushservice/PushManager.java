// Stand-in for com.baidu.android.pushservice.PushManager (Baidu push SDK, not served by any registry).
// There is no push server here, so there is nothing to stop, and a bind always fails.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	/**
	 * Answers as the push service answers a bind, with its RECEIVE broadcast (method_bind) to the
	 * app's receiver: error 10001, the network error, as no push server can be reached.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent answer = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		answer.setPackage(context.getPackageName());
		answer.putExtra("method", "method_bind");
		answer.putExtra("error_msg", 10001);
		context.sendBroadcast(answer);
	}

	public static void stopWork(Context context) {
	}
}
