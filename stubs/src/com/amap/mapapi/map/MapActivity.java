// Stand-in for com.amap.mapapi.map.MapActivity (AMap map SDK, not served by any registry):
// a plain Activity for screens holding a MapView.
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
