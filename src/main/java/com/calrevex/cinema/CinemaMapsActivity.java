/*
 * Shows one cinema on a map, centred on coordinates and a name passed in the launching intent,
 * together with a my-location overlay. Setup runs once in onCreate, and onResume and onPause then
 * switch the location overlay's compass and position tracking on and off. The next button's click
 * builds a directions URL from the user's last stored location to the cinema and opens it,
 * targeting the Google Maps activity when its class can be loaded. The LocationListener callbacks
 * are empty, so the stored start point never changes after setup.
 */
package com.calrevex.cinema;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.baidu.location.BDLocation;
import com.calrevex.CalrevexApp;
import com.calrevex.unicom.R;
import com.calrevex.view.CustomListOverlay;
import com.calrevex.view.MapItemStub;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 影院地图定位
 */
public class CinemaMapsActivity extends MapActivity implements LocationListener, View.OnClickListener {
	public CalrevexApp app;
	private MapView mapView;
	private MapController mapController;
	private Button backButton;
	private TextView titleView;
	private Button nextButton;
	private Double pointY;
	private Double pointX;
	private Double currentLongitude;
	private Double currentLatitude;
	private MyLocationOverlay myLocationOverlay;
	public String TAG = CinemaDetailActivity.class.getSimpleName();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_maps);
		app = (CalrevexApp) getApplication();
		// initMap reads the view fields that initViews fills, so the two must run in this order.
		try {
			initViews();
			initMap();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay stays null until initMap gets far enough to create it, so the lifecycle
		// hooks check before using it.
		if (myLocationOverlay != null) {
			myLocationOverlay.enableCompass();
			myLocationOverlay.enableMyLocation();
		}
	}

	@Override
	protected void onPause() {
		// Mirrors onResume so compass and location updates stop while the activity is not in the
		// foreground.
		if (myLocationOverlay != null) {
			myLocationOverlay.disableCompass();
			myLocationOverlay.disableMyLocation();
		}
		super.onPause();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.top_title);
		nextButton = (Button) findViewById(R.id.btn_next);
		mapView = (MapView) findViewById(R.id.cinema_mapview);
	}

	private void initMap() {
		backButton.setVisibility(View.GONE);
		nextButton.setText("查看路线");
		nextButton.setVisibility(View.GONE);
		nextButton.setOnClickListener(this);
		nextButton.setTextColor(Color.WHITE);

		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);
		mapView.setSatellite(false);
		mapController = mapView.getController();
		mapController.setZoom(16);

		// The start point comes from the shared session; if no location is stored,
		// currentLongitude and currentLatitude stay null.
		BDLocation gpsMap = (BDLocation) CalrevexApp.session.get("gps_cur_location");
		if (gpsMap != null) {
			currentLongitude = gpsMap.getLongitude();
			currentLatitude = gpsMap.getLatitude();
		}
		Intent intent = getIntent();
		titleView.setText(intent.getStringExtra("cinemaName"));
		// Each coordinate falls back to the given default when the intent has no extra for it.
		pointX = intent.getDoubleExtra("pointX", 31.234914894041356);
		pointY = intent.getDoubleExtra("pointY", 121.47494494915009);
		String cinemaName = intent.getStringExtra("cinemaName");
		String address = intent.getStringExtra("address");
		String logo = intent.getStringExtra("logo");

		// GeoPoint takes integer millionths of a degree, pointY first: each value is multiplied by
		// 1E6 and truncated. For example, the default 121.47494494915009 becomes 121474944 and
		// 31.234914894041356 becomes 31234914.
		GeoPoint centerPoint = new GeoPoint((int) (pointY * 1E6), (int) (pointX * 1E6));

		mapController.setCenter(centerPoint);
		mapView.getController().animateTo(centerPoint);

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		// Clearing first leaves the map with just the location overlay and then the cinema
		// overlay.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(myLocationOverlay);

		CustomListOverlay cinemaOverlay = new CustomListOverlay(this, mapView, false);
		List<MapItemStub> mapItemStubs = new ArrayList<MapItemStub>();
		
		// One item at the cinema point is paired with one stub that carries the logo, name and
		// address shown for it.
		cinemaOverlay.addOverlayItem(new OverlayItem(centerPoint, null, null));
		mapItemStubs.add(new MapItemStub(logo, cinemaName, address, null, 1));
		cinemaOverlay.setStubs(mapItemStubs);
		mapView.getOverlays().add(cinemaOverlay);
		// The Handler is created on the UI thread, so the toast runs there one second after setup,
		// on every launch.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(CinemaMapsActivity.this, "您还没有安装地图应用，安装后体验更佳", Toast.LENGTH_SHORT).show();
			}
		}, 1000);
	}


	/**
	 * Location.distanceBetween writes metres into distance[0]. The result is converted to
	 * kilometres with one decimal, for example 1534 m gives "1.5". The arguments are start
	 * latitude, start longitude, end latitude and end longitude.
	 */
	public String getDistance(double dPointXa, double dPointYa, double dPointXb, double dPointYb) {
		float[] distance = new float[1];
		Location.distanceBetween(dPointXa, dPointYa, dPointXb, dPointYb, distance);
		String dis = new DecimalFormat("0.0").format(distance[0] / 1000);
		return dis;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onClick(View v) {
		// Only nextButton registers this activity as its listener, so the view is not inspected.
		// The saddr start comes from the session location and the daddr destination from the
		// intent coordinates.
		String directionsUrl = "http://ditu.google.cn/maps?f=d&source=s_d&saddr=" + currentLatitude + "," + currentLongitude + "&daddr="
				+ pointY + "," + pointX + "&hl=zh";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(directionsUrl));
		// When the class check passes, the intent is pinned to the Maps activity. Otherwise the
		// plain ACTION_VIEW intent lets the system choose any handler for the URL.
		boolean exist = isGoogleMapExist();
		if (true == exist) {
			intent.addFlags(0);
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		}
		startActivity(intent);
	}

	/**
	 * Class.forName succeeds only if the maps library class can be loaded by this app. On failure
	 * the method shows a toast as a side effect and returns false.
	 */
	public boolean isGoogleMapExist() {
		boolean isMapExit = false;
		try {
			Class.forName("com.google.android.maps.MapActivity");
			isMapExit = true;
		} catch (Exception e) {
			Toast.makeText(this, "对不起! google地图不可用", Toast.LENGTH_SHORT).show();
			isMapExit = false;
		}
		return isMapExit;
	}
}
