/*
 * Runs a console demo. It fills a location cache with three scans and their fixes, then looks up
 * three other scans. Next it prints sorted-set operations on two small integer lists and
 * statistics of five values.
 */
package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.CellTower;
import com.fenbetia.SortedSetOps;
import com.fenbetia.Statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Example use of the location library: a location cache fed with scans and fixes, sorted-set operations
 * and statistics. Run with
 * {@code mvn -q compile exec:java -Dexec.mainClass=com.fenbetia.wps.LocationLibraryExample}.
 */
public final class LocationLibraryExample
{
    private LocationLibraryExample() {}

    /**
     * Every scan built here has the same single cell tower and no GPS fix, so scans differ only in
     * their access points.
     */
    private static ScanInput scan( String... macs )
    {
        final List< AccessPoint > aps = new ArrayList< AccessPoint >();
        for ( String mac : macs )
        {
            aps.add( new AccessPoint( mac ) );
        }
        return new ScanInput( aps, Arrays.asList( new CellTower( 460, 0, 4100, 12001 ) ), Collections.< LocationFix >emptyList() );
    }

    private static String show( LocationFix fix )
    {
        // A null fix prints as "none".
        return fix == null ? "none" : fix.getLatitude() + "," + fix.getLongitude();
    }

    public static void main( String[] args )
    {
        final LocationCache cache = new LocationCache();
        cache.add( scan( "00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03", "00:11:22:33:44:04", "00:11:22:33:44:05" ),
                   new LocationFix( 31.2304, 121.4737 ) );
        cache.add( scan( "00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03", "00:11:22:33:44:04", "00:11:22:33:44:07", "00:11:22:33:44:08" ),
                   new LocationFix( 31.2310, 121.4740 ) );
        cache.add( scan( "66:77:88:99:aa:01", "66:77:88:99:aa:02", "66:77:88:99:aa:03", "66:77:88:99:aa:04" ),
                   new LocationFix( 39.9042, 116.4074 ) );

        // same lists the third cached scan's access points in reverse order. ScanInput sorts them,
        // so it equals that cached input.
        final ScanInput same = scan( "66:77:88:99:aa:04", "66:77:88:99:aa:03", "66:77:88:99:aa:02", "66:77:88:99:aa:01" );
        // near shares all five of its access points with the second cached scan, which has six,
        // and four with the first cached scan, which has five.
        final ScanInput near = scan( "00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03", "00:11:22:33:44:04", "00:11:22:33:44:07" );
        // unknown shares no access point with any cached scan.
        final ScanInput unknown = scan( "de:ad:be:ef:00:01", "de:ad:be:ef:00:02", "de:ad:be:ef:00:03", "de:ad:be:ef:00:04" );
        System.out.println( "cache, same scan:              " + show( cache.get( same ) ) );
        // 0.6f is the threshold that the label prints as 60%.
        System.out.println( "cache, nearest scan (60%):     " + show( cache.get( near, 0.6f ) ) );
        System.out.println( "cache, unknown scan (60%):     " + show( cache.get( unknown, 0.6f ) ) );

        final List< Integer > a = Arrays.asList( 1, 3, 5, 7, 9 );
        // The two lists have 3, 5 and 9 in common. Four elements, 1, 7, 4 and 10, are in only one
        // of them.
        final List< Integer > b = Arrays.asList( 3, 4, 5, 9, 10 );
        System.out.println( "sorted sets " + a + " and " + b + ":" );
        System.out.println( "  symmetric difference size:   " + SortedSetOps.symmetricDifferenceSize( a, b ) );
        System.out.println( "  via common elements:         " + SortedSetOps.symmetricDifferenceViaCommon( a, b ) );
        // The lists are copied into ArrayList because Arrays.asList gives a fixed-size list that
        // cannot be shortened. They agree on 1 and 2 and first differ at index 2, where 3 meets 4.
        final List< Integer > xs = new ArrayList< Integer >( Arrays.asList( 1, 2, 3, 5 ) );
        final List< Integer > ys = new ArrayList< Integer >( Arrays.asList( 1, 2, 4 ) );
        SortedSetOps.truncateToMatch( xs, ys, Comparator.< Integer >naturalOrder() );
        System.out.println( "  truncateToMatch [1,2,3,5] [1,2,4]: " + xs + " " + ys );

        // The values sum to 20, so their mean is 4. The squared deviations from 4 add up to 50.
        // Sorted, the values are 1, 2, 3, 4, 10, with 3 in the middle.
        final List< Double > values = new ArrayList< Double >( Arrays.asList( 4.0, 1.0, 3.0, 2.0, 10.0 ) );
        System.out.println( "statistics of " + values + ":" );
        System.out.println( "  mean:                        " + Statistics.mean( values ) );
        System.out.println( "  variance:                    " + Statistics.variance( values ) );
        System.out.println( "  median:                      " + Statistics.median( values ) );
        // weightedMean gets its own list of the values in their original order. The products with
        // weights 1 to 5 sum to 73 and the weights sum to 15, about 4.867.
        System.out.println( "  weighted mean (weights 1..5): " + Statistics.weightedMean( Arrays.asList( 4.0, 1.0, 3.0, 2.0, 10.0 ), Arrays.asList( 1.0, 2.0, 3.0, 4.0, 5.0 ) ) );
        System.out.println( "  clamp 12 to [0,10]:          " + Statistics.clamp( 12.0, 0.0, 10.0 ) );
    }
}
