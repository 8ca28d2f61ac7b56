package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.AgeTracker;
import com.fenbetia.Pair;
import com.fenbetia.ScanAge;

import java.util.List;

/**
 * Calculates locations from scans. Its position data comes from an outside location server, which is not
 * part of this build: it reports no location.
 */
final class LocationEngine
{
    /** the Wi-Fi scan period, in milliseconds */
    private static final long WIFI_PERIOD = 5000L;

    /** the GPS period, in milliseconds */
    private static final long GPS_PERIOD = 1000L;

    private LocationEngine() {}

    static LocationEngine newInstance()
    {
        return new LocationEngine();
    }

    /**
     * The fix in the returned pair is always null; only the code tells the cases apart.
     */
    Pair< WPSReturnCode, LocationFix > calculateLocation( List< AccessPoint > aps, List< ScanEntry > scans, LocationFix gpsLocation, boolean applyHistory, boolean applyMultipoint, long realtime, List< ScanAge > scanAges, AgeTracker ageTracker )
    {
        // No access points gives the no-Wi-Fi code instead of an undetermined location.
        if ( aps.isEmpty() )
        {
            return Pair.of( WPSReturnCode.WPS_ERROR_NO_WIFI_IN_RANGE, null );
        }
        // Any scan with access points ends here as undetermined.
        return Pair.of( WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED, null );
    }

    /** Takes a location from the server; none arrive in this build. */
    void saveRemoteLocation( LocationFix locationFix )
    {
    }

    long getWifiPeriod()
    {
        return WIFI_PERIOD;
    }

    long getGpsPeriod()
    {
        return GPS_PERIOD;
    }
}
