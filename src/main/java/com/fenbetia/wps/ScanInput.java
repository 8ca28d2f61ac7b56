/*
 * Normalizes one scan. Both lists are copied, sorted with their comparators and passed through
 * removeDuplicates, so scans of the same devices in any order compare equal. GPS locations are
 * copied unsorted and are left out of equals and hashCode.
 */
package com.fenbetia.wps;

import com.fenbetia.AccessPoint;
import com.fenbetia.Cell;
import com.fenbetia.CellTower;
import com.fenbetia.SortedSetOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The input of one scan: the access points and cell towers seen, sorted and without duplicates, and the GPS
 * locations at hand.
 */
final class ScanInput
{
    private final List< AccessPoint > aps;
    private final List< CellTower > cells;
    private final List< LocationFix > gpsLocations;

    ScanInput( List< AccessPoint > aps, List< CellTower > cells, List< LocationFix > gpsLocations )
    {
        // The list is copied before sorting, so the caller's list is never reordered or shortened.
        // The getters hand out these internal copies.
        this.aps = new ArrayList< AccessPoint >( aps );
        Collections.sort( this.aps, AccessPoint.COMPARATOR );
        SortedSetOps.removeDuplicates( this.aps, AccessPoint.COMPARATOR );
        this.cells = new ArrayList< CellTower >( cells );
        // CELL_COMPARATOR orders by mcc, mnc, lac, then cid, the same fields Cell.equals compares.
        Collections.sort( this.cells, Cell.CELL_COMPARATOR );
        SortedSetOps.removeDuplicates( this.cells, Cell.CELL_COMPARATOR );
        this.gpsLocations = new ArrayList< LocationFix >( gpsLocations );
    }

    List< AccessPoint > getAPs()
    {
        return aps;
    }

    List< CellTower > getCells()
    {
        return cells;
    }

    List< LocationFix > getGpsLocations()
    {
        return gpsLocations;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( !( o instanceof ScanInput ) )
        {
            return false;
        }
        final ScanInput that = (ScanInput) o;
        // List.equals compares element by element, so sets of devices match only because both
        // sides were sorted with the same comparators.
        return aps.equals( that.aps ) && cells.equals( that.cells );
    }

    @Override
    public int hashCode()
    {
        // Like equals, the hash leaves out gpsLocations, so scans that differ only in GPS fixes
        // hash alike.
        return aps.hashCode() * 31 + cells.hashCode();
    }
}
