package com.fenbetia;

/**
 * A point in time, in milliseconds.
 */
public final class Timestamp {
    private final long time;

    public Timestamp(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * @return how far apart the two time stamps are, in milliseconds
     */
    public long differenceFrom(Timestamp other) {
        // Order does not matter: 100 and 40 give 60 either way.
        return Math.abs(time - other.time);
    }

    /**
     * @return the milliseconds from this time stamp until the given later one
     */
    public long elapsedSince(Timestamp reference) {
        // Signed: negative when reference is earlier than this.
        return reference.time - time;
    }
}
