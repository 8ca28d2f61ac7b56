package com.fenbetia.wps;

import android.content.Context;

/**
 * Entry point for location requests. The location comes from an outside location server, which is not part
 * of this build: a request reports no location.
 */
public class XPS
{
    /**
     * Held for this object's whole life; an Activity passed here stays reachable as long.
     */
    private final Context context;

    public XPS( Context context )
    {
        this.context = context;
    }

    /** Requests a location. No location server is reachable here, so no location is reported. */
    public void getLocation( WPSAuthentication authentication, WPSStreetAddressLookup lookup, WPSLocationCallback callback )
    {
    }
}
