/*
 * Wraps an Iterable so that iterating it yields only the items the predicate accepts, in their
 * original order. Each iterator looks ahead by one matching item.
 */
package com.fenbetia;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** A view of the items for which a predicate holds. */
final class FilteredIterable<T> implements Iterable<T> {
    private final Iterable<T> items;
    private final Predicate<? super T> pred;

    FilteredIterable(Iterable<T> items, Predicate<? super T> pred) {
        this.items = items;
        this.pred = pred;
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<T> cur = items.iterator();
        return new Iterator<T>() {
            private T next;
            // The first match is found when the iterator is created. next has no initializer of
            // its own, so the value advance stores in it here is not overwritten afterwards.
            private boolean hasNext = advance();

            private boolean advance() {
                while (cur.hasNext()) {
                    final T item = cur.next();
                    if (pred.eval(item)) {
                        next = item;
                        return true;
                    }
                }
                // At the end the look-ahead is cleared, so the iterator keeps no reference to the
                // last item.
                next = null;
                return false;
            }

            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public T next() {
                if (!hasNext) {
                    throw new NoSuchElementException();
                }
                // The item must be taken before advancing, because advance overwrites next.
                final T item = next;
                hasNext = advance();
                return item;
            }
        };
    }
}
