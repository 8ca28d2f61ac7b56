/*
 * Bean describing one app by name, version, description, icon, size and URL, all kept as strings.
 */
package com.calrevex.xml.model;

public class AppInfo {

	private String appName;
	private String appVersion;
	private String appDesc;
	private String appIcon;
	private String appSize;
	private String appURL;

	/**
	 * The accessors for appDesc are spelled getAppdesc and setAppdesc, so callers must use that
	 * spelling.
	 */
	public String getAppdesc() {
		return appDesc;
	}

	public void setAppdesc(String appdesc) {
		this.appDesc = appdesc;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppURL() {
		return appURL;
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}

}
