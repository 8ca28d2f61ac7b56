/*
 * Reverse-geocodes a location with the platform Geocoder and returns the locality name of the
 * first result.
 */
package com.calrevex.util;

import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

/**
 * 用系统的Geocoder取城市名
 */
public class GPSUtil {

	/** 位置所在城市名（去掉末尾的“市”），取不到时返回null */
	public static String getLocalCity(Context context, Location location) {
		if (location == null || !Geocoder.isPresent()) {
			return null;
		}
		try {
			// A synchronous lookup that may use the network and asks for one result. Any exception
			// is printed and reported as null.
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			String city = addresses.get(0).getLocality();
			// Example: 上海市 becomes 上海.
			if (city != null && city.endsWith("市")) {
				city = city.substring(0, city.length() - 1);
			}
			return city;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
