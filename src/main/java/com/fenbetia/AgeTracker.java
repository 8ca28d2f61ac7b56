package com.fenbetia;

/**
 * Marks the moment it was created on a monotonic clock, so ages can be compared even if the wall clock
 * changes.
 */
public final class AgeTracker {
    private final long millis;

    private AgeTracker(long millis) {
        this.millis = millis;
    }

    public static AgeTracker create() {
        // nanoTime has an arbitrary origin, so only differences between trackers carry meaning.
        return new AgeTracker(System.nanoTime() / 1000000L);
    }

    /**
     * @return the milliseconds from the earlier tracker to this one
     */
    public long millisSince(AgeTracker earlier) {
        return millis - earlier.millis;
    }
}
