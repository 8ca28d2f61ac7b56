/*
 * Picks the cached scan-to-fix entry nearest to a target scan for the fractional LocationCache
 * lookup. Allowed AP and cell differences come from the target alone. Each cached key's
 * symmetric-difference counts must stay within both limits. Entries that pass are ranked by
 * compareTo on the pair of total and AP differences, and an exact match ends the search early.
 */
package com.fenbetia.wps;

import com.fenbetia.ComparablePair;

import java.util.Iterator;
import java.util.Map;

class NearestEntryFinder implements Cache.Finder< ScanInput, LocationFix >
{
    final LocationCache cache;
    final ScanInput target;
    final float trimFraction;

    NearestEntryFinder( LocationCache cache, float trimFraction, ScanInput target )
    {
        this.cache = cache;
        this.trimFraction = trimFraction;
        this.target = target;
    }

    @Override
    public Map.Entry< ScanInput, LocationFix > call( Iterator< Map.Entry< ScanInput, LocationFix > > iterator, ScanInput key )
    {
        final boolean onDeviceDevEnabled = Location.onDeviceDevEnabled;

        assert 0.0f < trimFraction && trimFraction < 1.0;

        // With 10 target APs and a fraction of 0.5, up to 5 APs may differ; cells are trimmed with
        // fraction 1.0, so no cell may differ.
        final ComparablePair trimmedTargetCounts = LocationCache.trimmedCountsFor( target, trimFraction );

        final ComparablePair evenCount = ComparablePair.of( Integer.valueOf( 0 ), Integer.valueOf( 0 ) );

        // Starts at the largest int values so that any entry within the limits can replace it.
        ComparablePair bestCount = ComparablePair.of( Integer.valueOf( Integer.MAX_VALUE ), Integer.valueOf( Integer.MAX_VALUE ) );
        Map.Entry< ScanInput, LocationFix > kand = null;

        while ( iterator.hasNext() )
        {
            final Map.Entry< ScanInput, LocationFix > entry = iterator.next();
            // With the developer flag set, the first entry is returned without any comparison.
            if ( onDeviceDevEnabled )
            {
                return entry;
            }

            final ComparablePair diffs0 = LocationCache.differenceCountsFor( target, entry.getKey() );
            if ( LocationCache.dominatesCounts( trimmedTargetCounts, diffs0 ) )
            {
                final ComparablePair diffs = LocationCache.accumulateCounts( diffs0 );
                if ( diffs.compareTo( bestCount ) <= 0 )
                {
                    // in case of ties we accept the last one met
                    if ( diffs.equals( evenCount ) || onDeviceDevEnabled )
                    {
                        // we're done, exact match has the smallest diff
                        return entry;
                    }
                    else
                    {
                        kand = entry;
                        bestCount = diffs;
                    }
                }
            }
        }

        // Null when the iterator is empty or no entry met the limits.
        return kand;
    }
}
