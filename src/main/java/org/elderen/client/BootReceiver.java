package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PushServiceController;

/**
 * This broadcast receiver is used to start push service.
 * 
 */

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver() {

	}

	/**
	 * Starts the push service for any broadcast. The intent's action is never checked.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		PushServiceController psc = new PushServiceController(context);
		psc.startPushService();
	}
}
