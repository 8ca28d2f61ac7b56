// Stand-in for com.amap.mapapi.map.MyLocationOverlay (AMap map SDK, not served by any registry):
// draws a dot at the device's last known location (Android LocationManager), taken when
// enableMyLocation() is called. There is no compass.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint();
	private GeoPoint myLocation = null;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setAntiAlias(true);
		paint.setColor(0xFF3377FF);
	}

	/** @return false: the stand-in has no compass */
	public boolean enableCompass() {
		return false;
	}

	/** @return true when the device knows a location */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return false;
		}
		Location newest = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission
			} catch (IllegalArgumentException e) {
				// provider not on this device
			}
		}
		if (newest == null) {
			return false;
		}
		myLocation = new GeoPoint((int) (newest.getLatitude() * 1E6), (int) (newest.getLongitude() * 1E6));
		mapView.invalidate();
		return true;
	}

	/** The stand-in has no compass to stop. */
	public void disableCompass() {
	}

	/** The stand-in takes no location updates to stop; the last dot stays. */
	public void disableMyLocation() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || myLocation == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(myLocation, null);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
