package com.fenbetia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Static utility methods for working with std::set-like data.
 * <p>
 * &quot;Sorted set&quot; here means an Iterable that is guaranteed to be sorted and also to contain
 * no duplicates.
 * <p>
 * All methods which take a list also take an optional comparator for comparing the elements.
 * All those that take no comparator use natural ordering.
 */
public final class SortedSetOps {
  private static final Comparator<Object> naturalOrder = new NaturalOrderComparator();

  /**
   * @return The size of the symmetric difference of the given two lists.
   */
  public static <T extends Comparable<T>> int symmetricDifferenceSize(List<? extends T> a, List<? extends T> b) {
    return symmetricDifferenceCount(a, b, naturalOrder);
  }

  /**
   * @return The size of the symmetric difference of the given two lists.
   */
  public static <T> int symmetricDifferenceCount(List<? extends T> a, List<? extends T> b, Comparator<T> order) {
    assert isDistinct(a, order);
    assert isDistinct(b, order);

    int count = a.size() + b.size();
    for (T aItem : a) {
      for (T bItem : b) {
        final int cmp = order.compare(aItem, bItem);
        if (cmp == 0) {
          count -= 2;
          // Can skip the rest of b since it's distinct.
          break;
        }
      }
    }

    assert a.size() + b.size() >= count;
    return count;
  }

  /**
   * Computes the symmetric difference size from the size of the intersection.
   */
  public static <T> int symmetricDifferenceViaCommonCount(List<? extends T> a, List<? extends T> b, Comparator<T> order) {
    final int exclusiveCount = a.size() + b.size() - 2*intersectionSize(a, b, order);
    assert exclusiveCount <= a.size() + b.size();
    return exclusiveCount;
  }

  /**
   * Says whether every element of a is also in b.
   */
  public static <T> boolean isSubset(Collection<T> a, Collection<T> b, Comparator<? super T> order) {
    boolean allFound = true;
    if (a.size() > b.size()) {
      allFound = false;
    } else {
      for (T aItem : a) {
        boolean found = false;
        for (T bItem : b) {
          if (order.compare(bItem, aItem) == 0) {
            found = true;
            break;
          }
        }
        if (!found) {
          allFound = false;
          break;
        }
      }
    }

    return allFound;
  }

  public static <T extends Comparable<T>> int symmetricDifferenceViaCommon(List<? extends T> a, List<? extends T> b) {
    return symmetricDifferenceViaCommonCount(a, b, naturalOrder);
  }

  public static <T> int intersectionSize(List<? extends T> a, List<? extends T> b, Comparator<T> order) {
    final IntersectionCounter collector = new IntersectionCounter();
    merge(a, b, collector, order);
    assert collector.count <= Math.min(a.size(), b.size());
    return collector.count;
  }

  public static <T extends Comparable<? super T>> T min(T a, T b) {
    return min(a, b, naturalOrder);
  }

  public static <T> Iterable<T> filter(Iterable<T> items, Predicate<? super T> pred) {
    return new FilteredIterable<>(items, pred);
  }

  public static <T> T min(T a, T b, Comparator<? super T> order) {
    return order.compare(a, b) < 0 ? a : b;
  }

  public static <T extends Comparable<? super T>> T max(T a, T b) {
    return max(a, b, naturalOrder);
  }

  public static <T> T max(T a, T b, Comparator<? super T> order) {
    return order.compare(a, b) < 0 ? b : a;
  }

  @Deprecated
  private SortedSetOps() {}

  public static <T, X extends T, Y extends T> void truncateToMatch(List<X> xs, List<Y> ys, Comparator<T> order) {
    final MergeLengthTracker collector = new MergeLengthTracker(xs, ys);
    SortedSetOps.merge(xs, ys, collector, order);
    while (xs.size() > collector.i) {
      xs.remove(xs.size() - 1);
    }
    while (ys.size() > collector.i) {
      ys.remove(ys.size() - 1);
    }
    assert xs.size() == ys.size();
  }

  /**
   * Removes from z every element whose corresponding flag is set.
   */
  public static <T> void removeFlagged(List<T> z, boolean[] flags) {
    filterByFlags(z, flags, false);
  }

  public static <T> void retainFlagged(List<T> z, boolean[] flags) {
    filterByFlags(z, flags, true);
  }

  public static <T> void removeMatching(Iterable<T> z, Predicate<? super T> pred) {
    final Iterator<T> cur = z.iterator();
    while (cur.hasNext()) {
      final T item = cur.next();
      if (pred.eval(item)) {
        cur.remove();
      }
    }
  }

  private static <T> void filterByFlags(List<T> z, boolean[] flags, boolean keepIfFlagged) {
    final Iterator<T> cur = z.iterator();
    for (int i = 0; cur.hasNext(); ++i) {
      cur.next();
      if (flags[i] ^ keepIfFlagged) {
        cur.remove();
      }
    }
  }

  /*
   * Merge two sorted sets.
   *
   * @param callback Invoked once per element in sorted order: onLeftOnly for elements only in the first list,
   *     onRightOnly for elements only in the second list, and onBoth for elements found in both.
   */
  public static <T extends Comparable<T>> void merge(List<? extends T> a, List<? extends T> b,
      MergeCallback callback) {
    merge(a, b, callback, naturalOrder);
  }

  public static <T> void merge(List<? extends T> z0, List<? extends T> z1, MergeCallback callback,
      Comparator<T> order) {
    assert isSorted(z0, order);
    assert isSorted(z1, order);
    assert isDistinct(z0, order);
    assert isDistinct(z1, order);

    int i = 0, j = 0;
    while (i < z0.size() && j < z1.size()) {
      final int cmp = order.compare(z0.get(i), z1.get(j));
      int tiTmp = i, tjTmp = j;
      if (cmp < 0) {
        callback.onLeftOnly(tiTmp, tjTmp);
        ++tiTmp;
      }
      if (cmp > 0) {
        callback.onRightOnly(tiTmp, tjTmp);
        ++tjTmp;
      }
      if (cmp == 0) {
        callback.onBoth(tiTmp, tjTmp);
        ++tiTmp;
        ++tjTmp;
      }
      i = tiTmp;
      j = tjTmp;
    }
    while (i < z0.size()) {
      callback.onLeftOnly(i, z1.size());
      ++i;
    }
    while (j < z1.size()) {
      callback.onRightOnly(z0.size(), j);
      ++j;
    }
  }

  /**
   * Says whether items contains no duplicates.
   */
  public static <T extends Comparable<? super T>> boolean isDistinct(Iterable<T> items) {
    return isDistinct(items, naturalOrder);
  }

  public static <T> boolean isDistinct(Iterable<T> items, Comparator<? super T> order) {
    Probes.mark();

    final List<T> copy = new ArrayList<>();
    for (T p : items) {
      copy.add(p);
    }
    Collections.sort(copy, order);
    Iterator<T> cur = copy.iterator();
    if (cur.hasNext()) {
      T last = cur.next();
      while (cur.hasNext()) {
        T c = cur.next();
        if (order.compare(last, c) == 0) {
          return false;
        }
        last = c;
      }
      return true;
    } else {
      return true;
    }
  }


  public static <T extends Comparable<? super T>> boolean isSorted(Iterable<T> items) {
    return isSorted(items, naturalOrder);
  }

  public static <T> boolean isSorted(Iterable<T> z, Comparator<? super T> order) {
    Probes.mark();
    Iterator<T> cur = z.iterator();
    if (cur.hasNext()) {
      T last = cur.next();

      while (cur.hasNext()) {
        final T c = cur.next();
        final int cmp = order.compare(last, c);
        if (cmp > 0) {
          return false;
        }
        last = c;
      }
      return true;
    } else {
      return true;
    }
  }


  /**
   * Removes adjacent duplicates from the sorted z.
   */
  public static <T> void removeDuplicates(Iterable<T> z, Comparator<? super T> order) {
    assert isSorted(z, order);
    Iterator<T> cur = z.iterator();
    if (cur.hasNext()) {
      T last = cur.next();
      while (cur.hasNext()) {
        final T c = cur.next();
        final int cmp = order.compare(last, c);
        if (cmp == 0) {
          cur.remove();
        }
        last = c;
      }
      assert isDistinct(z, order);
    }
  }

  public static <T extends Comparable<? super T>> void removeDuplicates(Iterable<T> z) {
    removeDuplicates(z, naturalOrder);
  }
}
