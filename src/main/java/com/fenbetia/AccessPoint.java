package com.fenbetia;

import java.util.Comparator;

/**
 * A Wi-Fi access point seen in a scan, known by its MAC address.
 */
public final class AccessPoint {
    /** orders access points by MAC address */
    public static final Comparator<AccessPoint> COMPARATOR = new Comparator<AccessPoint>() {
        @Override
        public int compare(AccessPoint a, AccessPoint b) {
            // Plain String order on mac, consistent with equals; a null mac throws.
            return a.mac.compareTo(b.mac);
        }
    };

    private final String mac;

    public AccessPoint(String mac) {
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash rest on mac alone, like COMPARATOR, so sorting, dedup and hashing
        // agree.
        return o instanceof AccessPoint && mac.equals(((AccessPoint) o).mac);
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    @Override
    public String toString() {
        return mac;
    }
}
