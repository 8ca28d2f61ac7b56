package com.fenbetia.wps;

import com.fenbetia.Pair;

/** Resolves the location of a scan. */
interface LocationResolver
{
    /**
     * Returns a result code paired with the fix for the scan.
     */
    Pair< WPSReturnCode, LocationFix > resolve( WPSAuthentication authentication, WPSStreetAddressLookup lookup, ScanInput scanResult );
}
