/*
 * Checks two age filters against one reference time of 10000 with a limit of 1000. Removing
 * AgeFilter's matches from a list and keeping MaxAgeFilter's matches from a filtered sequence must
 * each leave only the observation at 9500.
 */
package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;

import com.fenbetia.Observation;
import com.fenbetia.SortedSetOps;
import com.fenbetia.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** AgeFilter picks observations too far from the reference time; MaxAgeFilter keeps those within the maximum age. */
public class AgeFiltersTest {

    /**
     * Builds an anonymous Observation whose age is a new Timestamp of the given time, and whose
     * toString gives readable failure messages such as t8000.
     */
    private static Observation at(final long time) {
        return new Observation() {
            public Timestamp getAge() { return new Timestamp(time); }
            public String toString() { return "t" + time; }
        };
    }

    @Test
    public void stalerThanLimitIsDroppedYoungerIsKept() {
        final Timestamp now = new Timestamp(10000);
        // Against now = 10000, the observation at 8000 is 2000 away, past the 1000 limit, while
        // the one at 9500 is 500 away and within it.
        final Observation old = at(8000), fresh = at(9500);

        // The observations are copied into an ArrayList because removeMatching changes the list,
        // and a list from Arrays.asList alone cannot shrink.
        final List<Observation> observations = new ArrayList<Observation>(Arrays.asList(old, fresh));
        SortedSetOps.removeMatching(observations, new AgeFilter(now, 1000));
        assertEquals(Arrays.asList(fresh), observations);

        // The filtered result is iterated and gathered into a list so it can be compared with
        // equals.
        final List<Object> kept = new ArrayList<Object>();
        for (Object o : SortedSetOps.filter(Arrays.<Object>asList(old, fresh), new MaxAgeFilter(null, now, 1000))) {
            kept.add(o);
        }
        assertEquals(Arrays.asList(fresh), kept);
    }
}
