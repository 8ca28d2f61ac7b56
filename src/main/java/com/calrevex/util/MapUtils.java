/*
 * Builds a geo: view intent for a point and finds every activity that can handle it. It launches
 * the only match directly, or shows a chooser dialog when there are several.
 */
package com.calrevex.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import unnamed.RouteMapAdapter;

/**
 * 用手机上的地图应用打开影院位置
 */
public class MapUtils {

	/** 一个能打开位置的地图应用 */
	public static class RouteMapInfo {
		public Drawable icon;
		public String name;
		public Intent intent;
	}

	/**
	 * 用geo:纬度,经度?q=名称 找地图应用：没有时返回false；只有一个时直接打开，
	 * 多个时弹出列表让用户选。
	 */
	public static boolean selectMap(final Activity activity, String pointY, String pointX, String name) {
		// pointY goes first, as latitude. Example: 31.2, 121.4 and name X give
		// geo:31.2,121.4?q=31.2,121.4(X).
		Uri uri = Uri.parse("geo:" + pointY + "," + pointX + "?q=" + pointY + "," + pointX + "("
				+ (name == null ? "" : Uri.encode(name)) + ")");
		Intent geo = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(geo, 0);
		if (list == null || list.isEmpty()) {
			return false;
		}
		final List<RouteMapInfo> routes = new ArrayList<RouteMapInfo>();
		for (ResolveInfo info : list) {
			RouteMapInfo route = new RouteMapInfo();
			route.icon = info.loadIcon(pm);
			route.name = String.valueOf(info.loadLabel(pm));
			// Each app gets its own copy of the intent, made explicit with that app's class name
			// so only that app opens it.
			route.intent = new Intent(geo);
			route.intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			routes.add(route);
		}
		if (routes.size() == 1) {
			activity.startActivity(routes.get(0).intent);
			return true;
		}
		// Returns true as soon as the dialog shows, before the user picks; which is used as an
		// index into routes.
		new AlertDialog.Builder(activity).setTitle("选择地图")
				.setAdapter(new RouteMapAdapter(activity, routes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(routes.get(which).intent);
					}
				}).show();
		return true;
	}
}
