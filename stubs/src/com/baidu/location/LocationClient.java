// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, not served by any registry).
// A device stand-in: start() and requestLocation() take the newest last known location of Android's
// LocationManager (GPS when the option opens it, network, passive providers) and deliver it as a
// BDLocation to the registered listeners on the main thread. City and address come from Android's
// Geocoder when one is present and answers; otherwise the city comes from the Baidu reverse geocoder
// (host from the setting calrevex.geocoderUrl), and stays null when that fails too. Coordinates are passed on as
// the device gives them (no Baidu coordinate conversion). There is no periodic scan: one fix per call,
// and nothing is delivered when the device knows no location.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	/** The Baidu access key; not needed by the device stand-in. */
	public void setAK(String ak) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		locate();
	}

	/** @return 0 when a request was made, 1 when the client is not started */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		locate();
		return 0;
	}

	public void stop() {
		started = false;
	}

	private void locate() {
		final Location location = lastKnownLocation();
		// With no fix this stub delivers nothing, while the Baidu SDK still calls
		// onReceiveLocation, with an error location type.
		if (location == null) {
			return;
		}
		if (!Geocoder.isPresent()) {
			deliver(location, null);
			return;
		}
		final Geocoder geocoder = new Geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1,
					new Geocoder.GeocodeListener() {
						public void onGeocode(List<Address> addresses) {
							deliver(location, addresses);
						}

						public void onError(String errorMessage) {
							deliver(location, null);
						}
					});
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				deliver(location, addresses);
			}
		}).start();
	}

	/** true in the thread that already asked the reverse geocoder */
	private static final ThreadLocal<Boolean> looked = new ThreadLocal<Boolean>();

	/** The reverse geocoder's city for the location as one address, or null. */
	private List<Address> geocode(Location location) {
		looked.set(Boolean.TRUE);
		String host = System.getProperty("calrevex.geocoderUrl", "http://api.map.baidu.com/geocoder");
		try {
			URL url = new URL(host + "?location=" + location.getLatitude() + "," + location.getLongitude() + "&output=json");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			JSONObject json = new JSONObject(new String(buf.toByteArray(), "UTF-8"));
			String city = json.getJSONObject("result").getJSONObject("addressComponent").getString("city");
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			List<Address> list = new ArrayList<Address>();
			list.add(address);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		List<String> providers = new ArrayList<String>();
		if (option == null || option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		Location newest = null;
		for (String provider : providers) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission: this provider gives nothing
			} catch (IllegalArgumentException e) {
				// provider not on this device
			}
		}
		return newest;
	}

	private void deliver(final Location location, List<Address> addresses) {
		String city = null;
		String addr = null;
		if (addresses != null && !addresses.isEmpty()) {
			Address address = addresses.get(0);
			city = address.getLocality();
			addr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
		}
		if (city == null && looked.get() == null) {
			// as the Baidu SDK does, the city comes from Baidu's reverse geocoder (host setting
			// calrevex.geocoderUrl), asked off the main thread
			new Thread(new Runnable() {
				public void run() {
					deliver(location, geocode(location));
				}
			}).start();
			return;
		}
		final BDLocation result = new BDLocation(location.getLatitude(), location.getLongitude(), city, addr);
		mainHandler.post(new Runnable() {
			public void run() {
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : copy) {
					listener.onReceiveLocation(result);
				}
			}
		});
	}
}
