/*
 * Keeps a list ordered by a comparator when elements arrive through add or addAll, while
 * index-based mutators such as set stay unordered; checkSorted lets callers test one position
 * after a change.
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
public class SomewhatSortedArrayList<E> extends ArrayList<E> {
  private static final long serialVersionUID = -9013811211159402642L;

  private final Comparator<E> comparator;

  @Override
  public boolean add(E e) {
    // Linear scan for the first element greater than e; inserting there places e after all equal
    // elements, so ties keep insertion order, e.g. adding 3 to [1, 3, 5] inserts at index 2.
    int index = 0;
    int size = size();
    while (index < size) {
      if (comparator.compare(get(index), e) > 0) {
        break;
      }
      index++;
    }
    add(index, e);
    return true;
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    boolean ret;
    if ((ret = super.addAll(c))) {
      Collections.sort(this, comparator);
    }
    return ret;
  }

  /**
   * Checks only the neighbours of one index, e.g. after an element was changed in place; a
   * negative index counts as sorted.
   */
  public boolean checkSorted(int changedIndex) {
    if (changedIndex < 0) {
      return true;
    }
    if ((changedIndex > 0) && (comparator.compare(get(changedIndex - 1), get(changedIndex)) > 0)) {
      return false;
    }
    if ((changedIndex + 1 < size()) && (comparator.compare(get(changedIndex), get(changedIndex + 1)) > 0)) {
      return false;
    }
    return true;
  }
}
