/*
 * Sets the static BaseActivity.bCancleDownload flag to true on every broadcast it receives,
 * without checking the action.
 */
package com.calrevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevex.a.BaseActivity;

public class DownLoadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseActivity.bCancleDownload = true;
	}
}
