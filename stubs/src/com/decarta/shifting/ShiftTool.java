// Stand-in for com.decarta.shifting.ShiftTool (deCarta coordinate-shifting library, not served by any registry).
// Written from its one caller, example/example01.java. It does not reproduce the library's table
// or formula; it applies a plain offset of its own, described at shift().
package com.decarta.shifting;

import java.util.Locale;

public class ShiftTool {

	/** Set by the first call to shift(). */
	public static boolean initialized = false;

	/** East offset in degrees of longitude at latitude 30 (about 626 m). */
	static final double EAST_DEGREES_AT_30 = 0.0065;

	/** North offset in degrees of latitude (about 278 m south). */
	static final double NORTH_DEGREES = -0.0025;

	/**
	 * Shifts a WGS-84 coordinate by a fixed ground distance: about 626 m east and 278 m south.
	 * <pre>
	 *   shiftedLng = lng + 0.0065 * cos(30 deg) / cos(lat)
	 *   shiftedLat = lat - 0.0025
	 * </pre>
	 * mode 0 only initialises and gives the coordinate back unshifted; any other mode initialises if
	 * needed and shifts. The last argument is not used (the caller passes 0).
	 *
	 * @return "lng,lat" with six decimals
	 */
	public static String shift(int mode, double lng, double lat, int reserved) {
		initialized = true;
		if (mode == 0) {
			return format(lng, lat);
		}
		double shiftedLng = lng + EAST_DEGREES_AT_30 * Math.cos(Math.toRadians(30)) / Math.cos(Math.toRadians(lat));
		double shiftedLat = lat + NORTH_DEGREES;
		return format(shiftedLng, shiftedLat);
	}

	private static String format(double lng, double lat) {
		return String.format(Locale.US, "%.6f,%.6f", lng, lat);
	}
}
