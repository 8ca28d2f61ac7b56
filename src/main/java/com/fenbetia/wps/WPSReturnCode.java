package com.fenbetia.wps;

/** The outcome of a location request. */
public enum WPSReturnCode
{
    /**
     * Only these two failures exist; the enum has no value for success.
     */
    WPS_ERROR_NO_WIFI_IN_RANGE,
    WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED
}
