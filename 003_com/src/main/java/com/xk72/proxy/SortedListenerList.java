/*
 * A listener broadcaster that re-sorts its list with an ordered-listener comparator after each
 * addition, while holding the instance lock.
 */
package com.xk72.proxy;

import java.util.Collections;

public final class SortedListenerList extends ProxyListenerBroadcaster {

	private final OrderedListenerComparator comparator = new OrderedListenerComparator();

	@Override
	public final synchronized void addListener(final ProxyListener listener) {
		super.addListener(listener);
		Collections.sort(listeners, comparator);
	}
}
