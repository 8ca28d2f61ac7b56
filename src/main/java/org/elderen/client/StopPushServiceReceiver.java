/*
 * Stops the push channel when a broadcast's "fromApp" extra names a package other than this one. A
 * broadcast carrying this app's own package name is logged and ignored, and a missing extra counts
 * as another package.
 */
package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.LogTagFactory;
import unnamed.PushServiceController;

public class StopPushServiceReceiver extends BroadcastReceiver {
	
	private static final String TAG = LogTagFactory.makeLogTag(ConnectivityReceiver.class);

	public StopPushServiceReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String fromApp = intent.getStringExtra("fromApp");
		Log.d(TAG, "StopPushService >>> context===" + fromApp);
		String myPkg = context.getApplicationInfo().packageName;
		// The package name comes from getApplicationInfo, so it is never null, and equals(null) is
		// simply false.
		if(!myPkg.equals(fromApp)){
			PushServiceController psc = new PushServiceController(context);
			psc.stopPushService(); //停止推送通道
			Log.d(TAG, "StopPushService >>> over");
		}
	}


}
