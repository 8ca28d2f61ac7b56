/*
 * Accepts an observation only when its age's difference from a fixed reference timestamp is
 * strictly greater than the threshold.
 */
package com.fenbetia.wps;

import com.fenbetia.Observation;
import com.fenbetia.Predicate;
import com.fenbetia.Timestamp;

final class AgeFilter implements Predicate<Observation> {
    final Timestamp reference;
    final long threshold;

    AgeFilter(final Timestamp reference,
              final long threshold) {
        this.reference = reference;
        this.threshold = threshold;
    }

    @Override
    public boolean eval(final Observation obs) {
        // A difference exactly equal to the threshold is rejected.
        return obs.getAge().differenceFrom(reference) > threshold;
    }
}
