/*
 * Keeps elements ordered by a comparator and uses binary search for both insertion and lookup.
 * Since a comparator tie need not mean equality, lookups confirm candidates with equals among
 * neighbouring ties. The indexOf override also drives remove(Object) and removeSorted.
 */
package com.solsavo.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class SortedArrayList<E> extends ArrayList<E> {
  private static final long serialVersionUID = -1625652366555197719L;

  private final Comparator<E> comparator;

  @Override
  public boolean add(E e) {
    addSorted(e);
    return true;
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    boolean ret;
    if ((ret = super.addAll(c))) {
      // Appended elements are merged in by sorting the whole list.
      Collections.sort(this, comparator);
    }
    return ret;
  }

  /**
   * Inserts at the binary-search position and returns it; a value not below the last element goes
   * to the end.
   */
  public int addSorted(E e) {
    int index = search(e, false);
    add(index, e);
    return index;
  }

  public int addSortedIfAbsent(E e) {
    int index = search(e, false);
    // The scan starts at the insertion point and covers the whole list, returning -1 without
    // inserting when an element equal by equals already sits among the comparator ties.
    if (findEqualIndex(e, 0, size(), index) < 0) {
      add(index, e);
      return index;
    } else {
      return -1;
    }
  }

  @Override
  public boolean remove(Object o) {
    int index = indexOf(o);
    if (index != -1 && remove(index) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the index the element was removed from, or -1 when nothing equal is present.
   */
  public int removeSorted(Object o) {
    int index;
    if ((index = indexOf(o)) != -1) {
      remove(index);
      return index;
    } else {
      return -1;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public int indexOf(Object o) {
    return search((E) o, true);
  }

  private int search(E e, boolean searchForExactMatch) {
    int index = 0;
    int size = size();
    // Insertion fast path: a value not below the last element is appended, e.g. 7 into [1, 3, 5]
    // returns 3.
    if (!searchForExactMatch && size > 0 && comparator.compare(e, get(size - 1)) >= 0) {
      return size;
    }
    while (index < size) {
      // Narrows the half-open range [index, size); inserting 4 into [1, 3, 5] moves index to 2
      // past 3, then size to 2 before 5, and returns 2.
      int pivot = index + (size - index) / 2;
      E pivotE = get(pivot);
      int comparison = comparator.compare(e, pivotE);
      if (comparison < 0) {
        size = pivot;
      } else if (comparison > 0) {
        index = pivot + 1;
      } else {
        if (searchForExactMatch) {
          // A tie may not be equal, so the neighbouring ties within the current bounds are checked
          // with equals.
          return findEqualIndex(e, index, size, pivot);
        } else {
          return pivot;
        }
      }
    }
    if (searchForExactMatch) {
      return -1;
    } else {
      return index;
    }
  }

  /**
   * Checks the hint index first, then walks up and down only while the comparator still reports a
   * tie, returning the first equals match or -1.
   */
  private int findEqualIndex(E e, int from, int to, int index) {
    // First check the given index
    if ((index >= from) && (index < to) && e.equals(get(index))) {
      return index;
    }

    // Next, search above
    for (int i = index + 1; i < to; i++) {
      E iE = get(i);
      if (comparator.compare(e, iE) != 0) {
        // Past all items that could possibly be equal
        break;
      }
      if (e.equals(iE)) {
        return i;
      }
    }

    // Finally, search below
    for (int i = index - 1; i >= from; i--) {
      E iE = get(i);
      if (comparator.compare(e, iE) != 0) {
        // Past all items that could possibly be equal
        break;
      }
      if (e.equals(iE)) {
        return i;
      }
    }

    return -1;
  }
}
