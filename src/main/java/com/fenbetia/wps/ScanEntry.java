package com.fenbetia.wps;

/** A scan handed to the location engine. */
final class ScanEntry
{
    final ScanInput scan;

    ScanEntry( ScanInput scan )
    {
        // Holds the given ScanInput itself, not a copy.
        this.scan = scan;
    }
}
