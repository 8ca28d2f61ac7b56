package com.fenbetia;

/**
 * Receives the steps of {@link SortedSetOps#merge}: the indices are the current positions in the left and
 * right lists.
 */
public interface MergeCallback {
    void onLeftOnly(int i, int j);

    void onRightOnly(int i, int j);

    /**
     * Called for an element found in both lists.
     */
    void onBoth(int i, int j);
}
