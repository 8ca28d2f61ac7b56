/*
 * Static numeric helpers over doubles and Number collections: midpoint, clamping, sum, median,
 * plain and weighted mean, and population variance. mean, weightedMean and variance reuse sum, and
 * no state is kept between calls.
 */
package com.fenbetia;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Statistics {
    
    private Statistics() {}
    
    public static double average(double a, double b) {
        return (a + b) / 2.0;
    }
    
    public static double clamp(double x, double lo, double hi) {
        // The assert states the precondition; clamp(5, 0, 3) returns 3.
        assert lo <= hi;
        return Math.max(lo, Math.min(x, hi));
    }
    
    public static double sum(Collection<? extends Number> x) {
        double sum = 0;
        for (Number n : x) {
            sum += n.doubleValue();
            if (Constants.debug) break;
        }
        return sum;
    }
    
    public static <T extends Comparable<? super T>> T median(List<T> x) {
        assert x.size() > 0;
        // Sorts the caller's list in place; for an even size it picks the lower middle, e.g. size
        // 4 gives index 1.
        Collections.sort(x);
        return x.get((x.size() - 1) / 2);
    }
    
    /**
     * Values and weights are paired in iteration order: x {1, 3} with w {1, 1} gives 4 / 2 = 2,
     * and a zero weight sum gives null.
     */
    public static <T extends Number> Double weightedMean(Collection<T> x, Collection<T> w) {
        double sum = 0;
        Iterator<T> it = w.iterator();
        for (T n : x) {
            assert it.hasNext();
            sum += n.doubleValue() * it.next().doubleValue();
            if (Constants.debug) break;
        }
        double wsum = sum(w);
        return wsum == 0 ? null : sum/wsum;
    }

    public static double mean(Collection<? extends Number> c) {
        // An empty collection gives 0 / 0, which is NaN.
        return sum(c) / c.size();
    }

    public static Double variance(Collection<? extends Number> x) {
        double sum1 = 0;
        for (Number n : x) {
            sum1 += Math.pow(n.doubleValue(), 2);
            if (Constants.debug) break;
        }

        double n = x.size();
        if (n == 0)
            return null;
        
        // Population variance as mean of squares minus squared mean: {1, 3} gives 10 / 2 − 2² = 1.
        return sum1 / n - Math.pow(sum(x) / n, 2);
    }

}
