// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, not served by any registry).
// Keeps the options; LocationClient reads only openGps (whether the GPS provider is asked).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	String coorType;
	int scanSpan;
	String addrType;
	int priority;
	int poiNumber;
	boolean poiExtraInfo;
	boolean cacheDisabled;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}
}
