/*
 * Keeps one shared instance that registers a single LocationListener with both the GPS and network
 * providers and forwards each fix to the current OnLocationListener. requestLocationUpdates sets
 * the listener and registers; stopLocationUpdates unregisters but keeps the listener; release does
 * both and drops it.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Passes the device's GPS and network fixes to one listener until stopped.
 */
public class LocationHelper {
	private static final String TAG = LocationHelper.class.getSimpleName();
	private static LocationHelper instance;

	private LocationManager locationManager;
	private OnLocationListener listener;

	public interface OnLocationListener {
		public void onLocationChanged(Location location);
	}

	/**
	 * One fixed object for both providers, so removeUpdates removes exactly what was registered.
	 */
	private final LocationListener providerListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private LocationHelper() {
	}

	public static synchronized LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	/** Asks GPS and the network provider for a fix every 3 s; a missing provider is skipped. */
	public void requestLocationUpdates(Context context, OnLocationListener listener) {
		this.listener = listener;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				// minTime 3000 ms and minDistance 0, so updates are not held back by distance
				// moved. A provider that is absent or not permitted throws, and only that provider
				// is skipped.
				locationManager.requestLocationUpdates(provider, 3000, 0, providerListener);
			} catch (Exception e) {
				Log.w(TAG, provider + ": " + e);
			}
		}
	}

	public void stopLocationUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(providerListener);
		}
	}

	/** Stops the updates and forgets the listener. */
	public void release() {
		stopLocationUpdates();
		// With the listener gone, any fix that still arrives is dropped.
		listener = null;
	}
}
