package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Registered by NotificationService while it runs; logs each change of the network the push
 * channel would use.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectivityReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which is logged as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected also counts as unavailable.
		if (info != null && info.isConnected()) {
			Log.d(TAG, "Network connected: " + info.getTypeName());
		} else {
			Log.d(TAG, "Network unavailable");
		}
	}
}
