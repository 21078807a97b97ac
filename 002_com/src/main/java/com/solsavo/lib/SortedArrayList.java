package com.solsavo.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import lombok.Getter;

@Getter
public class SortedArrayList<E> extends ArrayList<E> {
	private static final long serialVersionUID = -1625652366555197719L;

	private final Comparator<E> comparator;

	public SortedArrayList(Comparator<E> c) {
		this.comparator = c;
	}

	@Override
	public boolean add(E e) {
		addSorted(e);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean modified;
		if((modified = super.addAll(c))) {
			// Bulk adds append first and then sort the whole list. The sort is stable, so equal
			// elements keep their order.
			Collections.sort(this, comparator);
		}
		return modified;
	}

	public int addSorted(E e) {
		// An element that sorts at or after the last one is appended. Otherwise it goes wherever
		// the search hits among comparator-equal elements.
		int pos = findIndex(e, false);
		add(pos, e);
		return pos;
	}

	public int addSortedIfAbsent(E e) {
		int newPos = findIndex(e, false);
		// Returns -1 without adding when an equals() match already sits among the comparator-equal
		// elements.
		int existing = findEqualIndex(e, 0, size(), newPos);
		if(existing < 0) {
			add(newPos, e);
			return newPos;
		} else {
			return -1;
		}
	}

	@Override
	public boolean remove(Object o) {
		int pos = indexOf(o);
		if(pos < 0) {
			return false;
		}
		if(remove(pos) != null) {
			return true;
		} else {
			return false;
		}
	}

	public int removeSorted(Object nameObj) {
		int pos = indexOf(nameObj);
		if(pos != -1) {
			remove(pos);
			return pos;
		} else {
			return -1;
		}
	}

	@Override
	public int indexOf(Object o) {
		// The cast is unchecked, so o goes straight to the comparator. Relies on the list being
		// sorted.
		return findIndex((E) o, true);
	}

	private int findIndex(final E e, final boolean exact) {
		int min = 0;
		int max = size();

		// Fast path for elements added in order.
		if(!exact && max > 0 && comparator.compare(e, get(max - 1)) >= 0) {
			return max;
		}

		while(min < max) {
			int pos = min + (max - min) / 2;
			E foundItem = get(pos);

			int comp = comparator.compare(e, foundItem);

			if(comp < 0) {
				max = pos;
			} else if(comp > 0) {
				min = pos + 1;
			} else {
				if(exact) {
					return findEqualIndex(e, min, max, pos);
				} else {
					return pos;
				}
			}
		}
		if(exact) {
			return -1;
		} else {
			return min;
		}
	}

	/**
	 * Scans only the run of comparator-equal items around startPos, kept within minPos and maxPos.
	 */
	private int findEqualIndex(final E e, int minPos, int maxPos, int startPos) {
		if(startPos >= minPos && startPos < maxPos && e.equals(get(startPos))) {
			// Cover common case where equal item exists already, faster short-circuit
			// to return the existing item's position
			return startPos;
		}

		// No match at initial position startPos, check all items equal to item we're
		// searching for. Start by looking at items ahead from the initial position.
		for(int forwardsPos = startPos + 1; forwardsPos < maxPos; forwardsPos++) {
			E forwardsItem = get(forwardsPos);
			if(comparator.compare(e, forwardsItem) != 0) {
				// Items ahead no longer sort equally, so stop scan
				break;
			} else {
				if(e.equals(forwardsItem)) {
					return forwardsPos;
				}
			}
		}

		// Next, check items behind initial position looking for match.
		for(int backwardsPos = startPos - 1; backwardsPos >= minPos; backwardsPos--) {
			E nextItem = get(backwardsPos);
			if(comparator.compare(e, nextItem) != 0) {
				// Items behind no longer sort equally, so stop scan
				break;
			} else {
				if(e.equals(nextItem)) {
					return backwardsPos;
				}
			}
		}
		return -1;
	}
}
