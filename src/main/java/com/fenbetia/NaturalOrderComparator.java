package com.fenbetia;

import java.util.Comparator;

/** Orders Comparable items by their natural order. */
final class NaturalOrderComparator implements Comparator<Object> {
    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object a, Object b) {
        // Unchecked cast: an item that is not Comparable throws ClassCastException.
        return ((Comparable<Object>) a).compareTo(b);
    }
}
