/*
 * Logs the type name of the active network and of the mobile network on each connectivity
 * broadcast, skipping any that are null. It changes no state.
 */
package com.calrevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrevex.util.Utils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Either lookup can be null, for example when no network is active, and the checks below
		// then skip that log line.
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (activeNetInfo != null) {
			Utils.Log(">>", "Active Network Type : " + activeNetInfo.getTypeName());
		}

		if (mobNetInfo != null) {
			Utils.Log(">>", "Mobile Network Type : " + mobNetInfo.getTypeName());
		}

	}
}
