package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.Cell;
import com.fenbetia.CellTower;
import com.fenbetia.ComparablePair;
import com.fenbetia.SortedSetOps;

import java.util.Collection;

/**
 * A cache for locations.
 *
 */
final class LocationCache
{
    /** the underlying cache */
    private final Cache< ScanInput, LocationFix > cache;

    /** Creates a new location cache with capacity 60. */
    public LocationCache()
    {
        this( 60 );
    }

    /**
     * Creates a new location cache.
     *
     * @param capacity the capacity of the cache.
     *
     */
    public LocationCache( int capacity )
    {
        cache = new Cache< ScanInput, LocationFix >( capacity );
    }

    /**
     * Returns the number of entries of the collection that may differ,
     * given the fraction f of entries that has to match. Collections of
     * 3 or fewer entries allow no difference.
     * 
     * @param collection the collection.
     * @param f          the fraction of entries that has to match.
     *
     * @return the allowed difference count for the given collection.
     *
     */
    private static int trimCount( Collection<?> collection, float f )
    {
        final int size = collection.size();
        if ( size <= 3 )
        {
            return 0;
        }
        else
        {
            return (int) Math.ceil( size * ( 1.0f - f ) );
        }
    }

    /**
     * Returns the total of two counts paired with the first count.
     *
     * @param counts the AP and cell counts.
     *
     * @return the total count and the AP count.
     *
     */
    private static ComparablePair< Integer, Integer > accumulate( ComparablePair< Integer, Integer > counts )
    {
        final int apCount = counts.first.intValue();
        final int cellCount = counts.second.intValue();
        return ComparablePair.of( Integer.valueOf( apCount + cellCount ), counts.first );
    }

    /**
     * Returns the allowed difference counts for a given ScanInput.
     *
     * @param scanInput the ScanInput for which to return the counts.
     * @param f         the fraction of the AP entries that has to match.
     *
     * @return the allowed difference counts.
     *
     */
    private static ComparablePair< Integer, Integer > trimmedCounts( ScanInput scanInput, float f )
    {
        final int apCount = trimCount( scanInput.getAPs(), f );

        final int cellCount = trimCount( scanInput.getCells(), 1.0f );

        return ComparablePair.of( Integer.valueOf( apCount ), Integer.valueOf( cellCount ) );
    }

    /**
     * Returns the counts of entries present in one ScanInput but not the other.
     *
     * @param scanInput1 the first ScanInput to be compared.
     * @param scanInput2 the second ScanInput to be compared.
     *
     * @return the counts.
     *
     */
    private static ComparablePair< Integer, Integer > differenceCounts( ScanInput scanInput1, ScanInput scanInput2 )
    {
        final int apCount = SortedSetOps.symmetricDifferenceViaCommonCount( scanInput1.getAPs(), scanInput2.getAPs(), AccessPoint.COMPARATOR );

        final int cellCount = SortedSetOps.symmetricDifferenceViaCommonCount( scanInput1.getCells(), scanInput2.getCells(), CellTower.CELL_COMPARATOR );

        return ComparablePair.of( Integer.valueOf( apCount ), Integer.valueOf( cellCount ) );
    }

    /**
     * Returns true if the first count dominates the second.
     *
     * @param counts1 the first count.
     * @param counts2 the second count.
     *
     * @return true if and only if the first count dominates the second.
     *
     */
    private static boolean dominates( ComparablePair< Integer, Integer > counts1, ComparablePair< Integer, Integer > counts2 )
    {
        return ( counts2.first.intValue() <= counts1.first.intValue() ) &&
               ( counts2.second.intValue() <= counts1.second.intValue() );
    }

    /**
     * Returns the total of two counts paired with the first count.
     *
     * @param counts the AP and cell counts.
     *
     * @return the total count and the AP count.
     *
     */
    static ComparablePair accumulateCounts( ComparablePair counts )
    {
        return accumulate( counts );
    }

    /**
     * Returns the allowed difference counts for a given ScanInput.
     *
     * @param scanInput the ScanInput for which to return the counts.
     * @param f         the fraction of the AP entries that has to match.
     *
     * @return the allowed difference counts.
     *
     */
    static ComparablePair trimmedCountsFor( ScanInput scanInput, float f )
    {
        return trimmedCounts( scanInput, f );
    }

    /**
     * Returns the counts of entries present in one ScanInput but not the other.
     *
     * @param scanInput1 the first ScanInput to be compared.
     * @param scanInput2 the second ScanInput to be compared.
     *
     * @return the counts.
     *
     */
    static ComparablePair differenceCountsFor( ScanInput scanInput1, ScanInput scanInput2 )
    {
        return differenceCounts( scanInput1, scanInput2 );
    }

    /**
     * Returns true if the first count dominates the second.
     *
     * @param counts1 the first count.
     * @param counts2 the second count.
     *
     * @return true if and only if the first count dominates the second.
     *
     */
    static boolean dominatesCounts( ComparablePair counts1, ComparablePair counts2 )
    {
        return dominates( counts1, counts2 );
    }

    /**
     * Adds a new scan input and the corresponding location to the cache.
     *
     * @param scanInput the scan input.
     * @param fix    the location fix corresponding to the scan input.
     *
     */
    public void add( ScanInput scanInput, LocationFix fix )
    {
        assert SortedSetOps.isSorted( scanInput.getAPs(), AccessPoint.COMPARATOR );
        assert SortedSetOps.isSorted( scanInput.getCells(), Cell.CELL_COMPARATOR );
        assert SortedSetOps.isDistinct( scanInput.getAPs(), AccessPoint.COMPARATOR );
        assert SortedSetOps.isDistinct( scanInput.getCells(), Cell.CELL_COMPARATOR );

        cache.add( scanInput, fix );
    }

    /**
     * Returns the cached location for the given scan input.
     * 
     * @param scanInput the ScanInput for which to return the corresponding cached location.
     *
     * @return the cached location.
     *
     */
    public LocationFix get( ScanInput scanInput )
    {
        assert SortedSetOps.isSorted( scanInput.getAPs(), AccessPoint.COMPARATOR );
        assert SortedSetOps.isSorted( scanInput.getCells(), Cell.CELL_COMPARATOR );
        assert SortedSetOps.isDistinct( scanInput.getAPs(), AccessPoint.COMPARATOR );
        assert SortedSetOps.isDistinct( scanInput.getCells(), Cell.CELL_COMPARATOR );

        return cache.get( scanInput );
    }

    /**
     * Returns a cached location for a scan, if a previous location can be reused.
     * 
     * @param scanInput the ScanInput for which to return the corresponding cached location.
     * @param f         the fraction of APs in scanInput that has to match a cached scan;
     *                  the rest may differ.
     *
     * @return the cached location whose scan differs least from scanInput within the
     *         allowed counts, or {@code null} if no such location exists.
     *
     */
    public LocationFix get( ScanInput scanInput, float f )
    {
        assert SortedSetOps.isSorted( scanInput.getAPs(), AccessPoint.COMPARATOR );
        assert SortedSetOps.isSorted( scanInput.getCells(), Cell.CELL_COMPARATOR );
        assert SortedSetOps.isDistinct( scanInput.getAPs(), AccessPoint.COMPARATOR );
        assert SortedSetOps.isDistinct( scanInput.getCells(), Cell.CELL_COMPARATOR );

        return cache.get( scanInput, new NearestEntryFinder( this, f, scanInput ) );
    }
}
