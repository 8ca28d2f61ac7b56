package com.fenbetia.wps;

import com.fenbetia.SessionConfig;

/**
 * Periodic locator base that also serves XPS location requests.
 */
abstract class PeriodicLocationBase extends LocationServiceBase implements XpsLocator {
    protected PeriodicLocationBase(SessionConfig config) {
        super(config);
    }

    @Override
    protected boolean isPeriodic() {
        return true;
    }

    @Override
    public void getXPSLocation(WPSAuthentication auth, int scan_delay, int max_age, WPSPeriodicLocationCallback cb) {
        // scan_delay is given in seconds and passed on in milliseconds
        getPeriodicLocation(auth, WPSStreetAddressLookup.WPS_NO_STREET_ADDRESS_LOOKUP, scan_delay*1000,
                            0, cb);
    }

}
