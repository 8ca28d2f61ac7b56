/*
 * Static helpers that read the channel from manifest meta-data, test whether a named process is in
 * the foreground, and test for an active Wi-Fi connection. Each returns "" or false instead of
 * throwing when the system service or the data is absent.
 */
package com.calrevex.util;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * 应用和系统状态
 */
public class AppUtil {

	/** manifest里application的meta-data名，值为渠道号 */
	public static final String META_APP_SOURCE = "APP_SOURCE";

	/** 读取渠道号，没有时返回"" */
	public static String getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// Numeric meta-data values come back as Integer, so String.valueOf is used instead of
			// a cast. For example, a channel of 1001 gives "1001".
			if (meta != null && meta.get(META_APP_SOURCE) != null) {
				return String.valueOf(meta.get(META_APP_SOURCE));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** packageName的进程是否在前台 */
	public static boolean isAppOnForeground(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			// No ActivityManager, or no process list, counts as not in the foreground.
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a process whose name equals packageName exactly counts, and only at
			// IMPORTANCE_FOREGROUND. Visible or service levels give false.
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** 当前是否连着WIFI */
	public static boolean isWifiContected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, a network that is not connected, or any type other than Wi-Fi gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
