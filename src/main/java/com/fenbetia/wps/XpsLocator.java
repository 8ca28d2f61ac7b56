package com.fenbetia.wps;

/** Serves periodic XPS location requests. */
interface XpsLocator
{
    /**
     * Periodic form: answers go to cb over time instead of being returned.
     */
    void getXPSLocation( WPSAuthentication auth, int scan_delay, int max_age, WPSPeriodicLocationCallback cb );
}
