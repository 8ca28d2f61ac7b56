package com.calrevex.alipay;

import android.util.Log;

/**
 * Small helpers of the Alipay payment code.
 */
public class BaseHelper {

	public static void log(String tag, String info) {
		// String.valueOf logs a null info as the text "null".
		Log.i(tag, String.valueOf(info));
	}
}
