/*
 * Collects AppInfo entries during parsing; addItem appends and increments a counter that
 * getAppInfoCount returns, while getAppInfo reads by zero-based index.
 */
package com.calrevex.xml.model;

import java.util.List;
import java.util.Vector;

public class AppInfoFeed extends Feed {

	private List<AppInfo> appInfoList = new Vector<AppInfo>(0);

	private int appInfoCount = 0;

	public List<AppInfo> getAppInfoList() {
		return appInfoList;
	}

	/** 只能在解析时使用 */
	public int addItem(AppInfo information) {
		appInfoList.add(information);
		appInfoCount++;
		return appInfoCount;
	}

	public AppInfo getAppInfo(int index) {
		return appInfoList.get(index);
	}

	public int getAppInfoCount() {
		return appInfoCount;
	}

}
