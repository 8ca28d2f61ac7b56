package com.fenbetia.wps;

/** Switches of the location code. */
final class Location
{
    /** on-device development mode: off in a release build */
    static final boolean onDeviceDevEnabled = false;

    /**
     * No instances; the class only holds the switch above.
     */
    private Location() {}
}
