// Stand-in for com.baidu.android.pushservice.PushManager (Baidu push SDK, not served by any registry).
// There is no push server here, so there is nothing to stop.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void stopWork(Context context) {
	}
}
