// Stand-in for com.amap.mapapi.map.Projection (AMap map SDK, not served by any registry):
// Web Mercator pixels (256 px tiles, 2^zoom tiles across the world) placed so that the map
// centre falls on the middle of the view.
package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = 256 * Math.pow(2, mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		double dx = (worldX(point) - worldX(center)) * scale;
		double dy = (worldY(point) - worldY(center)) * scale;
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + dx);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 + dy);
		return out;
	}

	/** 0..1 from west to east. */
	private static double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	/** 0..1 from north to south. */
	private static double worldY(GeoPoint p) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
