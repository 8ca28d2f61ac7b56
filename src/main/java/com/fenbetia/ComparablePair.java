/*
 * Adds a lexicographic order to Pair, so pairs can be sorted.
 */
package com.fenbetia;

/**
 * A pair ordered lexicographically: by first, then by second.
 */
public class ComparablePair<A extends Comparable<? super A>, B extends Comparable<? super B>>
        extends Pair<A, B> implements Comparable<ComparablePair<A, B>> {

    public ComparablePair(A first, B second) {
        super(first, second);
    }

    public static <A extends Comparable<? super A>, B extends Comparable<? super B>> ComparablePair<A, B> of(A first, B second) {
        return new ComparablePair<A, B>(first, second);
    }

    @Override
    public int compareTo(ComparablePair<A, B> that) {
        final int cmp = first.compareTo(that.first);
        // For example, (1, 9) sorts before (2, 0), and (1, 3) sorts before (1, 4).
        return cmp != 0 ? cmp : second.compareTo(that.second);
    }
}
