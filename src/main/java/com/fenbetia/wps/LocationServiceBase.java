package com.fenbetia.wps;

import com.fenbetia.SessionConfig;

/** Base of the location services. */
abstract class LocationServiceBase
{
    protected final SessionConfig config;

    /**
     * Subclasses pass the session settings once; the field is never reassigned.
     */
    protected LocationServiceBase( SessionConfig config )
    {
        this.config = config;
    }

    /** @return true if the service reports locations periodically */
    protected abstract boolean isPeriodic();

    /**
     * Requests locations every period milliseconds.
     *
     * @param iterations the number of locations wanted, 0 for no limit.
     */
    public abstract void getPeriodicLocation( WPSAuthentication auth, WPSStreetAddressLookup lookup, int period, int iterations, WPSPeriodicLocationCallback cb );
}
