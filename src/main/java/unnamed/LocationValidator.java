package unnamed;

import android.location.Location;

/**
 * A fix is usable when it lies on the globe and is not the empty 0,0 point some providers report
 * before they have a position.
 */
public class LocationValidator {

	public static boolean isValid(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		// Exactly 0,0 is refused, although it is a real point on the globe.
		if (lat == 0 && lng == 0) {
			return false;
		}
		return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
	}
}
