package com.fenbetia.wps;

import com.fenbetia.AgeTracker;
import com.fenbetia.LocationOrdering;
import com.fenbetia.Logger;
import com.fenbetia.Pair;
import com.fenbetia.ScanAge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The location-related state */
final class LocationSession
{
    /** the message logged when the scan manager is not scanning */
    private static final String logTag;

    static
    {
        final char [] cs = "".toCharArray();
        for ( int i = 0; i < cs.length; i += 1 )
            cs[i] ^= (char) ( i % 5 == 0 ? 61 : i % 5 == 1 ? 25 : i % 5 == 2 ? 63 : i % 5 == 3 ? 59 : 112 );
        logTag = new String( cs ).intern();
    }

    /** the logger */
    private final Logger logger = Logger.getLogger( LocationSession.class );

    /** the scan manager */
    private final ScanManager scanManager;

    /** the location engine */
    private final LocationEngine engine = LocationEngine.newInstance();

    /**
     * Creates a LocationSession.
     *
     * @param authentication the authentication.
     * @param urls           the urls to use.
     * @param listener       the lookup listener.
     * 
     */
    LocationSession( WPSAuthentication authentication, List< String > urls, LookupListener listener )
    {
        scanManager = new ScanManager( authentication, urls, listener );
    }

    /** 
     * Resolves a location.
     *
     * @param scanResult      new scan results.
     * @param applyHistory    whether history filtering should be applied.
     * @param applyMultipoint whether multipoint calculations should be used.
     * @param realtime        what real time to use for filling in location time.
     * @param scanAges        the ages of all available scans.
     *
     * @return the location.
     *
     */
    Pair< WPSReturnCode, LocationFix > resolveLocation( ScanInput scanResult, boolean applyHistory, boolean applyMultipoint, long realtime, List< ScanAge > scanAges )
    {
        final ArrayList< ScanEntry > outputScanResults = new ArrayList< ScanEntry >();

        if ( !scanManager.isScanning() )
        {
            logger.log( logTag );

            if ( Location.onDeviceDevEnabled )
            {
                scanManager.collectScanEntries( scanResult, outputScanResults );
            }
        }
        else
        {
            scanManager.collectScanEntries( scanResult, outputScanResults );
        }

        final LocationFix gpsLocation = scanResult.getGpsLocations().isEmpty() ? null : Collections.min( scanResult.getGpsLocations(), LocationOrdering.COMPARATOR );

        final AgeTracker ageTracker = AgeTracker.create();

        final long time = System.currentTimeMillis();

        final Pair< WPSReturnCode, LocationFix > result = engine.calculateLocation( scanResult.getAPs(), outputScanResults, gpsLocation, applyHistory, applyMultipoint, realtime, scanAges, ageTracker );

        // set the fix's timestamp
        if ( result.second != null )
        {
            // synthesize the timestamp from the fix's age if it has none
            final LocationFix fix = result.second;
            if ( !fix.hasTime() )
            {
                assert result.second.getAge() != null;
                fix.setTime( time - ageTracker.millisSince( fix.getAge() ) );
            }

            // convert speed from m/s to km/h if available
            if ( fix.hasSpeed() )
            {
                final double newSpeed = ( fix.getSpeed() * 3600.0d ) / 1000.0d;
                fix.setSpeed( newSpeed );
            }
        }

        // report a general error when no Wi-Fi is in range but cells were scanned
        if ( result.first == WPSReturnCode.WPS_ERROR_NO_WIFI_IN_RANGE && !scanResult.getCells().isEmpty() )
        {
            return Pair.of( WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED, null );
        }
        else
        {
            return result;
        }
    }

    /** flush the scan manager if it is scanning */
    void flush()
    {
        if ( scanManager.isScanning() )
        {
            scanManager.flush();
        }
    }

    /**
     * Change the authentication used by the scan manager.
     *
     * @param authentication the new authentication.
     * 
     */
    void setAuthentication( WPSAuthentication authentication )
    {
        scanManager.setAuthentication( authentication );
    }

    /**
     * Notify the location engine about new remote location result.
     *
     * @param locationFix the new location
     * 
     */
    void saveLocation( LocationFix locationFix )
    {
        engine.saveRemoteLocation( locationFix );
    }

    /**
     * Set the scan manager's listener.
     *
     * @param listener the new listener
     * 
     */
    void setListener( LookupListener listener )
    {
        scanManager.setListener( listener );
    }

    /**
     * Set the list of server urls.
     * 
     * @param urls the new url list
     * 
     */
    void setUrls( List< String > urls )
    {
        scanManager.setUrls( urls );
    }

    /** start scanning */
    void startScanning()
    {
        scanManager.startScanning();
    }

    /** @return true if and only if the location session is scanning */
    boolean isScanning()
    {
        return scanManager.isScanning();
    }

    /** @return the Wi-Fi scan period */
    long getWifiPeriod()
    {
        return engine.getWifiPeriod();
    }

    /** @return the GPS period */
    long getGpsPeriod()
    {
        return engine.getGpsPeriod();
    }
}
