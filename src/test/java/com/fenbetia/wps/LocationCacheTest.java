package com.fenbetia.wps;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fenbetia.AccessPoint;
import com.fenbetia.CellTower;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** LocationCache.get(scan, f) reuses the fix of the cached scan that differs least, within the allowed difference. */
public class LocationCacheTest {

    private static ScanInput scan(int... aps) {
        final List<AccessPoint> list = new ArrayList<AccessPoint>();
        for (int ap : aps) {
            list.add(new AccessPoint("ap" + ap));
        }
        // Every scan has the same single cell tower and no fixes, so scans differ only in their
        // access points.
        return new ScanInput(list, Arrays.asList(new CellTower(1, 2, 3, 4)), Collections.<LocationFix>emptyList());
    }

    @Test
    public void nearestScanWithinAllowedDifferenceWins() {
        final LocationCache cache = new LocationCache();
        final LocationFix a = new LocationFix(1, 1);
        final LocationFix c = new LocationFix(2, 2);
        // Each cached scan is stored with the fix that get hands back.
        cache.add(scan(1, 2, 3, 4, 5), a);
        cache.add(scan(1, 2, 3, 4, 7, 8), c);

        // 5 APs at 60% allow 2 differences: both cached scans fit, the one with 1 difference wins
        assertSame(c, cache.get(scan(1, 2, 3, 4, 7), 0.6f));
        // The order of access points does not count: the same five as a's scan make 0 differences.
        assertSame(a, cache.get(scan(5, 4, 3, 2, 1), 0.6f));
        // 3 differences: too many
        assertNull(cache.get(scan(1, 2, 3, 9, 10), 0.6f));
    }
}
