/*
 * Checks SortedSetOps on small lists. merge calls one of three callbacks for each step of a
 * two-list walk, with both indexes; intersectionSize and truncateToMatch use the given Comparator;
 * isDistinct looks for duplicates under that order.
 */
package com.fenbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/** SortedSetOps.merge walks two sorted sets in order, telling left-only, right-only and common elements; isDistinct finds duplicates by the given order. */
public class SortedSetOpsTest {

    @Test
    public void mergeReportsEachElementOnceInOrder() {
        final List<String> steps = new ArrayList<String>();
        SortedSetOps.merge(Arrays.asList(1, 3, 5, 8), Arrays.asList(3, 4, 5), new MergeCallback() {
            public void onLeftOnly(int i, int j) { steps.add("L" + i); }
            public void onRightOnly(int i, int j) { steps.add("R" + j); }
            // onBoth joins i and j with no separator, so "B10" means i=1 and j=0.
            public void onBoth(int i, int j) { steps.add("B" + i + j); }
        });
        // Walk of [1,3,5,8] against [3,4,5]: 1<3 gives L0; 3=3 gives B10; 5>4 gives R1; 5=5 gives
        // B22; the right list is used up, so 8 gives L3.
        assertEquals(Arrays.asList("L0", "B10", "R1", "B22", "L3"), steps);
        // The common elements are 3 and 5.
        assertEquals(2, SortedSetOps.intersectionSize(Arrays.asList(1, 3, 5, 8), Arrays.asList(3, 4, 5), Comparator.<Integer>naturalOrder()));

        final List<Integer> xs = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 5));
        final List<Integer> ys = new ArrayList<Integer>(Arrays.asList(1, 2, 4));
        // Both lists are cut where they first differ: 1 and 2 match, then 3 meets 4.
        SortedSetOps.truncateToMatch(xs, ys, Comparator.<Integer>naturalOrder());
        assertEquals(Arrays.asList(1, 2), xs);
        assertEquals(Arrays.asList(1, 2), ys);
    }

    @Test
    public void isDistinctComparesByTheGivenOrder() {
        // "a" and "A" are equal under the case-insensitive order, so the list is not distinct even
        // though the input is unsorted.
        assertFalse(SortedSetOps.isDistinct(Arrays.asList("b", "a", "A"), String.CASE_INSENSITIVE_ORDER));
        assertTrue(SortedSetOps.isDistinct(Arrays.asList("b", "a", "C"), String.CASE_INSENSITIVE_ORDER));
    }
}
