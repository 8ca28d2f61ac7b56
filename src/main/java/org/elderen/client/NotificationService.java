package org.elderen.client;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

/**
 * The push client's background service. It runs while the network is up and follows the
 * connection through ConnectivityReceiver; the push server it would talk to is not part of the
 * app, so it opens no connection.
 */
public class NotificationService extends Service {
	private static final String TAG = NotificationService.class.getSimpleName();
	public static final String SERVICE_NAME = "org.elderen.client.NotificationService";

	private ConnectivityReceiver connectivityReceiver;

	/** The explicit intent that starts or stops this service in the app's package. */
	public static Intent getIntent() {
		Intent intent = new Intent(SERVICE_NAME);
		// Naming the class makes the intent explicit, so only this service in the app's package
		// receives it.
		intent.setClassName("com.calrevex", SERVICE_NAME);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		connectivityReceiver = new ConnectivityReceiver();
		// Registered here and unregistered in onDestroy; the two must stay paired, since
		// unregistering a receiver that is not registered throws.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system restart the service after killing it; the restart may pass a
		// null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound.
		return null;
	}
}
