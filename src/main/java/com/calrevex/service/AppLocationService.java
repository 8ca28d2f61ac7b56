/*
 * Watches location fixes while the app is in the foreground, turns a usable fix into a city name
 * and code, and publishes them through the app session and broadcasts. LocationHelper delivers
 * fixes to LocationUpdateListener, which stores the location and queues a lookup on a
 * single-thread executor. resolveCityName tries GPSUtil.getLocalCity when the Google maps class
 * loads. Otherwise, or on an empty answer, it uses GeocodeTask's HTTP reverse geocode, whose
 * answer comes back through the geocodedCity field. lookupCityCode maps the name to a code through
 * CityDao.
 */
package com.calrevex.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.calrevex.CalrevexApp;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.util.AppUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.GPSUtil;
import com.calrevex.util.HttpUtil;
import com.calrevex.util.MyAsyncTask;
import com.calrevex.util.StringUtils;
import com.calrevex.xml.model.City;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.CityDao;
import unnamed.LocationHelper;
import unnamed.LocationValidator;

public class AppLocationService extends Service {
	private String logTag = AppLocationService.class.getSimpleName();
	private ExecutorService executor;
	/**
	 * Written by GeocodeTask.reverseGeocode, holding the stripped city name or an empty string on
	 * failure, and read back by resolveCityName right after that call.
	 */
	private String geocodedCity = null;
	private LocationHelper.OnLocationListener locationListener;
	private LocationHelper locationHelper = null;
	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One thread runs the lookups one at a time in the order fixes arrive, away from the
		// thread that delivers the fix.
		executor = Executors.newSingleThreadExecutor();
		locationHelper = LocationHelper.getInstance();
		locationListener = new LocationUpdateListener();
		locationHelper.requestLocationUpdates(getApplicationContext(), locationListener);
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each member is created only when missing, so a start request on an already-created
		// service registers no second listener.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		if (locationHelper == null) {
			locationHelper = LocationHelper.getInstance();
		}
		if (locationListener == null) {
			locationListener = new LocationUpdateListener();
			locationHelper.requestLocationUpdates(getApplicationContext(), locationListener);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.e(logTag, "onDestroy");
		locationHelper.release();
		// shutdownNow drops queued lookups and interrupts the one in progress.
		executor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/* listen GPS location changes */
	class LocationUpdateListener implements LocationHelper.OnLocationListener {
		@Override
		public void onLocationChanged(final Location location) {
			if (location != null && LocationValidator.isValid(location)
					&& AppUtil.isAppOnForeground(getApplicationContext(), getPackageName())) {
				CalrevexApp.getSession().put("gps_cur_location", location);
				if (executor != null) {
					executor.submit(new Runnable() {
						@Override
						public void run() {
							String cityName = null;
							// Any exception from the lookup is swallowed and leaves cityName null,
							// so the blank check below skips this fix.
							try {
								cityName = resolveCityName(location);
							} catch (Exception e) {
							}
							if(StringUtils.isNotBlank(cityName)){
								// The code is null when CityDao has no city of that name. It is
								// still stored in the session, but the place-change alert below is
								// then not sent.
								String cityCode = lookupCityCode(cityName);
								CalrevexApp.getSession().put("gps_cityname", cityName);
								CalrevexApp.getSession().put("gps_citycode", cityCode);
								String city_name = (String) CalrevexApp
										.getSession().get("city_name");
								// Updates stop once a fix resolves to a non-blank name.
								locationHelper.stopLocationUpdates();
								
								sendBroadcast(new Intent("notice_change"));
								/**
								 * when get the citycode then go changing..
								 * 
								 * 1. the city is not the city which used to
								 * choosed just now 2. the city code is not null
								 * 3. the program is running at the forground 4.
								 * the user has not just selected a city 5.
								 * the hot movie list was created
								 */
								if (!cityName.equals(city_name)
										&& StringUtils.isNotEmpty(cityCode)
										&& AppUtil.isAppOnForeground(getApplicationContext(), getPackageName())
										&& !Constant.SELECTED_CHANGE_CITY
										&& HotMovieFragment.hotMovieCreated) {
									// If the session has no city_name, the equals test is false,
									// so a resolved name with a known code raises the alert when
									// the remaining conditions hold.
									sendBroadcast(new Intent(
											"notice_change_place_alert"));
								}
							}
						}
					});
				}
			}
		}
	}

	private String lookupCityCode(String cityName) {
		CityDao dao = CityDao.getInstance(this.getApplicationContext());
		City city = dao.findByName(cityName);
		// A name with no stored city yields a null code.
		String result = (city != null) ? city.citycode : null;
		return result;
	}

	private String resolveCityName(Location location) {
		String cityName = null;
		if (location != null) {
			try {
				// judging the map system
				Class.forName("com.google.android.maps.MapActivity");
				String currCity = GPSUtil.getLocalCity(this, location);
				if (StringUtils.isEmpty(currCity)) {
					// google result is null that will get the city through
					// baidu geocode
					new GeocodeTask().reverseGeocode(location.getLatitude() + "",
							location.getLongitude() + "");
					// geocodedCity is read after the lookup has finished on this thread, so it
					// holds the result for this location.
					if (geocodedCity != null) {
						// After a failed geocode this copies an empty string, which the caller's
						// blank check rejects.
						cityName = geocodedCity;
					}
				} else {
					cityName = currCity;
				}
			} catch (Exception e) {
				// no google map
				// taking the geocoded city code
				new GeocodeTask().reverseGeocode(location.getLatitude() + "",
						location.getLongitude() + "");
				if (geocodedCity != null) {
					cityName = geocodedCity;
				}
			}
		}

		return cityName;
	}

	class GeocodeTask extends MyAsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return reverseGeocode((String[]) params);
		}

		/**
		 * resolveCityName calls this directly rather than through execute, so it runs
		 * synchronously on the executor thread.
		 */
		protected Integer reverseGeocode(String... location) {
			// The coordinates use the default double-to-string form, e.g. 31.23 and 121.47 give
			// location=31.23,121.47.
			String url = "http://api.map.baidu.com/geocoder?location=" + location[0] + ","
					+ location[1] + "&output=json&key="
					+ "YOUR_BAIDU_MAP_KEY";
			int result = 1;
			String cityName = null;
			try {
				String string = HttpUtil.openUrl(url, "GET", null, null);
				JSONObject jsonObject = new JSONObject(string);
				String cityString = jsonObject.getJSONObject("result")
						.getJSONObject("addressComponent").getString("city");
				// strip the trailing "city" character
				if (cityString.indexOf("市") >= 0) {
					// The name is cut at the first 市, so 北京市 becomes 北京, and any name without that
					// character is kept whole.
					cityName = cityString.substring(0, cityString.indexOf("市"));
				} else {
					cityName = cityString;
				}
				geocodedCity = cityName;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a missing JSON key, stores an empty name and returns -2.
				// resolveCityName ignores the return value and reads only the field.
				geocodedCity = "";
				result = -2;
			}
			return result;
		}
	}
}
