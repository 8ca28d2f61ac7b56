package com.fenbetia;

/** A test on an item. */
public interface Predicate<T> {
    /**
     * True keeps the item, as FilteredIterable uses it.
     */
    boolean eval(T item);
}
