package com.fenbetia;

import java.util.List;

/**
 * Tracks the length of the common prefix of two merged lists: up to the first element found in only one
 * of them, or the shorter list's length if there is none.
 */
final class MergeLengthTracker implements MergeCallback {
    int i;
    private boolean mismatched = false;

    MergeLengthTracker(List<?> xs, List<?> ys) {
        // Kept when no mismatch occurs: the shorter list's length.
        this.i = Math.min(xs.size(), ys.size());
    }

    private void mismatch(int xi, int yi) {
        // Only the first mismatch counts: [1,2,3,5] with [1,2,4] stops at 2.
        if (!mismatched) {
            mismatched = true;
            i = Math.min(xi, yi);
        }
    }

    @Override
    public void onLeftOnly(int xi, int yi) {
        mismatch(xi, yi);
    }

    @Override
    public void onRightOnly(int xi, int yi) {
        mismatch(xi, yi);
    }

    @Override
    public void onBoth(int xi, int yi) {
    }
}
