package com.calrevex.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;

import unnamed.AlixServiceConnection;

/**
 * Hands an order to the Alipay service (IAlixPay) and sends its result string back to the
 * caller's handler. The service lives in the Alipay wallet (when built with true) or in the
 * Alipay secure-pay service app (false).
 */
public class MobileSecurePayer {
	static final String TAG = "MobileSecurePayer";

	/** How long a payment waits for the service to connect. */
	private static final long CONNECT_TIMEOUT_MS = 30000;

	/** Guards alixPay; AlixServiceConnection notifies it when the service is connected. */
	public final Object lock = new Object();
	public IAlixPay alixPay = null;

	private final boolean viaWallet;
	private volatile boolean paying = false;

	public MobileSecurePayer(boolean viaWallet) {
		this.viaWallet = viaWallet;
	}

	/**
	 * Binds the service and pays orderInfo on a worker thread. The service's result string comes
	 * to callback as a message with what = myWhat and obj = the result, or null when it cannot be had.
	 *
	 * @return false when a payment is already running or the service cannot be bound
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int myWhat, Activity activity) {
		// One payment at a time per payer. The flag is cleared when binding fails or when the
		// worker ends.
		if (paying) {
			return false;
		}
		paying = true;
		// The application context is used for both bind and unbind, so the binding does not hang
		// on the activity's lifetime.
		final Context context = activity.getApplicationContext();
		final AlixServiceConnection connection = new AlixServiceConnection(this);
		Intent intent = new Intent(IAlixPay.class.getName());
		// setPackage makes the intent explicit to the chosen Alipay app.
		intent.setPackage(viaWallet ? MobileSecurePayHelper.WALLET_PACKAGE : MobileSecurePayHelper.PLUGIN_PACKAGE);
		boolean bound;
		try {
			bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			BaseHelper.log(TAG, "Alipay service not bound");
			paying = false;
			return false;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					IAlixPay service;
					synchronized (lock) {
						// Waits only when the service has not connected yet; the connection sets
						// alixPay and notifies lock. Waking without a connection counts as no
						// service.
						if (alixPay == null) {
							lock.wait(CONNECT_TIMEOUT_MS);
						}
						service = alixPay;
					}
					// No connection within CONNECT_TIMEOUT_MS (30 s): the caller gets obj null.
					if (service == null) {
						BaseHelper.log(TAG, "Alipay service did not connect");
						callback.sendMessage(callback.obtainMessage(myWhat, null));
						return;
					}
					// A blocking call into the service; it runs on this worker and never on the
					// calling thread.
					String result = service.Pay(orderInfo);
					BaseHelper.log(TAG, "pay result: " + result);
					callback.sendMessage(callback.obtainMessage(myWhat, result));
				} catch (Exception e) {
					e.printStackTrace();
					callback.sendMessage(callback.obtainMessage(myWhat, null));
				} finally {
					try {
						context.unbindService(connection);
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (lock) {
						// Cleared so the next payment waits for its own connection instead of
						// reusing this one.
						alixPay = null;
					}
					// Reset last, after unbind, so a new pay can start only once this one is fully
					// done.
					paying = false;
				}
			}
		}).start();
		return true;
	}
}
