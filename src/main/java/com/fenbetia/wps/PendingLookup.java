package com.fenbetia.wps;

import com.fenbetia.Pair;

import java.util.concurrent.Future;

/** A currently pending lookup */
final class PendingLookup
{
    /** the corresponding request */
    final RequestBatch batch;

    /** the pending result */
    final Future< Pair< WPSReturnCode, LocationFix > > result;

    /** the first corresponding request index */
    final int startIndex;

    /** one past the last request index */
    final int endIndex;

    /** 
     * Construct the pending lookup.
     *
     * @param batch      the request batch.
     * @param result     the pending lookup result.
     * @param startIndex the first corresponding request index.
     * @param endIndex   last corresponding request index + 1.
     *
     */
    PendingLookup( RequestBatch batch, Future< Pair< WPSReturnCode, LocationFix > > result, int startIndex, int endIndex )
    {
        this.batch = batch;
        this.result = result;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
}
