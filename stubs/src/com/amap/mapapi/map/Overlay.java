// Stand-in for com.amap.mapapi.map.Overlay (AMap map SDK, not served by any registry):
// something MapView draws over the map and offers taps to.
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** @return true when the overlay used the touch */
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
