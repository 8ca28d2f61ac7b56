package com.fenbetia.wps;

/** Whether a location request also asks for the street address. */
public enum WPSStreetAddressLookup
{
    /**
     * The only value, so every request goes without a street address lookup.
     */
    WPS_NO_STREET_ADDRESS_LOOKUP
}
