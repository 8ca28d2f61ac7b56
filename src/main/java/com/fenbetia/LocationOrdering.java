/*
 * Sorts location fixes by their age trackers.
 */
package com.fenbetia;

import com.fenbetia.wps.LocationFix;

import java.util.Comparator;

/**
 * Orders location fixes newest first.
 */
public final class LocationOrdering implements Comparator<LocationFix> {
    public static final LocationOrdering COMPARATOR = new LocationOrdering();

    private LocationOrdering() {}

    @Override
    public int compare(LocationFix a, LocationFix b) {
        // If b's age is later than a's, the result is positive, so b comes first. Both fixes need
        // an age set.
        return Long.signum(b.getAge().millisSince(a.getAge()));
    }
}
