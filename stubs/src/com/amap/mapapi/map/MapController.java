// Stand-in for com.amap.mapapi.map.MapController (AMap map SDK, not served by any registry):
// sets a MapView's zoom and centre; animateTo moves at once.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
