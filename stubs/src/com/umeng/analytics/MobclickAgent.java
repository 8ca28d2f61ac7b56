// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK, not served by any registry).
// Records the calls in memory and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> calls = new ArrayList<String>();

	private static synchronized void record(String call) {
		calls.add(call);
	}

	/** The calls recorded so far, e.g. "onResume:com.calrevex.main.HotMovieFragment". */
	public static synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}

	public static void onError(Context context) {
		record("onError:" + context.getClass().getName());
	}

	public static void onResume(Context context) {
		record("onResume:" + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("onPause:" + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent:" + eventId + ":" + label);
	}
}
