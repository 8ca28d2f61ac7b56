// Stand-in for com.tenpay.android.oneclickpay.open.IPayCallback (Tenpay one-click pay SDK, not served by any registry).
package com.tenpay.android.oneclickpay.open;

public interface IPayCallback {
	/** code "0" means success; any other code is a failure, msg says why. */
	void onPayCallback(String code, String msg);
}
