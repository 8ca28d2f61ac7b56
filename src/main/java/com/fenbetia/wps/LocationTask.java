package com.fenbetia.wps;

import com.fenbetia.AgeTracker;
import com.fenbetia.Pair;

import java.util.concurrent.Callable;

/** resolves a location asynchronously */
class LocationTask implements Callable< Pair< WPSReturnCode, LocationFix > >
{
    /** the authentication */
    final WPSAuthentication authentication;

    /** the street address lookup preference */
    final WPSStreetAddressLookup lookup;

    /** the scan result to use */
    final ScanInput scanResult;

    /** the age tracker */
    final AgeTracker ageTracker;

    /** the time to set on the resolved location */
    final long time;

    /** the location resolver */
    final LocationResolver resolver;

    /**
     * Create a LocationTask.
     *
     * @param resolver       the location resolver.
     * @param authentication the authentication.
     * @param lookup         the street address lookup preference.
     * @param scanResult     the scan result.
     * @param ageTracker     the age tracker.
     * @param time           the current time.
     *
     */
    LocationTask( LocationResolver resolver, WPSAuthentication authentication, WPSStreetAddressLookup lookup, ScanInput scanResult, AgeTracker ageTracker, long time )
    {
        this.resolver = resolver;
        this.authentication = authentication;
        this.lookup = lookup;
        this.scanResult = scanResult;
        this.ageTracker = ageTracker;
        this.time = time;
    }

    /** @return the calculated location */
    @Override
    public Pair< WPSReturnCode, LocationFix > call()
    {
        final Pair< WPSReturnCode, LocationFix > returnCode = resolver.resolve( authentication, lookup, scanResult );

        // stamp the resolved location with the given age and time
        if ( returnCode.second != null )
        {
            returnCode.second.setAge( ageTracker );
            returnCode.second.setTime( time );
        }

        return returnCode;
    }
}
