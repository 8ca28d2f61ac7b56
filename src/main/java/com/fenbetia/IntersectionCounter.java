package com.fenbetia;

/** Counts the elements a merge finds in both lists. */
final class IntersectionCounter implements MergeCallback {
    int count = 0;

    @Override
    public void onLeftOnly(int i, int j) {
    }

    @Override
    public void onRightOnly(int i, int j) {
    }

    @Override
    public void onBoth(int i, int j) {
        // Counts matches only: [1,3,5] with [3,5,7] gives 2.
        ++count;
    }
}
