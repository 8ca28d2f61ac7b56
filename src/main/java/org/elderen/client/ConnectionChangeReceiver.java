/*
 * Starts or stops NotificationService whenever a connectivity broadcast arrives, depending on
 * whether an active network is connected. Each start or stop runs on its own new thread. A start
 * waits three seconds before sending the service intent, while a stop goes out at once. The app,
 * manager and network fields are overwritten on every broadcast and only used inside onReceive.
 */
package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calrevex.CalrevexApp;

import unnamed.LogTagFactory;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = LogTagFactory.makeLogTag(NotificationService.class);
	CalrevexApp app;
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;


	public ConnectionChangeReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast assumes the application object is a CalrevexApp; any other application class
		// would throw ClassCastException here.
		app = (CalrevexApp)context.getApplicationContext();
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network (null) counts as disconnected, as does a network that exists but is
		// not yet connected.
		if(networkInfo!=null && networkInfo.isConnected()){
			//网络连接时启动推送服务
			startNotificationService(context);
		}else {
			//网络断开时停止推送服务
			stopNotificationService(context);
		}
	}

	/**
	 * Runs on a fresh thread so the three-second sleep never blocks the broadcast thread that
	 * calls onReceive.
	 */
	public void startNotificationService(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				// An interrupted sleep is ignored and the service is still started, just earlier
				// than three seconds.
				try {
					Thread.sleep(3 * 1000);//延迟3s启动推送服务
				} catch (InterruptedException e) {
					// Do nothing
				}
				Log.e(TAG,"startService NotificationService");
				Intent mIntent = NotificationService.getIntent();
				context.startService(mIntent);
			}
		}).start();
	}

	/**
	 * There is no delay here, so a stop can reach the service before a start from an earlier
	 * broadcast that is still sleeping.
	 */
	public void stopNotificationService(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				Log.e(TAG,"stopService NotificationService");
				Intent mIntent = NotificationService.getIntent();
				context.stopService(mIntent);
			}
		}).start();
	}
}
